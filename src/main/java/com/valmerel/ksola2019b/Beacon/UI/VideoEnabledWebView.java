/*
 * WebView subclass that only forwards the two standard constructors, so it can be built in code or
 * inflated from layout XML.
 */
package com.valmerel.ksola2019b.Beacon.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class VideoEnabledWebView extends WebView {

    public VideoEnabledWebView(Context context) {
        super(context);
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
