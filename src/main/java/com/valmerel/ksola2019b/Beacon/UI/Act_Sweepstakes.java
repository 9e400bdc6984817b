/*
 * Shows one promotion's reward details, received as the parcelable "data" extra, and lets the user
 * claim the reward. onCreate loads the company logo and reward image with Picasso, fills the
 * texts, and toggles views from the reward and visit flags. Tapping the event button disables it
 * and calls serverCall, which sends the promotionId and the stored "UserInfo" value to
 * getPromotionReward. A response, or a JSON parse failure, shows the success text and sets
 * RESULT_OK; any other failure shows the raw error message and closes the activity without a
 * result.
 */
package com.valmerel.ksola2019b.Beacon.UI;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmerel.ksola2019b.Imp_API;
import com.valmerel.ksola2019b.R;
import com.valmerel.ksola2019b.util.BudUtil;
import com.squareup.picasso.Picasso;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Act_Sweepstakes extends AppCompatActivity {

    private Context mContext;
    private PromotionServer mPromotionDAO;
    /**
     * Kept as a field because the failure callback reveals it after a parse-failure claim.
     */
    private TextView tv_sweepstakes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_sweepstakes);

        assert getSupportActionBar() != null;
        getSupportActionBar().hide();
        mContext = this;

        ImageView iv_sweepstakes = (ImageView) findViewById(R.id.iv_sweepstakes);
        ImageView iv_photo = (ImageView) findViewById(R.id.iv_photo);
        ImageView iv_isPromotion = (ImageView) findViewById(R.id.iv_isPromotion);

        TextView tv_name = (TextView) findViewById(R.id.tv_name);
        TextView tv_done = (TextView) findViewById(R.id.tv_done);
        TextView tv_subTitle = (TextView) findViewById(R.id.tv_subTitle);
        TextView tv_desc1 = (TextView) findViewById(R.id.tv_desc1);
        tv_sweepstakes = (TextView) findViewById(R.id.tv_sweepstakes);

        Button bt_event = (Button) findViewById(R.id.bt_event);

        // The extra must be present, because the Picasso calls below dereference it outside any
        // try block.
        mPromotionDAO = getIntent().getParcelableExtra("data");

        Picasso.with(mContext).load("https://cdn.example/files/".concat(mPromotionDAO.companyLogo)).into(iv_photo);
        Picasso.with(mContext).load("https://cdn.example/files/".concat(mPromotionDAO.rewardInfo.contentUrl)).into(iv_sweepstakes);

        try {
            // Default state: the sweepstakes label and done text are hidden and the icon shows the
            // off state, until the flags below change it.
            tv_sweepstakes.setVisibility(View.GONE);
            tv_name.setText(mPromotionDAO.companyName);
            tv_subTitle.setText(mPromotionDAO.description);
            tv_done.setVisibility(View.GONE);
            tv_desc1.setText(mPromotionDAO.rewardInfo.name);
            iv_isPromotion.setImageResource(R.drawable.beacon_off);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        try {
            // With reward set, the claim button becomes INVISIBLE, keeping its layout space, and
            // the sweepstakes label replaces it.
            if (mPromotionDAO.reward) {
                tv_done.setVisibility(View.GONE);
                bt_event.setVisibility(View.INVISIBLE);
                iv_isPromotion.setVisibility(View.GONE);
                tv_sweepstakes.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Switches the icon to the on state even when reward has already hidden it.
        if (mPromotionDAO.visit) {
            assert iv_isPromotion != null;
            iv_isPromotion.setImageResource(R.drawable.beacon_on);
        }


        if (bt_event != null) {
            bt_event.setOnClickListener(view -> {
                // The button is disabled before the request so repeated taps cannot send duplicate
                // claims, and nothing turns it back on.
                bt_event.setEnabled(false);
                serverCall();
            });
        }


    }

    private void serverCall() {
        RestAdapter mAdapter = new RestAdapter.Builder().setEndpoint("https://api.example/").setLogLevel(RestAdapter.LogLevel.NONE).build();
        mAdapter.create(Imp_API.class).getPromotionReward(
                mPromotionDAO.promotionId,
                BudUtil.getShareValue(mContext, "UserInfo"),
                new Callback<PromotionRewardDao>() {
                    @Override
                    public void success(PromotionRewardDao event_dao, Response response) {
                        // The default message is the success text. Error codes "40", "50" and "60"
                        // each swap in their own message, and any other code keeps the default.
                        String msg = "경품수령 완료";
                        if (event_dao.result.error != null) {
                            switch (event_dao.result.error) {
                                case "40":
                                    msg = "수량이 부족합니다.";
                                    break;
                                case "50":
                                    msg = "이미 수령 하셨습니다.";
                                    break;
                                case "60":
                                    msg = "방문 이력이 없습니다.";
                                    break;
                            }
                        }
                        new AlertDialog.Builder(mContext).setMessage(msg).setPositiveButton("확인", (dialog, which) -> {
                            dialog.dismiss();

                            // RESULT_OK is set even when an error code changed the message, and
                            // the activity then closes.
                            setResult(Activity.RESULT_OK);
                            finish();
                        }).show();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        try {
                            // The whole message must match the pattern. A body that fails JSON
                            // parsing is treated as a completed claim: the success text is shown,
                            // RESULT_OK is set, the sweepstakes label is revealed, and the
                            // activity stays open.
                            if (error.getMessage() != null && error.getMessage().matches(".*JsonSyntaxException.*")) {
                                String msg = "경품수령 완료";
                                new AlertDialog.Builder(mContext).setMessage(msg).setPositiveButton("확인", (dialog, which) -> {
                                    dialog.dismiss();

                                    setResult(Activity.RESULT_OK);
                                    tv_sweepstakes.setVisibility(View.VISIBLE);
                                }).show();
                            } else {
                                new AlertDialog.Builder(mContext).setMessage(error.getMessage()).setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                                    dialog.dismiss();
                                    finish();
                                }).show();
                            }
                        } catch (WindowManager.BadTokenException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

    public void back(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the parcel from the intent only when the activity is really finishing.
        if (isFinishing()) getIntent().removeExtra("data");
    }
}
