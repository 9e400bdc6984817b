/*
 * Downloads a promotion PDF into the public Downloads folder and opens it in an outside PDF
 * viewer. onCreate splits the decoded "pdfName" extra into four path segments and builds a
 * Retrofit adapter. It calls saveFile once write-storage permission is held, either at once or
 * after the request result comes back in onRequestPermissionsResult. saveFile sets the shared
 * `files` field, then reuses an existing file or downloads it and writes it through
 * getBytesFromStream and saveBytesToFile, and both routes end in pdfOpen. When no viewer app
 * exists, pdfOpen falls back to the WebView before Lollipop and to Act_LollipopPdfRender from
 * Lollipop on.
 */
package com.valmerel.ksola2019b.Beacon.UI;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valmerel.ksola2019b.Act_LollipopPdfRender;
import com.valmerel.ksola2019b.Imp_API;
import com.valmerel.ksola2019b.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;

import retrofit.RestAdapter;
import retrofit.client.Response;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class Act_PromotionPdfView extends AppCompatActivity {

    private RestAdapter mRestAdapter;
    private ProgressBar mProgress;
    private WebView mView;
    /**
     * Target file in Downloads. saveFile sets it, and the download callback and pdfOpen read it,
     * so saveFile must run before either of them.
     */
    private File files;
    /**
     * These four fields hold the extra's segments in order, and the same order is passed to
     * getFile1 as the parts of the remote path.
     */
    private String pdfEventId;
    private String pdfPromotion;
    private String pdfLogo;
    private String pdfName;
    private String pdfUrl;

    private Context mContext;

    @SuppressLint("SetJavaScriptEnabled")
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

        try {
            // URL-decodes the extra as UTF-8 and splits it on "/", so "a%2Fb%2Fc%2Fd.pdf" becomes
            // "a/b/c/d.pdf" and then [a, b, c, d.pdf]. A null extra or fewer than four segments is
            // caught here, and every field not yet assigned stays null.
            String[] pdfNameSpit = URLDecoder.decode(getIntent().getStringExtra("pdfName"), "utf-8").split("[/]");
            pdfEventId = pdfNameSpit[0];
            pdfPromotion = pdfNameSpit[1];
            pdfLogo = pdfNameSpit[2];
            pdfName = pdfNameSpit[3];
            Log.e("pdfName", pdfName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mRestAdapter = new RestAdapter.Builder().setEndpoint("https://cdn.example/files/").setLogLevel(RestAdapter.LogLevel.BASIC).build();
        mProgress = (ProgressBar) findViewById(R.id.pb_progress);
        // Joins the segments back into the relative path under the same files endpoint the adapter
        // uses.
        String pdfUrl = pdfEventId + "/" + pdfPromotion + "/" + pdfLogo + "/" + pdfName;
        String myPdfUrl = "https://cdn.example/files/".concat(pdfUrl);
        String s = "https://docs.google.com/gview?embedded=true&url=" + myPdfUrl;


        mView = (WebView) findViewById(R.id.wv_test);
        mView.getSettings().setJavaScriptEnabled(true);

        // Runtime permission checks apply only from API 23; on earlier versions the permission is
        // granted at install, so the download starts right away.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                saveFile(pdfName, pdfEventId, pdfPromotion, pdfLogo, mRestAdapter);
            } else {
                // Request code 1 and the READ-then-WRITE order are both relied on by
                // onRequestPermissionsResult, which reads the results by index.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        } else {
            saveFile(pdfName, pdfEventId, pdfPromotion, pdfLogo, mRestAdapter);
        }
    }

    private void saveFile(String pdfName, String pdfEventId, String pdfPromotion, String pdfLogo, RestAdapter mRestAdapter) {
        // The local name comes only from the last segment, so two promotions that share a file
        // name also share one cached file.
        files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), pdfName);
        if (files.exists()) {
            pdfOpen();
        } else {
            Observable<Response> mObservable = mRestAdapter.create(Imp_API.class).getFile1(pdfEventId, pdfPromotion, pdfLogo, pdfName);
            // The network work runs on a fresh thread and the callbacks return to the main thread,
            // so they can touch views and finish the activity.
            mObservable = mObservable.subscribeOn(Schedulers.newThread());
            mObservable = mObservable.observeOn(AndroidSchedulers.mainThread());
            mObservable.subscribe(new Observer<Response>() {
                @Override
                public void onCompleted() {
                    mProgress.setVisibility(View.GONE);
                    finish();
                }

                @Override
                public void onError(Throwable e) {
                    mProgress.setVisibility(View.GONE);
                    finish();
                }

                @Override
                public void onNext(Response response) {
                    // The whole body is buffered in memory and then written out, and
                    // try-with-resources closes the body stream either way.
                    try (InputStream in = response.getBody().in()) {
                        saveBytesToFile(getBytesFromStream(in), files.getPath());

                    } catch (IOException e) {
                        mProgress.setVisibility(View.GONE);
                        finish();
                    }
                    // onNext ends the activity itself through onCompleted, whether the write
                    // succeeded or failed.
                    onCompleted();
                }
            });
        }
    }

    /**
     * Reads 1024-byte chunks until read returns -1. A 2500-byte body takes reads of 1024, 1024 and
     * 452 bytes, and an empty stream gives an empty array.
     */
    public byte[] getBytesFromStream(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        while (true) {
            int len = is.read(buf, 0, buf.length);
            if (len == -1) {
                break;
            }
            bos.write(buf, 0, len);
        }

        return bos.toByteArray();
    }

    /**
     * Writes the bytes to path and only then opens the PDF. On IOException it deletes the partial
     * file, so a later exists() check in saveFile never reuses a truncated copy, and it rethrows;
     * the stream is closed in finally on both paths.
     */
    public void saveBytesToFile(byte[] bytes, String path) throws IOException {

        FileOutputStream fileOutPutStream = null;
        try {
            fileOutPutStream = new FileOutputStream(path);
            fileOutPutStream.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
            new File(path).delete();
            throw e;
        } finally {
            if (fileOutPutStream != null) fileOutPutStream.close();
        }
        pdfOpen();
        mProgress.setVisibility(View.GONE);
    }

    private void pdfOpen() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A file URI with the PDF MIME type lets any installed app that views PDFs take the
        // intent.
        intent.setDataAndType(Uri.fromFile(files), "application/pdf");
        try {
            startActivity(intent);
            finish();
        } catch (ActivityNotFoundException e) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                mView.loadUrl(pdfUrl);
                mProgress.setVisibility(View.VISIBLE);

                // Keeps the progress bar in step with the WebView's page loading.
                mView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        mProgress.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        mProgress.setVisibility(View.GONE);
                    }
                });
            } else {
                // Hands only the file name, under the "fileName" extra, to the renderer activity.
                startActivity(new Intent(mContext, Act_LollipopPdfRender.class).putExtra("fileName", pdfName));
                finish();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void close(View view) {
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // Index 0 is READ and index 1 is WRITE, matching the request. Both must be
                // granted, or the activity closes.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    saveFile(pdfName, pdfEventId, pdfPromotion, pdfLogo, mRestAdapter);
                } else {
                    finish();
                }
                break;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
