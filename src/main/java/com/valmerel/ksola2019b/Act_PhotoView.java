/*
 * Reads the title, colour and image name from the intent extras. It decodes the title, tints the
 * title bar and loads the image with Picasso. A malformed title or colour is logged: the title is
 * shown raw and the bar keeps its default background, and the screen stays open.
 */
package com.valmerel.ksola2019b;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.valmerel.ksola2019b.util.BudUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * The site's photo popover (cfm://showPopover/title||color||imageName): a title bar in the
 * popover's colour and the image from BudUtil.fileDownloadUrl.
 */
public class Act_PhotoView extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_photo_view);

        assert getSupportActionBar() != null;
        getSupportActionBar().hide();

        View ll_title = findViewById(R.id.ll_title);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        TextView tv_back = (TextView) findViewById(R.id.tv_back);
        ImageView iv_photo = (ImageView) findViewById(R.id.iv_photo);

        String title = getIntent().getStringExtra("title");
        String color = getIntent().getStringExtra("color");
        try {
            // The title arrives as it stood in the site's URL.
            title = URLDecoder.decode(title, "utf-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // A malformed percent sequence lands here, and the raw title is then shown.
            e.printStackTrace();
        }
        tv_title.setText(title);
        try {
            // The colour may come with or without a leading hash: ff0000 and #ff0000 both become
            // #ff0000. A value that cannot be parsed leaves the layout's background.
            ll_title.setBackgroundColor(Color.parseColor(color.startsWith("#") ? color : "#" + color));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        tv_back.setOnClickListener(view -> finish());
        // The image URL is the download base with the name appended as is, so the name must carry
        // any path below that base.
        Picasso.with(this).load(BudUtil.fileDownloadUrl.concat(getIntent().getStringExtra("imageName"))).into(iv_photo);
    }
}
