/*
 * Shows one promotion in a pager. It takes the id from the "data" extra, or from the "id" string
 * extra when "data" is missing, and fetches the full record. The result is stored for
 * getPromotionData and used to build the pager's adapter.
 */
package com.valmerel.ksola2019b.Beacon.UI;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;

import com.valmerel.ksola2019b.Imp_API;
import com.valmerel.ksola2019b.R;
import com.valmerel.ksola2019b.util.BudUtil;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Act_PromotionDetails extends AppCompatActivity {
    private int isPosion = 0;
    PromotionServer mPromotionServer;
    ViewPager mViewPager;
    private String id;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_promotion_details);
        assert getSupportActionBar() != null;
        getSupportActionBar().hide();
        PromotionServer data = getIntent().getParcelableExtra("data");
        // A missing "data" extra throws on the field access and falls back to the "id" extra;
        // "data" with a null promotionId leaves id null, so nothing loads.
        try {
            if (data.promotionId != null) {
                this.id = data.promotionId;
            }
        } catch (NullPointerException e) {
            this.id = getIntent().getStringExtra("id");
        }

        mContext = this;
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        getPromotion();
    }

    public void back(View view) {
        finish();
    }

    public PromotionServer getPromotionData() {
        return mPromotionServer;
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    private void getPromotion() {
        RestAdapter mAdapter = new RestAdapter.Builder()
                .setEndpoint("https://promo-api.example/")
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .build();

        // Without an id no request is made and the pager stays empty.
        if (id != null) {
            mAdapter.create(Imp_API.class).getPromotionId(id, BudUtil.getShareValue(mContext, "UserInfo"), new Callback<PromotionServer>() {
                public void success(PromotionServer promotionServer, Response response) {
                    // A reply without companyName is treated as no promotion, and mPromotionServer
                    // stays null.
                    if (promotionServer.companyName != null) {

                        mPromotionServer = promotionServer;

                        mViewPager.setAdapter(new Adapter_PromotionPager(getSupportFragmentManager(), promotionServer));
                        // Setting the limit to the page count keeps every page alive, so swiping
                        // never recreates one.
                        mViewPager.setOffscreenPageLimit(mViewPager.getAdapter().getCount());

                        // Returning true for every event consumes all touches, so the user cannot
                        // swipe the pager.
                        mViewPager.setOnTouchListener((v, event) -> {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                case MotionEvent.ACTION_MOVE:
                                case MotionEvent.ACTION_CANCEL:
                                case MotionEvent.ACTION_UP:
                            }
                            return true;
                        });
                    }
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Extras are dropped only on a real finish, so a recreated instance after a configuration
        // change still finds them.
        if (isFinishing()) {
            getIntent().removeExtra("id");
            getIntent().removeExtra("data");
        }
    }

    public int getIsPosion() {
        return isPosion;
    }
}
