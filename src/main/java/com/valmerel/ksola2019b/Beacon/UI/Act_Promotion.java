/*
 * Shows the user's promotion list fetched from a REST service and keeps only types "1" and "3".
 * Each tap opens a detail screen or a notice, depending on the BudUtil flags and whether the item
 * is already visited. A long press, or a tap on an unvisited item below API 20, posts a visit
 * without a beacon and records the row in clickPosition and isNoBeacons. Every reload runs
 * serverCall (on resume, on endEvent, after clearing history), which opens that pending row's
 * details before it rebuilds the adapter. Ten taps on the clear title post a history reset.
 */
package com.valmerel.ksola2019b.Beacon.UI;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.valmerel.ksola2019b.Beacon.PromotionVisitPost;
import com.valmerel.ksola2019b.Imp_API;
import com.valmerel.ksola2019b.R;
import com.valmerel.ksola2019b.util.BudUtil;

import java.util.ArrayList;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Act_Promotion extends AppCompatActivity implements EndEventServerData {
    // 프로모션이 열려있는지 ...
    public static Act_Promotion promotion;

    /**
     * onCreate resets both static flags to true and 0 every time the screen is created.
     */
    public static boolean isMain = true;
    public static int isWhere = 0;
    /**
     * Row index of the last item whose visit was posted without a beacon; serverCall reads it from
     * the current adapter to open that row's details.
     */
    private int clickPosition;
    private ListView listPromotion;
    private Context mContext;
    /**
     * Tap counter for the clear title; it starts at 1, so taps one to nine raise it to 10 and the
     * tenth tap clears the history and resets it.
     */
    private int cnt = 1;
    /**
     * True while a beacon-less visit is pending; it blocks normal taps on visited items from
     * opening details until the next successful serverCall clears it.
     */
    private boolean isNoBeacons = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_promotion);
        mContext = this;
        // Static handle to the live instance; onDestroy clears it only if it still points here, so
        // a newer instance is kept.
        promotion = this;
        isMain = true;
        isWhere = 0;
        assert getSupportActionBar() != null;
        getSupportActionBar().hide();
        // 프로모션 기록지우기 타이틀을 클릭 했을때.
        findViewById(R.id.tv_clear).setOnClickListener(view -> {
            // Worked case: after nine taps cnt is 10, so the tenth tap takes this branch, posts
            // the clear request and starts counting again at 1.
            if (cnt == 10) {// 10번 누르면 그냥 프로모션 리스트 전체삭제.

                cnt = 1;
                //방문이력 리스트 정보 삭제
                postVisitClear();
            } else {
                cnt++;
            }

        });

        // Below API 20 the screen only warns; the list still loads and later taps take the
        // beacon-less path.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            // beacon이 지원되지 않습니다.
            new AlertDialog.Builder(mContext).setMessage(
                    getString(R.string.beacons_error)
            ).setPositiveButton(
                    "Confirm",
                    (dialog, which) -> dialog.dismiss()
            ).show();
        }


        // 프로모션 메인 화면 리스트 세팅
        listPromotion = (ListView) findViewById(R.id.ListPromotion);
        // Nothing happens unless usePromotion is set; with useBeacon off every item opens
        // directly, otherwise visited items open and unvisited ones show an error or register a
        // visit by API level.
        listPromotion.setOnItemClickListener((parent, view, position, id) -> {
            PromotionServer item = (PromotionServer) parent.getAdapter().getItem(position);
            if (BudUtil.usePromotion) {
                if (BudUtil.useBeacon) {
                    if (item.visit) {
                        if (!isNoBeacons)
                            startActivity(new Intent(mContext, Act_PromotionDetails.class).putExtra("data", item));
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                            // 방문 기록이 없다면 팝업 메시지를 출력한다.
                            new AlertDialog.Builder(mContext).setMessage(
                                    getString(R.string.promotion_error)
                            ).setPositiveButton(
                                    "Confirm",
                                    (dialog, which) -> dialog.dismiss()
                            ).show();
                        } else {  // 비콘 작동 불가
                            // 클릭한 프로모션 아이디를 가져와서 방문정보에 등록 ...
                            clickPosition = position;
                            isNoBeacons = true;
                            // Passes this activity as the EndEventServerData listener; endEvent
                            // reloads the list, and that reload opens the details of
                            // clickPosition.
                            new PromotionVisitPost(this, mContext, item.promotionId).postVisit();
                        }
                    }
                } else {
                    startActivity(new Intent(mContext, Act_PromotionDetails.class).putExtra("data", item));
                }
            }
        });

        // 롱클릭 시 비콘 없이 방문정보를 등록한다.
        listPromotion.setOnItemLongClickListener((parent, view, position, id) -> {
            PromotionServer item = (PromotionServer) parent.getAdapter().getItem(position);
            // Registers a visit whatever the flags are; returning true consumes the press so no
            // regular item click follows it.
            new PromotionVisitPost(this, mContext, item.promotionId).postVisit();
            clickPosition = position;
            isNoBeacons = true;
            return true;
        });
    }

    /**
     * 프로모션 방문 이력 전체삭제
     *
     * @return void
     */
    private void postVisitClear() {
        // visit 방문이력 데이터
        RestAdapter mAdapter = new RestAdapter.Builder()
                .setEndpoint("http://promo-api.example:8002/")
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .build();

        // Sends the stored "UserInfo" value; each id in the reply is then used as a
        // shared-preference key to remove.
        mAdapter.create(Imp_API.class).postVisitClear(BudUtil.getShareValue(mContext, "UserInfo"), new retrofit.Callback<DAOPromotionClear>() {
            @Override
            public void success(DAOPromotionClear daoPromotionClear, Response response) {
                // An empty result removes nothing, but the toast and reload still run.
                if (!daoPromotionClear.result.isEmpty()) {
                    // 서버가 돌려준 아이디를 SharedPreferences 에서 지운다.
                    for (String id : daoPromotionClear.result) {
                        BudUtil.removeShareValue(mContext, id);
                    }
                }
                Toast.makeText(mContext, "This history has been deleted..", Toast.LENGTH_SHORT).show();
                // Reloads so the list shows the cleared visit state.
                serverCall();
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    public void back(View view) {
        finish();
    }

    public void info(View view) {
        new AlertDialog.Builder(mContext).setMessage(
                getString(R.string.msgNoBeacons)
        ).setPositiveButton(
                "확인",
                (dialog, which) -> dialog.dismiss()
        ).show();
    }


    @Override
    public void endEvent(PromotionServer mServer) {
        // The passed promotion is ignored; a full reload picks up the new visit and opens any
        // pending detail screen.
        serverCall();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the screen returns to the foreground, so visits recorded while it was
        // hidden appear.
        serverCall();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (promotion == this) promotion = null;
    }

    /**
     * USER_ID    : BudUtil.getShareValue(mContext, "USER_ID")
     * USERINFO   : BudUtil.getShareValue(mContext, "UserInfo")
     *
     * @return void
     */
    public void serverCall() {
        RestAdapter mAdapter = new RestAdapter.Builder()
                .setEndpoint("http://promo-api.example:8002/")
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .build();

        // Queries with both the stored "USER_ID" and "UserInfo" values.
        mAdapter.create(Imp_API.class).getPromotion(BudUtil.getShareValue(mContext, "USER_ID"),
                BudUtil.getShareValue(mContext, "UserInfo"),
                new retrofit.Callback<ArrayList<PromotionServer>>() {
                    @Override
                    public void success(ArrayList<PromotionServer> event_dao, Response response) {
                        if (event_dao != null) {

                            // The previous adapter is still installed here, so clickPosition
                            // indexes the same list the user pressed before it is replaced below.
                            if (isNoBeacons) {  // 비콘 없이 방문 등록한 항목의 상세 화면을 연다.
                                isNoBeacons = false;
                                Intent intent = new Intent(mContext, Act_PromotionDetails.class);
                                startActivity(intent.putExtra("data", (PromotionServer) listPromotion.getAdapter().getItem(clickPosition)));
                            }

                            //result 값
                            ArrayList<PromotionServer> promotionEvent_dao = new ArrayList<>();
                            try {
                                // 프로모션 타입별로 분류한다.
                                for (PromotionServer promotionServer : event_dao) {
                                    // Example: replies of types 1, 2, 3, 3, 4 leave three rows; an
                                    // exception inside the loop leaves the old adapter in place.
                                    if (promotionServer.promotionType.equals("1") || promotionServer.promotionType.equals("3")) {
                                        promotionEvent_dao.add(promotionServer);
                                    }
                                }
                                // 프로모션 데이터를 Adapter에 등록한다.
                                listPromotion.setAdapter(new Promotion_Adapter(mContext, R.layout.list_promotion, promotionEvent_dao));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {

                        try {
                            // OK dismisses and closes the screen; the catch covers showing a
                            // dialog after the activity's window is gone.
                            new AlertDialog.Builder(mContext)
                                    .setMessage(error.getMessage())
                                    .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                                        dialog.dismiss();
                                        finish();
                                    })
                                    .show();
                        } catch (WindowManager.BadTokenException | NullPointerException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

}
