/*
 * Splash screen that waits for a Firebase messaging token, stores it in shared values, asks for
 * external-storage write permission on Android M and later, then calls a REST endpoint and on
 * success moves to Act_Home. The token comes either straight from FirebaseInstanceId in onCreate
 * or, when that returns null, from the local "tokenReceiver" broadcast sent by
 * FcmInstanceIDListenerService. Both paths end in doRequestPermission. checkPermissions then
 * reaches goActivity whichever permission branch is taken, either directly or through
 * onRequestPermissionsResult. On Android O and later it also creates the "ksola2019b" notification
 * channel that AlarmReceive posts to.
 */
package com.valmerel.ksola2019b;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.valmerel.ksola2019b.Beacon.AppService;
import com.valmerel.ksola2019b.GCM.Event_DAO;
import com.valmerel.ksola2019b.util.BudUtil;

import io.fabric.sdk.android.Fabric;

import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class Act_Splash extends Activity {
	/**
	 * Holds this activity so the Retrofit callback and the Rx lambdas can use it as a Context.
	 */
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fabric.with(this, new Crashlytics());
		setContentView(R.layout.act_splash);

		mContext = this;

		// May be null on first launch before a token has been generated; in that case the receiver
		// waits for it instead of the flow going on here.
		String token = FirebaseInstanceId.getInstance().getToken();

		if(token == null) {
			LocalBroadcastManager.getInstance(this).registerReceiver(tokenReceiver, new IntentFilter("tokenReceiver"));
		} else {
			Log.d("TOKEN",token);
			BudUtil.setShareValue(mContext, "USER_GCM", token);
			doRequestPermission();
		}

		// Notification channels exist only from Android O; the channel id must match the one
		// AlarmReceive passes to its builder.
		if (android.os.Build.VERSION.SDK_INT >=Build.VERSION_CODES.O){
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			NotificationChannel mChannel = new NotificationChannel("ksola2019b", "알림",NotificationManager.IMPORTANCE_DEFAULT);
			mChannel.setDescription("서비스로 부터 알림을 받습니다.");
			mChannel.enableLights(true);
			mChannel.setLightColor(Color.GREEN);
			mChannel.enableVibration(true);
			mChannel.setVibrationPattern(new long[]{100, 200, 100, 200});
			mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
			notificationManager.createNotificationChannel(mChannel);

		}

	}


	@SuppressLint("HardwareIds")
	private void doRequestPermission() {
		// Copies the stored token under a second key, "UserInfo", before the permission step.
		BudUtil.setShareValue(mContext, "UserInfo", BudUtil.getShareValue(mContext, "USER_GCM"));
		checkPermissions();
	}


	private void goActivity() {

		// Built on each call; getEventId is asynchronous, so the flow continues only in success or
		// failure below.
		RestAdapter mAdapter = new RestAdapter.Builder()
				.setEndpoint("http://api.example:8002/")
				.setLogLevel(RestAdapter.LogLevel.BASIC)
				.build();

		Imp_API mApi = mAdapter.create(Imp_API.class);
		mApi.getEventId("ksola2019b", new Callback<Event_DAO>() {
			@Override
			public void success(Event_DAO event_dao, Response response) {
				// The response body is not read; any success stores the fixed user id and
				// continues.
				BudUtil.setShareValue(mContext, "USER_ID", "ksola2019b");
				// Waits one second, then switches back to the main thread before starting the
				// service or activity, because delay emits on a background scheduler.
				Observable.just(1).delay(1, TimeUnit.SECONDS)
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe((v)-> {
							// The beacon service starts only when BudUtil.useBeacon is set, the
							// device runs Android 4.4W or later, and the service is not already
							// running.
							if (BudUtil.useBeacon && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
								if(!BudUtil.getInstance().isServiceRunning(mContext, "com.valmerel.ksola2019b.Beacon.AppService")){
									startService(new Intent(Act_Splash.this, AppService.class));
								}
							}
							try{
								// Forwards the launch extras to Act_Home, with noti defaulting to
								// false and id possibly null.
								boolean noti = getIntent().getBooleanExtra("noti", false);
								String id = getIntent().getStringExtra("id");
								startActivity(new Intent(mContext, Act_Home.class).putExtra("noti", noti).putExtra("id", id));
							}catch (NullPointerException e){
								startActivity(new Intent(mContext, Act_Home.class));
							}
							// Finishing removes the splash from the back stack; onDestroy then
							// clears the forwarded extras.
							finish();
						});
			}

			@Override
			public void failure(RetrofitError error) {
				try {
					// Shows the Retrofit error text, and OK closes the splash; BadTokenException
					// is caught because the activity window may already be gone when the callback
					// arrives.
					new AlertDialog.Builder(mContext)
							.setMessage(error.getMessage())
							.setPositiveButton(getString(R.string.ok), (dialog,id)->{
								dialog.dismiss();
								finish();
							})
							.show();
				}catch (WindowManager.BadTokenException e){
					e.printStackTrace();
				}
			}
		});
	}

	private void checkPermissions(){
		if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.M){
			// Below M the permission is granted at install, so the flow goes straight on.
			int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (result != PackageManager.PERMISSION_GRANTED) {
				// When the user has refused before, only a toast is shown and the app continues
				// without asking again.
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					Toast.makeText(mContext, R.string.permission_storage, Toast.LENGTH_LONG).show();
					goActivity();
				} else {
					// Request code 1 is the one onRequestPermissionsResult matches; the flow
					// resumes there.
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
				}
			} else {
				goActivity();
			}
		}else{
			goActivity();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(tokenReceiver);
		// Extras are cleared only when the activity is really finishing, not when it is destroyed
		// to be recreated.
		if (isFinishing()) try{
			getIntent().removeExtra("noti");
			getIntent().removeExtra("id");
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Receives the "tokenReceiver" broadcast when the token was not ready in onCreate; a broadcast
	 * without a "token" extra is ignored.
	 */
	BroadcastReceiver tokenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String token = intent.getStringExtra("token");
			if(token != null) {
				// After a one-second delay, the work goes on on the main thread.
				Observable.just(1).delay(1, TimeUnit.SECONDS)
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(i-> {
							BudUtil.setShareValue(mContext, "USER_GCM", token);
							Log.e("Act_Splash", token);
							doRequestPermission();
						});
			}
		}
	};

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			case 1: {
				// Granted or not, the flow goes on to goActivity; a denial only adds the toast.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				} else {
					Toast.makeText(mContext, R.string.permission_storage, Toast.LENGTH_LONG).show();
				}
				goActivity();
				break;
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
