/*
 * Turns a stored beacon event into a promotion notification or pop-up. onReceive takes the first
 * event from GimbalDAO and asks the server for the promotion whose id is that event's title. If
 * the server reports no earlier visit, the id is saved locally and PromotionVisitPost records the
 * visit. PromotionVisitPost then calls endEvent with refreshed promotion data, and endEvent calls
 * sendNotification. The context and event saved as fields in onReceive are read later by these
 * asynchronous callbacks.
 */
package com.valmerel.ksola2019b.Beacon;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.valmerel.ksola2019b.Act_Splash;
import com.valmerel.ksola2019b.Beacon.UI.Act_PromotinPopUp;
import com.valmerel.ksola2019b.Beacon.UI.Act_Promotion;
import com.valmerel.ksola2019b.Beacon.UI.Act_PromotionDetails;
import com.valmerel.ksola2019b.Beacon.UI.EndEventServerData;
import com.valmerel.ksola2019b.Beacon.UI.PromotionServer;
import com.valmerel.ksola2019b.Imp_API;
import com.valmerel.ksola2019b.R;
import com.valmerel.ksola2019b.util.BudUtil;

import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EventReceiver extends BroadcastReceiver implements EndEventServerData {

	/**
	 * Shared by every receiver instance. It is used both as the notification id and as the
	 * PendingIntent request code, and it is incremented after each post, so a new notification
	 * neither replaces an earlier one nor reuses its pending intent.
	 */
	private static int notification_id = 1;
	/**
	 * Set in onReceive and read in sendNotification to choose between a notification and the
	 * pop-up.
	 */
	private GimbalEvent gimbalEvent;
	private Context context;
	@Override
	public void onReceive(Context context, Intent intent) {
		 List<GimbalEvent> mEvents = GimbalDAO.getEvents(context);
		// Saved before the network call because the success callback and endEvent run later and
		// read this field rather than the parameter.
		this.context = context;
				Log.e("EventReceiver","EventReceiver");
				try {
					// With an empty list, gimbalEvent is not assigned here; if it is still null,
					// getTitle throws and the catch below swallows it, so no lookup starts.
					if(mEvents.size() > 0 && mEvents.get(0) != null){
						gimbalEvent = mEvents.get(0);
					}
					// The event title is passed as the promotion id.
					getPromotionInfo(context, gimbalEvent.getTitle());
				} catch (Exception e) {
					e.printStackTrace();
				}

	}

	/**
	 * Sends a promotion either to a notification or, when the app is in the foreground, to
	 * Act_PromotinPopUp. The target screen depends on whether an app screen is already open. Only
	 * types "1" and "3" get a screen target; any other type gets an empty intent.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void sendNotification(Context mContext, String sid ,String mTitle, String name ,
								  String promotionType) {
		int color = 0xd4db67;

		NotificationManager mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent = null;
		Boolean isOpen = false;
		/*================  프로미션 상세가  열려있는지 확인 ===============*/
		ActivityManager activity_manager = (ActivityManager) mContext.
				getSystemService(Context.ACTIVITY_SERVICE);
		// Only the five most recent tasks are checked. isOpen becomes true if one has
		// Act_Promotion on top with Act_Promotion.promotion loaded, or if any other activity of
		// this package is on top, which ends the scan.
		List<ActivityManager.RunningTaskInfo> task_info = activity_manager.getRunningTasks(5);
		for (ActivityManager.RunningTaskInfo runningTaskInfo : task_info) {
			if(runningTaskInfo.topActivity.getClassName().equals("com.valmerel.ksola2019b.Beacon.UI.Act_Promotion")){
				if(Act_Promotion.promotion != null){
					isOpen = true;
				}
				continue;
			}else if(runningTaskInfo.topActivity.getPackageName().equals("com.valmerel.ksola2019b")){
				isOpen = true;
				break;
			}
		}

		try {
			// With the app open, the detail screen is opened directly; otherwise Act_Splash starts
			// with the noti flag and the id. A null promotionType throws here and falls back to an
			// empty intent.
			if(promotionType.equals("1") || promotionType.equals("3")){
				if(isOpen){
					intent = new Intent(mContext, Act_PromotionDetails.class);
					intent.putExtra("id", sid);
				}else{
					intent = new Intent(mContext, Act_Splash.class);
					intent.putExtra("noti", true);
					intent.putExtra("id", sid);
				}
			}else{
				intent = new Intent();
			}
		} catch (Exception e) {
			intent = new Intent();
		}

		Boolean showNoti = false;

		try {

			/*================  백그라운드 이면 통지 표시 ===============*/
			if(gimbalEvent.isBackground() ){
				showNoti = true;
			} else {
				if(promotionType.equals("1") || promotionType.equals("3")){
					// If the pop-up is already on top of one of the five newest tasks, a
					// notification is posted instead of starting a second pop-up.
					List<ActivityManager.RunningTaskInfo> task_info2 = activity_manager.getRunningTasks(5);
					for (ActivityManager.RunningTaskInfo runningTaskInfo : task_info2) {
						if(runningTaskInfo.topActivity.getClassName().equals("com.valmerel.ksola2019b.Beacon.UI.Act_PromotinPopUp")){
							showNoti = true;
						}
					}
					if(!showNoti){
						// FLAG_ACTIVITY_NEW_TASK is needed because a receiver context has no
						// activity task to start into.
						context.startActivity(new Intent(context,Act_PromotinPopUp.class)
								.putExtra("where",isOpen)
								.putExtra("id",sid)
								.putExtra("title",mTitle)
								.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					}
				}
			}

			if(showNoti){

				// CLEAR_TOP removes activities above an existing instance of the target when the
				// notification is tapped.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

				Bundle bundle = new Bundle();
				bundle.putString("id", sid);
				intent.putExtras(bundle);

				PendingIntent contentIntent = PendingIntent.getActivity(mContext, notification_id,
						intent, PendingIntent.FLAG_UPDATE_CURRENT);

				// From API 22 the platform builder is used and the method returns after posting;
				// older releases fall through to the NotificationCompat path below.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1){

					Notification.Builder builder = new Notification.Builder(mContext);

					if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						builder.setColor(color);
					}
					builder.setSmallIcon(R.mipmap.ic_launcher);
					builder.setTicker(mTitle);
					builder.setWhen(System.currentTimeMillis());
					builder.setContentTitle(mTitle);

					// Type "2" gets a fixed tour message; every other type thanks the visitor by
					// title.
					if(promotionType.equals("2")){
							builder.setContentText("The ICDM App. Tour Activated.");
					}else{
							builder.setContentText("[" + mTitle + "]" + " Thank you for visiting!");
					}
					builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
					builder.setContentIntent(contentIntent);
					builder.setAutoCancel(true);
					builder.setVisibility(Notification.VISIBILITY_PUBLIC);
					builder.setPriority(Notification.PRIORITY_MAX);
					Notification promotion_noti = builder.build();
					mNotificationManager.notify(notification_id, promotion_noti);
					notification_id++;
					return;
				}

				NotificationCompat.Builder mBuilder;
				// This pre-22 path adds a big-text style and a vibration pattern: no delay, 2000
				// ms on, 2000 ms off.
				mBuilder = new NotificationCompat.Builder(mContext)
						.setSmallIcon(R.mipmap.ic_launcher)
							.setContentTitle(mTitle)
							.setStyle(new NotificationCompat.BigTextStyle()
									.bigText(mTitle))
							.setAutoCancel(true)
							.setPriority(Notification.PRIORITY_HIGH)
							.setVisibility(Notification.VISIBILITY_PUBLIC)
							.setWhen(System.currentTimeMillis())
							.setDefaults(Notification.DEFAULT_SOUND|Notification.DEFAULT_LIGHTS)
							.setVibrate(new long[]{0, 2000, 2000});

					if(promotionType.equals("2")){
						mBuilder.setContentText("The ICDM App. Tour Activated.");
					}else{
						mBuilder.setContentText("[" + mTitle + "]" + " Thank you for visiting!");
					}
					mBuilder.setContentIntent(contentIntent);
					mNotificationManager.notify(notification_id, mBuilder.build());
					notification_id++;

				}

			}catch(NullPointerException e){
				// Only NullPointerException is caught here, for example from a null gimbalEvent or
				// promotionType; other exceptions reach the caller.
				e.printStackTrace();
			}
	}

	/**
	 * Called by PromotionVisitPost after a visit is recorded. companyName becomes the notification
	 * title and description is passed as name.
	 */
	@Override
	public void endEvent(PromotionServer mServer) {

		sendNotification(context,mServer.promotionId
				,mServer.companyName
				,mServer.description
				,mServer.promotionType);
	}

	/**
	 * Looks up the promotion using the stored user info, and ignores a failed request. Only when
	 * the server says the user has not visited yet is the id saved under its own key and a visit
	 * posted, so a promotion already visited produces no notification.
	 */
	private void getPromotionInfo(Context mContext, String promotionId){
		String endpoint = "https://api-server.example/";
		RestAdapter mAdapter = new RestAdapter.Builder().setEndpoint(endpoint)
				.setLogLevel(RestAdapter.LogLevel.NONE).build();

		Imp_API mApi = mAdapter.create(Imp_API.class);

		mApi.getPromotionId(promotionId, BudUtil.getShareValue(mContext, "UserInfo"), new Callback<PromotionServer>() {

			@Override
			public void failure(RetrofitError error) {

			}

			@Override
			public void success(PromotionServer promotionServer, Response response) {
				Log.e("EventReceiver","promotionServer.visit:" + promotionServer.visit);
				Log.e("EventReceiver","promotionServer.promotionId:" + promotionServer.promotionId);
				if(!promotionServer.visit){
					BudUtil.setShareValue(context,promotionServer.promotionId,promotionServer.promotionId);
					new PromotionVisitPost(EventReceiver.this, context, promotionServer.promotionId)
							.postVisit();
				}
			}
		});
	}
}
