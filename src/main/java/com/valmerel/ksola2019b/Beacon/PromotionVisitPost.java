/*
 * Records a promotion visit on the server and then hands fresh promotion data back to the caller.
 * postVisit sends the promotion id, the stored user info and a fixed device label. On success it
 * fetches the promotion again and passes it to the EndEventServerData listener, so endEvent runs
 * only if both requests succeed.
 */
package com.valmerel.ksola2019b.Beacon;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.valmerel.ksola2019b.Beacon.UI.EndEventServerData;
import com.valmerel.ksola2019b.Beacon.UI.PromotionServer;
import com.valmerel.ksola2019b.Beacon.UI.PromotionVisitDAO;
import com.valmerel.ksola2019b.Imp_API;
import com.valmerel.ksola2019b.util.BudUtil;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PromotionVisitPost {

	private Context mContext;
	private String promotionId; 
	/**
	 * Receives the refreshed promotion; EventReceiver passes itself here.
	 */
	private EndEventServerData mEvent;
	
	public PromotionVisitPost(EndEventServerData mEvent, Context mContext, String promotionId){
		this.mContext = mContext;
		this.promotionId = promotionId;
		this.mEvent = mEvent;
	}
	
	public void postVisit(){
		
		String endpoint = "https://api-server.example/";
		RestAdapter mAdapter = new RestAdapter.Builder().setEndpoint(endpoint)
				.setLogLevel(RestAdapter.LogLevel.BASIC).build();
		
		Imp_API mApi = mAdapter.create(Imp_API.class);
		
		String android_id  = "Android";
		Log.d("PromotionVisitPost","android_id");
		Log.d("promotionId",promotionId);
		mApi.postPromotionVisit(promotionId, BudUtil.getShareValue(mContext, "UserInfo")
				, android_id, new Callback<PromotionVisitDAO>() {

					@Override
					public void failure(RetrofitError error) {
						// A failed visit post is only shown as a toast, so no follow-up fetch or
						// endEvent call happens.
						Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
					}

					@Override
					public void success(PromotionVisitDAO promotionServer, Response response) {
						getPromotionInfo();
					}
				});
	}

	private void getPromotionInfo(){
		String endpoint = "https://api-server.example/";
		RestAdapter mAdapter = new RestAdapter.Builder().setEndpoint(endpoint)
				.setLogLevel(RestAdapter.LogLevel.BASIC).build();
		
		Imp_API mApi = mAdapter.create(Imp_API.class);
		
		// A failure here is ignored, and the listener is not called.
		mApi.getPromotionId(promotionId, BudUtil.getShareValue(mContext, "UserInfo"), new Callback<PromotionServer>() {

			@Override
			public void failure(RetrofitError error) {

			}

			@Override
			public void success(PromotionServer promotionServer, Response response) {
				
				mEvent.endEvent(promotionServer);
				
			}
		});
		
		
	}
}
