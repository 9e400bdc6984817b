/*
 * Works out the server folder from the type extra, then looks in Downloads for a file with the
 * decoded name. A file already there opens at once. Otherwise the file is fetched on a new thread,
 * streamed to disk and opened on the main thread, with a progress bar shown in the meantime.
 * Without an external viewer, older devices fall back to the Google Docs viewer in the WebView. A
 * failed download deletes the partial file, toasts the error and closes the screen.
 */
package com.valmerel.ksola2019b;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valmerel.ksola2019b.util.BudUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import retrofit.RestAdapter;
import retrofit.client.Response;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * A PDF of the event site (cfm://m/event/...): downloaded once from BudUtil.fileDownloadUrl into
 * Downloads, then opened with a PDF viewer, or Act_LollipopPdfRender when there is none.
 */
public class Act_PdfView extends AppCompatActivity {

    private Context mContext;
    private ProgressBar mProgress;
    private WebView mView;
    /**
     * The target file in Downloads is set in saveFile and reused by saveResponse and pdfOpen, so
     * saveFile must run before either of them.
     */
    private File files;
    private String pdfName;
    /**
     * The server path prefix ends in a slash because getFile joins it directly in front of the
     * file name.
     */
    private String folderName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pdf_view);

        assert getSupportActionBar() != null;
        getSupportActionBar().hide();
        mContext = this;

        TextView back = (TextView) findViewById(R.id.tv_back);
        TextView mTitle = (TextView) findViewById(R.id.tv_title);
        back.setOnClickListener(view -> finish());
        mTitle.setText(getString(R.string.title_act_pdf_view));

        mProgress = (ProgressBar) findViewById(R.id.pb_progress);
        mView = (WebView) findViewById(R.id.wv_test);

        pdfName = Uri.decode(getIntent().getStringExtra("pdfName")); // the site's link comes percent-encoded
        String type = getIntent().getStringExtra("type");
        // Act_Home cut the folder off the site's path; rebuild it from the type.
        if ("resource".equals(type)) {
            // Example: type resource gives CF_CODE followed by /resource/ as the folder.
            folderName = BudUtil.CF_CODE + "/resource/";
        } else if ("pdf".equals(type)) {
            folderName = "pdfviewer/";
        } else {
            // Any other type, or a missing one, falls through to the abstract folder.
            folderName = BudUtil.CF_CODE + "/abstract/";
        }

        saveFile();
    }

    private void saveFile() {
        files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), pdfName);
        // The cache check is by name only: a file already in Downloads is reused without comparing
        // it to the server copy.
        if (files.exists()) {
            pdfOpen();
            return;
        }

        mProgress.setVisibility(View.VISIBLE);
        RestAdapter mRestAdapter = new RestAdapter.Builder().setEndpoint(BudUtil.fileDownloadUrl).setLogLevel(RestAdapter.LogLevel.BASIC).build();
        // getFile inserts the folder unencoded so its slashes stay path separators, while the name
        // is encoded.
        mRestAdapter.create(Imp_API.class).getFile(folderName, pdfName)
                .subscribeOn(Schedulers.newThread())
                .map(response -> {
                    saveResponse(response);
                    return files;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<File>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network errors arrive here, and so does the RuntimeException thrown by
                        // saveResponse.
                        mProgress.setVisibility(View.GONE);
                        Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    @Override
                    public void onNext(File file) {
                        mProgress.setVisibility(View.GONE);
                        pdfOpen();
                    }
                });
    }

    private void saveResponse(Response response) {
        // Streams the body in 8 KB chunks so the whole PDF is never held in memory;
        // try-with-resources closes both streams on every exit.
        try (InputStream in = response.getBody().in(); FileOutputStream out = new FileOutputStream(files)) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            // Deleting the partial file stops the exists check in saveFile from treating a broken
            // download as cached. The rethrow routes the failure to onError.
            files.delete();
            throw new RuntimeException(e);
        }
    }

    private void pdfOpen() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setDataAndType(Uri.fromFile(files), "application/pdf");
        try {
            startActivity(intent);
            // This screen closes once a viewer starts, so Back skips past it.
            finish();
        } catch (ActivityNotFoundException e) {
            // Before Lollipop there is no PdfRenderer, so the WebView loads the server URL of the
            // same file through the Google Docs viewer, and this screen stays open.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                mView.getSettings().setJavaScriptEnabled(true);
                mView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + BudUtil.fileDownloadUrl + folderName + pdfName);
            } else {
                // Only the name is passed on; the renderer finds the file in Downloads, where
                // saveFile put it.
                startActivity(new Intent(mContext, Act_LollipopPdfRender.class).putExtra("fileName", pdfName));
                finish();
            }
        }
    }
}
