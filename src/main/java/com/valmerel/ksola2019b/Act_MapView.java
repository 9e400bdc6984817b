/*
 * Loads the URL passed in the intent extra into a full-screen WebView with JavaScript turned on.
 */
package com.valmerel.ksola2019b;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A map link of the event site (extra "map") shown in a WebView.
 */
public class Act_MapView extends AppCompatActivity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_map_view);

        assert getSupportActionBar() != null;
        getSupportActionBar().hide();

        WebView wv_map = (WebView) findViewById(R.id.wv_map);
        // Enabling JavaScript here is what the lint suppression on onCreate covers.
        wv_map.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        wv_map.setWebViewClient(new WebViewClient());
        wv_map.loadUrl(getIntent().getStringExtra("map"));
    }
}
