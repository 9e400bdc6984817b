/*
 * Opens the named file read-only, wraps it in a PdfRenderer and shows page 0; any open or parse
 * error is toasted and the screen closes. Prev and next step relative to the open page's index
 * through showPage, which ignores out-of-range indexes and keeps at most one page open. Rendering,
 * the page counter and the button states are refreshed together in getCurrentPage. The page, the
 * renderer and the descriptor are closed in that order when the screen is destroyed.
 */
package com.valmerel.ksola2019b;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valmerel.ksola2019b.util.IPGetCurrentPage;

import java.io.File;
import java.io.IOException;

/**
 * Shows a PDF from Downloads (extra "fileName") one page at a time with PdfRenderer, for devices
 * without a PDF viewer.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class Act_LollipopPdfRender extends AppCompatActivity implements IPGetCurrentPage {

    /**
     * Descriptor, renderer and current page are owned by this screen and live until onDestroy;
     * mPage stays null until the first page opens.
     */
    private ParcelFileDescriptor mDescriptor;
    private PdfRenderer mRenderer;
    private PdfRenderer.Page mPage;
    private ImageView iv_page;
    private TextView tv_page;
    private Button bt_prev;
    private Button bt_next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_lollipop_pdf_render);

        assert getSupportActionBar() != null;
        getSupportActionBar().hide();

        TextView back = (TextView) findViewById(R.id.tv_back);
        iv_page = (ImageView) findViewById(R.id.iv_page);
        tv_page = (TextView) findViewById(R.id.tv_page);
        bt_prev = (Button) findViewById(R.id.bt_prev);
        bt_next = (Button) findViewById(R.id.bt_next);

        back.setOnClickListener(view -> finish());
        // Both buttons work from the index of the page now open; showPage discards any step past
        // either end.
        bt_prev.setOnClickListener(view -> showPage(mPage.getIndex() - 1));
        bt_next.setOnClickListener(view -> showPage(mPage.getIndex() + 1));

        // The file is looked up by its bare name in the public Downloads folder, which is where
        // Act_PdfView saves it.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), getIntent().getStringExtra("fileName"));
        try {
            mDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            mRenderer = new PdfRenderer(mDescriptor);
            showPage(0);
        } catch (IOException | SecurityException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void showPage(int index) {
        // Bounds check: with 5 pages, an index of -1 or 5 returns without touching the open page,
        // so the current view stays as it is.
        if (index < 0 || index >= mRenderer.getPageCount()) {
            return;
        }
        // The previous page must be closed before another opens, because PdfRenderer throws if two
        // pages are open at once.
        if (mPage != null) {
            mPage.close();
        }
        mPage = mRenderer.openPage(index);
        getCurrentPage(mPage);
    }

    @Override
    public void getCurrentPage(PdfRenderer.Page page) {
        int width = getResources().getDisplayMetrics().widthPixels;
        // The bitmap is as wide as the screen, and its height keeps the page's aspect ratio. On a
        // 1080-pixel-wide screen, a 612 by 792 page gives 1080 * 792 / 612 = 1397 rows after
        // integer division.
        Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
        // A new bitmap is transparent; painting it white first gives pages with no background of
        // their own a white sheet.
        bitmap.eraseColor(Color.WHITE);
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        iv_page.setImageBitmap(bitmap);

        int count = mRenderer.getPageCount();
        // The counter is one-based: index 0 of a 12-page file shows as 1 / 12.
        tv_page.setText((page.getIndex() + 1) + " / " + count);
        // Disabling the buttons at either end matches the bounds that showPage enforces.
        bt_prev.setEnabled(page.getIndex() > 0);
        bt_next.setEnabled(page.getIndex() < count - 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The close order is page, then renderer, then descriptor: the renderer must not close
            // while a page is open, and the descriptor backs the renderer.
            if (mPage != null) {
                mPage.close();
            }
            if (mRenderer != null) {
                mRenderer.close();
            }
            if (mDescriptor != null) {
                mDescriptor.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
