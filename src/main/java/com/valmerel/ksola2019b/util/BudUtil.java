/*
 * Collects app-wide constants and helpers: posting the push token and app details to the
 * conference API, string storage in a private preference file, an integer map stored as JSON in
 * the default preferences, and email, service and random-number helpers. GcmCall picks a direct or
 * AsyncTask path into postData, which sends the request through Retrofit and passes a newer
 * version's URL to the caller's CallVerCheck. Preference helpers are static, and the rest are
 * reached through getInstance. No instance fields exist, so every instance behaves alike.
 */
package com.valmerel.ksola2019b.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.valmerel.ksola2019b.GCM.CallVerCheck;
import com.valmerel.ksola2019b.GCM.GcmCall_DAO;
import com.valmerel.ksola2019b.Imp_API;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BudUtil {
    public static final int notificationID = 32324;
    /**
     * Private file behind getShareValue, setShareValue and removeShareValue. The map helpers use
     * the default preferences instead, so their keys never meet.
     */
    private static final String PREF_NAME = "com.valmerel.ksola2019b";

    public final static String EVENT_CODE = "ksola2019b";
    public final static String BASE_URL = "http://www.conference.example/#/event/";
    public final static String API_URL = "http://api.conference.example:8002/";
    public final static String API_URLTest = "http://test.conference.example/";
    public final static String fileDownloadUrl = "https://s3.ap-northeast-2.amazonaws.com/example-bucket/";
	public final static String FINISH_STAMP_TOUR = "FINISH_STAMP_TOUR";

    public static String BtnRoomColor = "#CCCCCC";

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * volatile lets getInstance's double-checked locking publish a fully built instance to other
     * threads.
     */
    private static volatile BudUtil INSTANCE;
    public final static Boolean useBeacon = false;
    public final static int beaconMajor = 8200;
    public final static Boolean usePromotion = false;
    public final static Boolean sponsorPopup = false;

    public final static String CF_CODE = "icla";


    public static final String USER_REGDATE = "reg_date";
    public static final String USER_EPUB = "USER_EPUB";
    public static final String USER_GCM = "USER_GCM";
    public static final String USER_COLOR = "USER_COLOR";
    public static final String USER_ROOM = "USER_ROOM";
    public static final String USER_ID = "USER_ID";

    public static final String UserInfo = "UserInfo";
    /**
     * Same string as UserInfo, so both constants address one preference entry.
     */
    public static final String ANDROID_ID = "UserInfo";

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static BudUtil getInstance() {
        if (INSTANCE == null) {
            synchronized (BudUtil.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BudUtil();
                }
            }
        }
        return INSTANCE;
    }

    public BudUtil() {
    }

    public String getDeviceData() {
        return setOsVer();
    }

    private String setOsVer() {
        // Trailing comma included: brand acme and model X1 give "acme,X1,".
        return Build.BRAND + "," + Build.MODEL + ",";
    }


    /**
     * versionName of this app, or null when the lookup fails; postData sends it unchanged.
     */
    private String getVer(Context mContext) {
        String version = null;
        try {
            PackageInfo i = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            version = i.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    private String getPackge(Context mContext) {
        String packageName = null;
        try {
            PackageInfo i = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            packageName = i.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageName;
    }


    /**
     * postGCM takes a Callback, so Retrofit runs the request asynchronously and this method
     * returns before any reply. A fresh RestAdapter with full logging is built on each call.
     */
    private void postData(Context mContext, String vId, final String regID, final CallVerCheck mChack) {
        Log.e("vId",vId);
        RestAdapter mRestAdapter = new RestAdapter.Builder().setEndpoint(API_URL).setLogLevel(RestAdapter.LogLevel.FULL).build();
        Imp_API imp_api = mRestAdapter.create(Imp_API.class);
        imp_api.postGCM(
                vId,
                "Android",
                regID,
                getDeviceData(),
                String.valueOf(Build.VERSION.SDK_INT),
                getVer(mContext),
                getPackge(mContext),

                new retrofit.Callback<GcmCall_DAO>() {
                    @Override
                    public void success(GcmCall_DAO mCallDao, Response response2) {
                        Log.e("xxx", "" + response2.getStatus());
                        try {
                            // Tell the caller when the server offers a newer app version
                            if (!mCallDao.version.equals(mCallDao.apps.version)) {
                                // Parsed as floats: "1.2" against "1.3" gives 1.2 < 1.3, so
                                // apps.url goes to the caller. A version that is not a plain
                                // number, or a missing apps object, throws and is caught below,
                                // and no callback fires.
                                if (Float.parseFloat(mCallDao.version) < (Float.parseFloat(mCallDao.apps.version))) {
                                    mChack.callVerCheck(mCallDao.apps.url);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Failures are only logged; CallVerCheck is not called.
                        Log.e("xxx", error.getLocalizedMessage());

                    }
                });
    }

    /**
     * A non-null token is posted at once, and a null or empty one is also handed to
     * registerInBackground.
     */
    public void GcmCall(Context mContext, String gcm, Activity mActivity, String vId, CallVerCheck mCheck) {
        if (gcm != null) {
            postData(mContext, vId, gcm, mCheck);
        }
        if (TextUtils.isEmpty(gcm)) {
            registerInBackground(gcm, vId, mContext,mCheck);
        }
    }

    /**
     * postData only enqueues the Retrofit call, so doInBackground returns the token unchanged
     * almost at once and onPostExecute just logs it on the main thread.
     */
    private void registerInBackground(final String _gcm, final String vId, final Context mContext, final CallVerCheck mCheck) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                postData(mContext, vId, _gcm, mCheck);
                return _gcm;
            }

            @Override
            protected void onPostExecute(String msg) {
                Log.i(" onPostExecute", "|" + msg + "|");
                Log.e("e", String.valueOf(msg));
            }
        }.execute(null, null, null);
    }

    /**
     * Returns an empty string for an absent key, so a missing key and a stored empty value look
     * the same.
     */
    public static String getShareValue(Context context, String key){
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    /**
     * apply persists in the background, but getShareValue sees the new value at once.
     */
    public static void setShareValue(Context context, String key, String value){
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void removeShareValue(Context context, String key){
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        sp.edit().remove(key).apply();
    }

    /**
     * Only the recipient is filled in. No new-task flag is set, so mContext should be an Activity
     * to start the chooser.
     */
    public void sendMail(Context mContext, String to){
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.setType("message/rfc822");
        mContext.startActivity(Intent.createChooser(intent, "Choose an Email client"));
    }

    /**
     * Compares fully qualified class names, as from Class.getName(), and stops at the first match
     * among the services ActivityManager reports.
     */
    public Boolean isServiceRunning(Context mContext, String serviceName)
    {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo runningServiceInfo : manager.getRunningServices(Integer.MAX_VALUE))
        {
            if (serviceName.equals(runningServiceInfo.service.getClassName()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the map as one JSON string, e.g. a=1, b=2 becomes {"a":1,"b":2}; getStringObjectPref
     * and genUniquNumber read it back.
     */
    public static void setStringObjectPref(Context context, String key, Map<String, Integer> values) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        JSONObject o = new JSONObject(values);
        if (o != null) {
            editor.putString(key, o.toString());
        }
        editor.apply();
    }

    /**
     * An absent key yields an empty map. A parse error or a non-integer value stops reading and
     * returns only the entries put before it.
     */
    public static Map<String, Integer> getStringObjectPref(Context context, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String json = prefs.getString(key, null);

        Map<String, Integer> map = new HashMap<String, Integer>();
        String mapKey = null;
        int value = 0;

        if (json != null) {
            try {
                JSONObject jObject = new JSONObject(json);
                Iterator<?> keys = jObject.keys();

                while (keys.hasNext()) {
                    mapKey = (String) keys.next();
                    value = jObject.getInt(mapKey);
                    map.put(mapKey, value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * Returns 1 when no map is stored. Otherwise it draws (int)(Math.random() * 10000) + 1, a
     * value from 1 to 10000, and returns it at the first stored value that differs, e.g. stored
     * {"a":5} and a draw of 42 give 42. After the scan or a parse error it returns the draw as
     * well.
     */
    public static int genUniquNumber(Context context, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String json = prefs.getString(key, null);

        int number = 1;
        if(json!=null) {
            for (int i = number; ; i++) {
                number = (int) (Math.random() * 10000) + 1;
                try {
                    JSONObject jObject = new JSONObject(json);
                    Iterator<?> keys = jObject.keys();

                    while (keys.hasNext()) {
                        String mapKey = (String) keys.next();
                        int value = jObject.getInt(mapKey);
                        if(value!=number){
                            return number;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return number;
            }
        }else{
            return number;
        }
    }
}
