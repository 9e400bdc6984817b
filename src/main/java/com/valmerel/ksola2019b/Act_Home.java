package com.valmerel.ksola2019b;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.valmerel.ksola2019b.Beacon.AppService;
import com.valmerel.ksola2019b.Beacon.UI.Act_PromotionDetails;
import com.valmerel.ksola2019b.Beacon.UI.Act_Promotion;
import com.valmerel.ksola2019b.GCM.CallGCM;
import com.valmerel.ksola2019b.GCM.CallGCM_IMP;
import com.valmerel.ksola2019b.GCM.CallVerCheck;
import com.valmerel.ksola2019b.GCM.SessionInfo_DAO;
import com.valmerel.ksola2019b.util.BudUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implements CallVerCheck and CallGCM_IMP so that version-check and push-token callbacks arrive at
 * callVerCheck and getGCM; both are passed this instance in isDoneToken, getGCM and
 * onPageFinished.
 */
public class Act_Home extends AppCompatActivity implements CallVerCheck, CallGCM_IMP {

    public Context mContext;
    /**
     * Static and reassigned by each onCreate; the inner JavaScript interface classes and all
     * page-script calls go through this one reference.
     */
    public static WebView webView;
    /**
     * Start page: the event path followed by the stored USER_ID; onCreate builds it and
     * onPageFinished and the back logic rebuild the same prefix to compare URLs.
     */
    private String Url;
    ProgressBar progress;
    /**
     * Guards callVerCheck so the update dialog is shown at most once until the next onCreate
     * resets it; because it is static, the guard is shared across instances.
     */
    private static Boolean isCheck;
    Boolean isPopUp = false;
    /**
     * Set when back navigation jumps from an agenda sub-page to agenda/all, or from agenda/all to
     * agendaList; it tells the next Back press to step up to agendaList or home instead of using
     * the WebView history.
     */
    private boolean isCategory = false;
    boolean isLogin = false;
    /**
     * Cleared once a location permission result arrives, so that onResume stops asking for fine
     * location after the first answer.
     */
    private boolean isfirst = true;

    /**
     * Request codes that onRequestPermissionsResult switches on; they must stay distinct from each
     * other, since fine and coarse location deliberately share code 9.
     */
    private static final int PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE = 1;
    private static final int PERMISSION_REQUEST_CALL_PHONE = 2;
    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 9;
    private static final int REQUEST_CAMERA_PERMISSION = 11;

    /**
     * Activity-result code checked in onActivityResult; it lives on a separate channel from the
     * permission codes, so sharing the value 1 with the storage request does not clash.
     */
    private static final int ACT_RESULT_QR = 1;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_home);
        mContext = this;
        // Reset so that a freshly created activity can show the version dialog once again.
        isCheck = false;
        isfirst = true;

        assert getSupportActionBar() != null;
        getSupportActionBar().hide();
        webView = (WebView) findViewById(R.id.wb_home);
        progress = (ProgressBar)findViewById(R.id.progress);
        // A temporary client: LoadURl replaces it with one that also drives the progress bar and
        // reads console messages.
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        // Exposes the objects to page script as window.android, android_back, android_home and
        // android_info. Their methods are called off the UI thread, which is why the ones that
        // touch the WebView hop over with runOnUiThread.
        webView.addJavascriptInterface(new AndroidBridge(), "android");
        webView.addJavascriptInterface(new AndroidBack(), "android_back");
        webView.addJavascriptInterface(new AndroidHome(), "android_home");
        webView.addJavascriptInterface(new AndroidGetUserInfo(), "android_info");
        // Every load goes to the network, so page changes show up without clearing any cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // For example, a stored USER_ID of "abc" gives the path "#/event/abc" on the event host.
        Url = "https://event.app.example/#/event/".concat(BudUtil.getShareValue(mContext, "USER_ID"));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            WebView.setWebContentsDebuggingEnabled(false);
        }

        // Runs after the Lollipop block, so on debuggable builds remote debugging ends up on even
        // though the block above turned it off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // Before KitKat, the WebView needs an explicit directory for the database storage enabled
        // above; here it is a private app directory named "database".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            String databasePath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
            webView.getSettings().setDatabasePath(databasePath);
        }

        // After recreation, reopens the page saved by onSaveInstanceState instead of the start
        // page.
        if (savedInstanceState == null) {
            LoadURl(Url);
        } else {
            LoadURl(savedInstanceState.getString("url"));
        }

        // Prompts for Bluetooth, location services and the location permission, but only when
        // beacons are in use.
        checkBT();
        // Stays true for this activity's lifetime; onDestroy sets it back to false.
        FcmListenerService.GCM = true;

        //웹에서 토큰 값 전송
        String token = BudUtil.getShareValue(mContext,"USER_GCM");
        // Writes the stored token into the site cookie and registers it before the page below is
        // loaded.
        isDoneToken(token);

        // The same start-or-saved choice as above; this load runs after isDoneToken has set the
        // device_token cookie.
        if(savedInstanceState == null) {
            LoadURl(Url);
        } else
            LoadURl(savedInstanceState.getString("url"));

        // A launch from a notification carries noti=true and a promotion id, which opens the
        // promotion detail on top; onStop strips both extras from the intent.
        boolean noti = getIntent().getBooleanExtra("noti",false);
        if(noti) {
            String id = getIntent().getStringExtra("id");
            startActivity(new Intent(mContext, Act_PromotionDetails.class).putExtra("id", id));
        }

        BudUtil.getShareValue(mContext, "reg_date");

        // The sponsor dialog is shown on every creation while the shared flag is set.
        if (BudUtil.sponsorPopup) {
            showAdDialog();
        }
    }

    /**
     * Only on API 23 and up with beacons enabled: asks the user to turn on Bluetooth and GPS, then
     * requests coarse location. The permission result arrives as
     * PERMISSION_REQUEST_COARSE_LOCATION, and that is where AppService is started.
     */
    private  void checkBT(){

        if(BudUtil.useBeacon && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            // A null adapter means the device reports no Bluetooth; in that case and when the
            // adapter is off, the system enable request is launched.
            if(mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
                // 블루투스 꺼져있다.
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivity(enableBtIntent);
            }

            // Beacon scanning on these versions also needs location turned on, so the location
            // settings screen is opened whenever the GPS provider is off.
            LocationManager manager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
            if (!manager.isProviderEnabled( LocationManager.GPS_PROVIDER )) {
                Intent enableBtIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(enableBtIntent);
            }

            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        PERMISSION_REQUEST_COARSE_LOCATION);
            }
        }
    }



    /**
     * Loads the URL and installs fresh WebViewClient and WebChromeClient instances on every call;
     * it is called from onCreate and again after a QR result, and each call replaces the previous
     * clients.
     */
    public void LoadURl(String Url) {
        webView.loadUrl(Url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if(url.startsWith("cfm://m/event/")) {
                    String fileName;
                    String folderName;
                    String type;
                    if(url.matches(".*resource.*")) {
                        folderName = "icla/resource/";
                        type = "resource";
                    } else if(url.matches(".*pdfviewer.*")) {
                        folderName = "pdfviewer/";
                        type = "pdf";
                    } else {
                        folderName = "icla/abstract/";
                        type = "abstract";
                    }

                    // If the URL does not begin with exactly the chosen folder prefix, replace
                    // changes nothing and the whole URL becomes the file name.
                    fileName = url.replace("cfm://m/event/".concat(folderName), "").trim();
                    if(fileName != null && fileName.length() > 0) {
                        // On API 23 and up, the viewer opens only if storage is already granted.
                        // Otherwise checkStoragePermission starts the request, and since the
                        // result handler only shows a toast on denial, the link has to be tapped
                        // again.
                        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                            if (checkStoragePermission()) {
                                Intent intent = new Intent(mContext, Act_PdfView.class)
                                        .putExtra("pdfName", fileName)
                                        .putExtra("type", type);
                                startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent(mContext, Act_PdfView.class)
                                    .putExtra("pdfName", fileName)
                                    .putExtra("type", type);
                            startActivity(intent);
                        }
                    }

                } else if(url.startsWith("tel")) {
                    // Kept in a field so that onRequestPermissionsResult can place the same call
                    // once CALL_PHONE is answered.
                    tel = url;
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                        if (checkSelfPermission(Manifest.permission.CALL_PHONE)!= PackageManager.PERMISSION_GRANTED){
                            try {
                                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(url)));

                            }catch (SecurityException se){
                                requestPermissions(new String[]{Manifest.permission.CALL_PHONE},PERMISSION_REQUEST_CALL_PHONE);
                            }

                        }else {
                            requestPermissions(new String[]{Manifest.permission.CALL_PHONE},PERMISSION_REQUEST_CALL_PHONE);
                        }
                    }else {
                        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(url)));
                    }

                } else if(url.startsWith("mailto")) {
                    // Only the "mailto:" text is stripped, so "mailto:a@b" gives "a@b", while any
                    // query part such as "?subject=x" stays in the address.
                    String emailAddr = url.replace("mailto:", "").trim();

                    final Intent ei = new Intent(Intent.ACTION_SEND);
                    ei.setType("plain/text");

                    ei.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddr});
                    startActivity(Intent.createChooser(ei, "Sending EMail"));

                } else if(url.startsWith("cfm://exit")) {
                    // Clearing USER_ID means the next launch builds its start URL and cookie
                    // registration without a stored id.
                    BudUtil.removeShareValue(mContext, "USER_ID");
                    finish();

                } else if(url.startsWith("unsafe:cfm://link/")) {
                    String sUrl;
                    if(url.replace("unsafe:cfm://link/", "").trim().matches(".*https?://.*")) {
                        sUrl = url.replace("unsafe:cfm://link/", "").trim();
                    } else {
                        sUrl = "http://".concat(url.replace("unsafe:cfm://link/", "").trim());
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sUrl));
                    // The view intent is limited to the single package named here, so no app
                    // chooser is offered.
                    intent.setPackage("com.android.chrome");
                    startActivity(intent);

                } else if(url.startsWith("cfm://link/")) {
                    // Unlike the prefixed form above, the rest is passed on unchanged with no
                    // scheme added.
                    String sUrl = url.replace("cfm://link/","").trim();

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sUrl));
                    intent.setPackage("com.android.chrome");
                    startActivity(intent);

                } else if(url.startsWith("cfm://qa/sendOk")) {

                } else if(url.startsWith("cfm://close")) {
                    // Below Lollipop the WebView steps back one page; on newer versions the URL is
                    // only swallowed.
                    if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                        webView.goBack();
                    }

                } else if(url.startsWith("cfm://testEvent")) {
                    // Opens code certification and ends this screen, so Back from there does not
                    // return here.
                    startActivity(new Intent(mContext, Act_CodeCertification.class));
                    finish();

                } else if(url.startsWith("cfm://showPopover")) {
                    // "[||]" is a character class matching a single '|', so "T||red||img" splits
                    // into "T", "", "red", "", "img". Dropping the empty pieces leaves title,
                    // color and imageName in that order. With fewer than three pieces, get throws,
                    // and the exception is caught, so no viewer opens.
                    String photoUrl = url.replace("cfm://showPopover/", "").trim();
                    String[] tmpContents = photoUrl.split("[||]");

                    ArrayList<String> mStrings = new ArrayList<>();
                    for(String tmpContent: tmpContents) {
                        if(!tmpContent.equals("")) {
                            mStrings.add(tmpContent);
                        }
                    }

                    try {
                        Intent intent = new Intent(mContext, Act_PhotoView.class)
                                .putExtra("title", mStrings.get(0))
                                .putExtra("color", mStrings.get(1))
                                .putExtra("imageName", mStrings.get(2));
                        startActivity(intent);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }

                } else if(url.startsWith("https://maps.google.com/")) {
                    // SINGLE_TOP reuses a map view that is already on top instead of stacking a
                    // second one.
                    startActivity(new Intent(getApplicationContext(), Act_MapView.class).putExtra("map", url)
                            .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));

                } else if(url.startsWith("https://www.google.com/mps")) {

                } else if(url.startsWith("cfm://loginOk/")) {
                    // The payload is URL-decoded (for example "%7B%7D" becomes "{}") and stored as
                    // UserInfo, which pullUserInfo later hands to the page; on an encoding error
                    // nothing is stored.
                    String userInfo = null;
                    try {
                        userInfo = URLDecoder.decode(url.replace("cfm://loginOk/", "").trim(), "utf-8");
                        BudUtil.setShareValue(mContext, "UserInfo", userInfo);
                        Log.e("loginOk", userInfo);

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                } else if(url.startsWith("cfm://loginPopShow")) {
                    isLogin = true;
                } else if(url.startsWith("cfm://loginPopClose")) {
                    isLogin = false;
                } else if(url.startsWith("cfm://popupShow")) {
                    isPopUp = true;
                } else if(url.startsWith("cfm://popupClose")) {
                    isPopUp = false;
                } else if(url.startsWith("cfm://promotion")) {
                    startActivity(new Intent(mContext, Act_Promotion.class));
                } else if(url.startsWith("cfm://agendaAll")) {
                } else if(url.startsWith("cfm://agendaList")) {
                } else if(url.startsWith("cfm://bookmark")) {
                    // Fetches the session, then offers four choices. Index 0, 1 or 2 maps to 5, 10
                    // or 15 minutes before the start, while the last choice leaves time at -1, so
                    // no alarm is set. Alarms made here use the "my" key type.
                    String sessionId = url.replace("cfm://bookmark/", "").trim();

                    // A new adapter is built on each tap. Retrofit 1 delivers these callbacks on
                    // the Android main thread, which is what lets them show dialogs directly.
                    RestAdapter mAdapter = new RestAdapter.Builder().setEndpoint("http://api.app.example:8002/").setLogLevel(RestAdapter.LogLevel.BASIC).build();
                    Imp_API api = mAdapter.create(Imp_API.class);

                    api.getSessionInfo("ksola2019b", sessionId, new Callback<SessionInfo_DAO>() {
                        @Override
                        public void success(final SessionInfo_DAO sessionInfo, Response response) {
                            final CharSequence[] info = {"5분전", "10분전", "15분전", "알람 설정하지 않음"};

                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setTitle("알람을 설정을 하시겠습니까?");
                            builder.setItems(info, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    int time = -1;

                                    switch (which) {
                                        case 0:
                                            time = 5;
                                            break;
                                        case 1:
                                            time = 10;
                                            break;
                                        case 2:
                                            time = 15;
                                            break;
                                        default:
                                            break;
                                    }

                                    if(time > 0) {
                                        // createAlarm only schedules when the computed moment is
                                        // still in the future.
                                        createAlarm(sessionInfo, time, "my"); // 해당 시간만큼 전에 알람을 설정해라
                                    }

                                    dialog.dismiss();
                                }
                            });

                            builder.show();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // The activity may have lost its window by the time the failure
                            // arrives; showing the dialog then throws BadTokenException, which is
                            // caught.
                            try {
                                new AlertDialog.Builder(mContext)
                                        .setMessage(error.getMessage())
                                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                            } catch (WindowManager.BadTokenException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } else if(url.startsWith("cfm://del-bookmark")) {
                    // Cancels only the "my" alarm for this session; the "member1" and "member2"
                    // alarms from a member login remain.
                    String sessionId = url.replace("cfm://del-bookmark/", "").trim();
                    removeAlarm(sessionId, "my");

                } else if(url.startsWith("cfm://qr")) {
                    // Without camera permission, the request result arrives as
                    // REQUEST_CAMERA_PERMISSION, and onRequestPermissionsResult then starts the
                    // scanner itself.
                    if (ActivityCompat.checkSelfPermission(Act_Home.this,  Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        startActivityForResult(new Intent(Act_Home.this, Act_QrReader.class), ACT_RESULT_QR);
                    } else {
                        ActivityCompat.requestPermissions(Act_Home.this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                    }

                } else if(url.startsWith("cfm://login")) {
                    String memberId = url.replace("cfm://login/", "").trim();

                    RestAdapter mAdapter = new RestAdapter.Builder().setEndpoint("http://api.app.example:8002/").setLogLevel(RestAdapter.LogLevel.BASIC).build();
                    Imp_API api = mAdapter.create(Imp_API.class);

                    api.getSessionInfoBymemberId("ksola2019b", memberId, new Callback<ArrayList<SessionInfo_DAO>>() {
                        @Override
                        public void success(ArrayList<SessionInfo_DAO> result, Response response) {
                            if(result.size() > 0) {
                                // For each session, any earlier alarm of the same key is removed
                                // before a new one is made, so repeated logins do not stack
                                // alarms: "member1" fires 5 minutes before the start and "member2"
                                // 60 minutes before.
                                for(SessionInfo_DAO sessionInfo: result) {
                                    Log.d("ALARM", sessionInfo.toString());
                                    removeAlarm(sessionInfo.session.id, "member1");
                                    createAlarm(sessionInfo, 5, "member1"); // 5분전 알람 설정
                                    removeAlarm(sessionInfo.session.id, "member2");
                                    createAlarm(sessionInfo, 60, "member2"); // 1시간전 알람 설정
                                }
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Log.e("ALARM", error.toString());
                        }
                    });

                } else {
                    // Other URLs on the event host load inside this WebView; everything else goes
                    // to an external viewer, and a missing handler is caught and logged.
                    Uri target = Uri.parse(url);
                    if ("event.app.example".equalsIgnoreCase(target.getHost())) {
                        webView.loadUrl(url);
                    } else {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, target));
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Always returning true means the WebView never navigates by itself; only the
                // explicit loadUrl calls above change the page.
                return true;
            }

            // Fires on every finished page. The static isFirstGcm flag makes GCM registration run
            // only once per process, until the exit dialog sets the flag back to true.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progress.setVisibility(View.GONE);
                if(isFirstGcm) {
                    isFirstGcm = false;
                    new CallGCM().GcmCall(mContext, Act_Home.this, Act_Home.this);
                }
                Log.e("Act_Home", url);
                // Only the agenda/all page may rotate with the sensor; every other page is locked
                // to portrait. With USER_ID "abc", the match is the path "#/event/abc/agenda/all".
                if(url.equals("https://event.app.example/#/event/".concat(BudUtil.getShareValue(mContext, "USER_ID").concat("/agenda/all")))) {
                    // Auto Size
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

                } else {
                    // Fixed Size
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }


                // The current Firebase token is pushed into the page on every finished load,
                // through evaluateJavascript from KitKat on and a javascript: URL before that.
                String token = FirebaseInstanceId.getInstance().getToken();
                if (token != null && token.length() > 0){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                        webView.evaluateJavascript(String.format("saveToken('%s');", token), null);
                    else
                        webView.loadUrl(String.format("javascript:saveToken('%s')", token));
                }

            }

            // Shows the progress bar for each new load; onPageFinished hides it again.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progress.setVisibility(View.VISIBLE);
            }
        });



        // Replaces the client set in onCreate, so page progress now feeds the progress bar.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progress.setProgress(newProgress);

            }

            // Console messages serve as a second signal channel. "home" rewinds to the first page,
            // "all" is ignored, and for any other message the text between the first pair of
            // single quotes opens the map view when it contains "maps". For example, "go 'maps/x'"
            // gives "maps/x". A message without a quote makes temp[1] throw, which is caught, and
            // the default handling is returned.
            @Override
            public boolean onConsoleMessage(@NonNull ConsoleMessage consoleMessage) {

                try {
                    Log.e("logs", consoleMessage.message());
                    if(consoleMessage.message().trim().equals("home")) {
                        new AndroidHome().home();

                    } else if(consoleMessage.message().trim().equals("all")) {

                    } else {
                        String[] temp = consoleMessage.message().split("'");
                        if (temp[1].matches(".*maps.*")) {
                            startActivity(new Intent(getApplicationContext(), Act_MapView.class).putExtra("map", temp[1]));
                        }
                    }
                } catch (Exception ex){
                    return super.onConsoleMessage(consoleMessage);
                }
                return super.onConsoleMessage(consoleMessage);
            }
        });
    }


    // 퍼미션 체크
    final boolean checkStoragePermission() {
        // Version Code 23(Marshmallow) 부터는 권한 설정을 사용자가 임의로 바꿀 수 있기 때문에 이를 체크해야 합니다.
        // Permission : device -> setting -> Apps -> 해당 App -> permissions
        boolean ok = false;
        // Returns true only when storage is already granted. Otherwise it starts the request and
        // returns false, so the caller must not go on in that case.
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result != PackageManager.PERMISSION_GRANTED){

            // 퍼미션 Dialog 호출
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE);

        } else {
            ok = true;
        }

        return ok;
    }

    /**
     * Called from page script as android_home.home(), and also for the "home" console message. It
     * rewinds to the first history entry and then clears the history: at index 3,
     * goBackOrForward(-3) lands on entry 0.
     */
    class AndroidHome {
        @JavascriptInterface
        public void home() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();
                    if (mWebBackForwardList.getCurrentIndex() > 0 || webView.canGoBack()) {
                        webView.goBackOrForward(-(mWebBackForwardList.getCurrentIndex()));
                        webView.clearHistory();
                    }
                }
            });
        }
    }

    /**
     * setKeyboardDown hides the soft keyboard through the focused view's window token; the work is
     * posted through a Handler with no delay.
     */
    class AndroidBridge {

        @JavascriptInterface
        public void setKeyboardDown() {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Activity activity = (Activity)mContext;
                    InputMethodManager inputMethodManager = (InputMethodManager)activity.getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);

                }
            },0);
        }
    }

    /**
     * Page-side Back handling that follows the same URL decision table as onKeyDown, except for
     * one case: with no history on agenda/all, it loads agendaList and sets isCategory, where the
     * key handler calls hideAgenda instead.
     */
    class AndroidBack {
        @JavascriptInterface
        public void back() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView.canGoBack()) {

                        // With history on agenda/all, isCategory means the user arrived by the
                        // category jump, so Back goes up to agendaList. Without it, an ordinary
                        // history step is taken.
                        if(webView.getUrl().equals("https://event.app.example/#/event/".concat(BudUtil.getShareValue(mContext, "USER_ID") + "/agenda/all"))) {
                            if(isCategory) {
                                webView.loadUrl("https://event.app.example/#/event/".concat(BudUtil.getShareValue(mContext, "USER_ID") + "/agendaList"));
                            } else {
                                webView.goBack();
                            }

                        } else if(webView.getUrl().equals("https://event.app.example/#/event/".concat(BudUtil.getShareValue(mContext, "USER_ID") + "/agendaList"))) {
                            if(isCategory) {
                                // Goes home, then clears the history 500 ms later so the clear
                                // runs after the home load has started rather than before it.
                                webView.loadUrl("https://event.app.example/#/event/".concat(BudUtil.getShareValue(mContext, "USER_ID")));
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        webView.clearHistory();
                                    }
                                }, 500);
                                isCategory = false;
                            } else {
                                webView.goBack();
                            }

                        } else {
                            webView.goBack();
                        }
                    } else {
                        if(webView.getUrl().equals("https://event.app.example/#/event/".concat(BudUtil.getShareValue(mContext, "USER_ID") + "/agenda/all"))) {
                            webView.loadUrl("https://event.app.example/#/event/".concat(BudUtil.getShareValue(mContext, "USER_ID") + "/agendaList"));
                            // runOnUiThread called from the UI thread runs at once, so here the
                            // history is cleared straight after the load is issued, without the
                            // 500 ms delay.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    webView.clearHistory();
                                }
                            });
                            isCategory = true;

                        } else if(webView.getUrl().startsWith("https://event.app.example/#/event/".concat(BudUtil.getShareValue(mContext, "USER_ID") + "/agenda/category/"))
                                || webView.getUrl().startsWith("https://event.app.example/#/event/".concat(BudUtil.getShareValue(mContext, "USER_ID") + "/agenda/"))) {
                            webView.loadUrl("https://event.app.example/#/event/".concat(BudUtil.getShareValue(mContext, "USER_ID") + "/agenda/all"));
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    webView.clearHistory();
                                }
                            });
                            isCategory = true;
                        }
                    }
                }
            });
        }

    }


    /**
     * Back is handled in priority order: an open popover closes first, then the login layer, then
     * page navigation. result is always true for Back, so the system never finishes the activity
     * by itself; leaving goes through the confirmation dialog.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if(isPopUp) {
                isPopUp = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    webView.evaluateJavascript("javascript:closePopover()", null);
                else
                    webView.loadUrl("javascript:closePopover()");
            } else {
                if(isLogin) {
                    isLogin = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                        webView.evaluateJavascript("javascript:hideLogin()", null);
                    else
                        webView.loadUrl("javascript:hideLogin()");
                } else {
                    if(webView.canGoBack()) {

                        // With history on agenda/all, the page's hideAgenda runs unless the
                        // category jump set isCategory, in which case Back goes up to agendaList.
                        if(webView.getUrl().equals("https://event.app.example/#/event/".concat(BudUtil.getShareValue(mContext, "USER_ID") + "/agenda/all"))) {
                            if(isCategory) {
                                webView.loadUrl("https://event.app.example/#/event/".concat(BudUtil.getShareValue(mContext, "USER_ID") + "/agendaList"));
                            } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                webView.evaluateJavascript("javascript:hideAgenda()", null);
                            } else {
                                webView.loadUrl("javascript:hideAgenda()");
                            }

                        } else if(webView.getUrl().equals("https://event.app.example/#/event/".concat(BudUtil.getShareValue(mContext, "USER_ID") + "/agendaList"))) {
                            if(isCategory) {
                                webView.loadUrl("https://event.app.example/#/event/".concat(BudUtil.getShareValue(mContext, "USER_ID")));
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        webView.clearHistory();
                                    }
                                }, 500);
                                isCategory = false;
                            } else {
                                webView.goBack();
                            }

                        } else {
                            webView.goBack();
                        }
                    } else {
                        // With no history: agenda/all hides the agenda, any agenda sub-page goes
                        // up to agenda/all, agendaList goes home with a delayed history clear, and
                        // any other page asks whether to quit.
                        if(webView.getUrl().equals("https://event.app.example/#/event/".concat(BudUtil.getShareValue(mContext, "USER_ID") + "/agenda/all"))) {
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                webView.evaluateJavascript("javascript:hideAgenda()", null);
                            } else {
                                webView.loadUrl("javascript:hideAgenda()");
                            }

                        } else if(webView.getUrl().startsWith("https://event.app.example/#/event/".concat(BudUtil.getShareValue(mContext, "USER_ID") + "/agenda/category/"))
                                || webView.getUrl().startsWith("https://event.app.example/#/event/".concat(BudUtil.getShareValue(mContext, "USER_ID") + "/agenda/"))) {
                            webView.loadUrl("https://event.app.example/#/event/".concat(BudUtil.getShareValue(mContext, "USER_ID") + "/agenda/all"));
                            isCategory = true;

                        } else if(webView.getUrl().equals("https://event.app.example/#/event/".concat(BudUtil.getShareValue(mContext, "USER_ID") + "/agendaList"))) {
                            webView.loadUrl("https://event.app.example/#/event/".concat(BudUtil.getShareValue(mContext, "USER_ID")));

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    webView.clearHistory();
                                }
                            }, 500);
                        } else {
                            new AlertDialog.Builder(mContext)
                                    .setMessage(getString(R.string.msg_finish))
                                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // Resetting the static flag lets the next launch in
                                            // the same process register the token again on its
                                            // first finished page.
                                            finish();
                                            isFirstGcm = true;
                                        }
                                    })
                                    .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        }
                    }
                }
                result = true;
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    /**
     * Clears the GCM flag set in onCreate and marks AppService as in the background.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        FcmListenerService.GCM = false;
        AppService.background = true;
    }

    /**
     * Builds the update prompt. The positive button opens the download URL and then shows the same
     * builder again, and the outer guard lets the first show happen only while isCheck is false.
     */
    @Override
    public void callVerCheck(final String url) {
        final AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext);
        mBuilder.setTitle("알림");
        mBuilder.setMessage("최신 릴리즈된 버전이 아닙니다.\n 다운로드 하시겠습니까 ?");
        mBuilder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        mBuilder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent mIntent = new Intent(Intent.ACTION_VIEW);
                mIntent.setData(Uri.parse(url));
                startActivity(mIntent);
                mBuilder.show();
            }
        });

        if (isCheck==false) {
            mBuilder.show();
            isCheck=true;
        }
    }


    /**
     * Pushes a newly received token into the page, stores it as USER_GCM for the next onCreate,
     * and registers it against the stored USER_ID.
     */
    @Override
    public void getGCM(final String gcm) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            webView.evaluateJavascript(String.format("saveToken('%s');", gcm), null);
        else
            webView.loadUrl(String.format("javascript:saveToken('%s')", gcm));

        BudUtil.setShareValue(mContext, "USER_GCM", gcm);
        BudUtil.getInstance().GcmCall(mContext, gcm, this, BudUtil.getShareValue(mContext, "USER_ID"), this);
    }

    /**
     * A successful QR scan returns a session id, which is opened as that session's detail page
     * under the fixed event code; LoadURl installs fresh clients at the same time.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == ACT_RESULT_QR && resultCode == RESULT_OK) {
            // 세션 상세보기
            String sessionId = data.getStringExtra("sessionId");
            String url = "https://event.app.example/#/event/ksola2019b/program/session/"+sessionId;
            LoadURl(url);
        }
    }

    /**
     * Location answers clear isfirst whatever the result, and a grant starts AppService. A storage
     * denial only shows a toast, the call branch dials the saved tel URL, and a camera grant
     * starts the QR scanner the page asked for.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_COARSE_LOCATION:
                // Both the coarse request from checkBT and the fine request from onResume arrive
                // under this code.
                isfirst = false;
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Intent intent = new Intent(getApplicationContext(), AppService.class);
                    startService(intent);

                } else {
                    Toast.makeText(mContext, R.string.permission_location, Toast.LENGTH_LONG).show();
                }

                break;
            case PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE:
                if(grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(mContext, R.string.permission_storage,Toast.LENGTH_LONG).show();
                }

                break;
            case PERMISSION_REQUEST_CALL_PHONE:
                // 전화 권한 ok
                Log.d("Act_Phone","grantResults[0]:"+grantResults[0]);
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    try {
                        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(tel)));
                    }catch (SecurityException se){
                        Toast.makeText(mContext, R.string.permission_call,Toast.LENGTH_LONG).show();
                    }

                }
                break;
            case REQUEST_CAMERA_PERMISSION: // QR Reader
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(new Intent(Act_Home.this, Act_QrReader.class), ACT_RESULT_QR);
                }
                break;
            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Static, so it survives across activity instances in the same process; it is cleared by the
     * first onPageFinished and set again by the exit dialog.
     */
    static Boolean isFirstGcm = true;

    /**
     * Runs on every return to the foreground. It cancels the app notification, marks AppService as
     * foreground, and while beacons are used, sends the user to location settings or asks once for
     * fine location.
     */
    @SuppressLint("WrongConstant")
    @Override
    protected void onResume() {
        super.onResume();
        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(BudUtil.notificationID);
        AppService.background = false;
        AppService._showVisit = false;

        if(BudUtil.useBeacon && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            LocationManager manager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
            if (!manager.isProviderEnabled( LocationManager.GPS_PROVIDER )) {
                Intent enableBtIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(enableBtIntent);
            }else{
                try{
                    if (isfirst && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            && checkSelfPermission( Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        // Uses the coarse-location code on purpose, so the result goes through the
                        // same branch, which clears isfirst and starts AppService on a grant.
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                PERMISSION_REQUEST_COARSE_LOCATION);
                    }

                }catch (Exception e){}
            }
        }
    }

    /**
     * Saves the current page so onCreate can reload it after recreation instead of the start URL.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("url", webView.getUrl());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 토큰 웹 저장
     */
    private void isDoneToken(String gcm) {
        // Writes the token as a cookie for the event path (a token "t1" gives "device_token=t1;").
        // flush persists it from Lollipop on, and the token is then registered with BudUtil
        // against USER_ID.
        CookieManager cookieManager = CookieManager.getInstance();
        final String cookieString = String.format("%s=%s;", "device_token", gcm);
        cookieManager.setCookie("https://event.app.example/#/event/",cookieString);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            cookieManager.flush();
        }
        BudUtil.getInstance().GcmCall(mContext, gcm, this, BudUtil.getShareValue(mContext, "USER_ID"), this);
    }


    /**
     * Looks up the request code under "type_sessionId", for example "my_42". A missing key makes
     * the Integer unboxing throw, and the exception is caught and logged, so removing an alarm
     * that does not exist changes nothing.
     */
    final void removeAlarm(String sessionId, String type) {
        // 해당 이름을 가진 SharedPreferences 데이터 가져오기
        Map<String, Integer> sessionAlaram  = BudUtil.getStringObjectPref(mContext, "SessionAlarm");

        // SharedPreferences에 생성된 데이터가 없을 때 또는 SharedPreferences에 값들의 개수가 한 개 이상 없을 때
        try {
            int requestCode = sessionAlaram.get(type+"_"+sessionId);

            if (requestCode >= 0) { // 알람이 있을 때

                AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
                // The PendingIntent is rebuilt with the same receiver and request code that
                // createAlarm used, so cancel matches it; intent extras play no part in that
                // match.
                Intent intent = new Intent(this, AlarmReceive.class);

                PendingIntent sender = PendingIntent.getBroadcast(mContext, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                am.cancel(sender);

                // The entry is dropped and the map written back, so a later lookup for this key
                // finds nothing.
                sessionAlaram.remove(type+"_"+sessionId);
                BudUtil.setStringObjectPref(mContext, "SessionAlarm", sessionAlaram);
            }
        } catch (Exception ex) {
            Log.e("ALARM", ex.getLocalizedMessage());
        }
    }

    /**
     * The alarm time is the session date and start time minus time minutes. For example, date
     * "2019-06-14", start "09:30" and time 5 give June 14 at 09:25, with the month stored
     * zero-based as 5. The message reads "[09:30] Title, Room".
     */
    public void createAlarm(SessionInfo_DAO sessionInfo, int time, String type) {
        String msg = "["+sessionInfo.session.startTime+"] "+sessionInfo.session.title+", "+sessionInfo.room.roomName;

        AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(this, AlarmReceive.class);
        intent.putExtra("msg", msg);
        intent.putExtra("sessionId", sessionInfo.session.id);

        // A fresh request code for each alarm keeps one session's alarm PendingIntents from
        // replacing each other.
        int requestCode = BudUtil.genUniquNumber(mContext, "SessionAlarm");

        String[] dates = sessionInfo.date.date.split("-");
        String[] times = sessionInfo.session.startTime.split(":");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Integer.parseInt(dates[0]), Integer.parseInt(dates[1])-1, Integer.parseInt(dates[2]), Integer.parseInt(times[0]), Integer.parseInt(times[1]));
        calendar.add(Calendar.MINUTE, -time); // 해당 시간만큼 전에 알람을 설정해라

        Date now = new Date();
        // Moments already past are neither scheduled nor recorded, so removeAlarm later finds no
        // key for them.
        if(now.before(calendar.getTime())) {
            PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(), requestCode, intent, 0);
            long alarmTime = calendar.getTimeInMillis();
            am.set(AlarmManager.RTC_WAKEUP, alarmTime, sender);

            // Recording the code under "type_id" is what lets removeAlarm find and cancel this
            // exact PendingIntent.
            Map<String, Integer> sessionAlaram  = BudUtil.getStringObjectPref(mContext, "SessionAlarm");
            sessionAlaram.put(type+"_"+sessionInfo.session.id, requestCode);
            BudUtil.setStringObjectPref(mContext,"SessionAlarm", sessionAlaram);

            // Logged without zero padding, so the example above prints "2019-6-14 9:25".
            String alarmDate = Integer.toString(calendar.get(Calendar.YEAR)) + "-" + Integer.toString(calendar.get(Calendar.MONTH) + 1) +
                    "-" + Integer.toString(calendar.get(Calendar.DATE)) + " "
                    + Integer.toString(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + Integer.toString(calendar.get(Calendar.MINUTE));
            Log.d("ALARM", alarmDate);
        }
    }

    /**
     * Strips the notification extras so that a later read of this intent does not open the
     * promotion again, and marks AppService as in the background.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            getIntent().removeExtra("noti");
            getIntent().removeExtra("id");
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppService.background = true;
    }


    private void pullUserInfo() {
        String userInfo = BudUtil.getShareValue(mContext, "UserInfo");
        Log.e("pullUserInfo", userInfo);
        // escape for use inside a single-quoted JavaScript string
        String escapedInfo = userInfo.replace("\\", "\\\\").replace("'", "\\'");

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(String.format("javascript:getUserInfo('%s')", escapedInfo), null);

        } else {
            webView.loadUrl(String.format("javascript:getUserInfo('%s')", escapedInfo));
        }
    }

    /**
     * Page script calls android_info.userInfo(); the answer is delivered through pullUserInfo on
     * the UI thread because it evaluates JavaScript in the WebView.
     */
    class AndroidGetUserInfo {
        @JavascriptInterface
        public void userInfo() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pullUserInfo();
                }
            });
        }
    }

    /**
     * The last tel: URL the page opened; the permission result handler dials it.
     */
    String tel;

    /**
     * Shows the sponsor dialog through the framework FragmentManager, tagged "dialog".
     */
    public void showAdDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        DialogAdActivity diaG = DialogAdActivity.newInstance();
        diaG.show(ft, "dialog");
    }
}
