/*
 * Lists promotions fetched on every resume, keeping only types "1" and "3", and opens details for
 * a visited row. Tapping an unvisited row shows an error on API 20 and above, or posts a visit
 * below it; a long press posts a visit on any API level. Before each post, clickPosition and
 * isNoBeacons are set so the next successful fetch opens that row's details. endEvent refetches
 * the list, and serverCall's failure dialog closes the activity.
 */
package com.valmerel.ksola2019b.Beacon.UI;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;

import com.valmerel.ksola2019b.Beacon.PromotionVisitPost;
import com.valmerel.ksola2019b.Imp_API;
import com.valmerel.ksola2019b.R;
import com.valmerel.ksola2019b.util.BudUtil;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Frag_PromotionMain extends Fragment implements EndEventServerData{


    /**
     * Holds the instance most recently created by newInstance; each call replaces it.
     */
    public static Frag_PromotionMain main;

    public static Frag_PromotionMain newInstance() {
        main = new Frag_PromotionMain();
        return main;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_promotionmain, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // listPromotion is assigned here and used later by serverCall's callback, so a fetch that
        // completes first would find it null.
        listPromotion = view.findViewById(R.id.ListPromotion);

        assert listPromotion != null;
        listPromotion.setOnItemClickListener((parent, itemView, position, id) -> {
            PromotionServer item = (PromotionServer) parent.getAdapter().getItem(position);
            if (item.visit) {
                // While a visit post is pending, taps on visited rows do nothing, so details are
                // not opened both here and after the refetch.
                if (!isNoBeacons) {
                    startActivity(new Intent(getContext(), Act_PromotionDetails.class).putExtra("data", item));
                }
            }
            else {
                // KITKAT_WATCH is API 20, so devices at that level or above only get the error
                // dialog, and only older ones post a visit.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                    new AlertDialog.Builder(getContext()).setMessage(getString(R.string.promotion_error))
                            .setPositiveButton("Confirm", (dialog, which) -> dialog.dismiss()).show();
                }
                else {
                    // Position and flag are set before posting, so the fetch that follows knows
                    // which row to open.
                    clickPosition = position;
                    isNoBeacons = true;
                    new PromotionVisitPost((Act_Promotion)getActivity(), getContext(), item.promotionId).postVisit();
                }
            }
        });

        listPromotion.setOnItemLongClickListener((parent, itemView, position, id) -> {
            PromotionServer item = (PromotionServer) parent.getAdapter().getItem(position);
            // Here the fragment itself is handed to PromotionVisitPost, while the tap path hands
            // it the activity.
            new PromotionVisitPost(this, getContext(), item.promotionId).postVisit();
            clickPosition = position;
            isNoBeacons = true;
            // Returning true consumes the long press, so no item click follows it.
            return true;
        });
    }

    private ListView listPromotion;
    private boolean isNoBeacons = false;
    /**
     * Row index into the adapter currently set; it is read by serverCall before that adapter is
     * replaced.
     */
    private int clickPosition;

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the list on every resume and marks this fragment as current with isWhere = 1.
        serverCall();
        Act_Promotion.isWhere = 1;
    }

    public void serverCall() {
        RestAdapter mAdapter = new RestAdapter.Builder().setEndpoint("http://api.stamptour.example:8002/").setLogLevel(RestAdapter.LogLevel.BASIC).build();
        mAdapter.create(Imp_API.class).getPromotion(BudUtil.getShareValue(getContext(), "USER_ID"),
                BudUtil.getShareValue(getContext(), "UserInfo"), new Callback<ArrayList<PromotionServer>>() {
                    @Override
                    public void success(ArrayList<PromotionServer> event_dao, Response response) {
                        if (event_dao != null) {
                            // Example: long-pressing row 2 sets clickPosition = 2; on the next
                            // successful fetch, row 2 of the old adapter opens, then the flag is
                            // cleared.
                            if (isNoBeacons) {
                                isNoBeacons = false;
                                Intent intent = new Intent(getContext(), Act_PromotionDetails.class);
                                startActivity(intent.putExtra("data", (PromotionServer) listPromotion.getAdapter().getItem(clickPosition)));
                            }

                            ArrayList<PromotionServer> promotionEvent_dao = new ArrayList<>();

                            try {
                                for (PromotionServer promotionServer : event_dao) {
                                    // A null promotionType throws here, is caught below, and
                                    // leaves the previous adapter in place; for types "1", "2" and
                                    // "3" the list shows two rows.
                                    if (promotionServer.promotionType.equals("1") || promotionServer.promotionType.equals("3"))
                                        promotionEvent_dao.add(promotionServer);
                                }
                                // A new adapter is built on each fetch, so rows always reflect the
                                // latest server list.
                                listPromotion.setAdapter(new Promotion_Adapter(getContext(), R.layout.list_promotion, promotionEvent_dao));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        try {
                            new AlertDialog.Builder(getContext()).setMessage(error.getMessage())
                                    .setPositiveButton(getString(R.string.ok), (dialog, which) -> {

                                        dialog.dismiss();
                                        // Confirming the error closes the whole activity, not only
                                        // this fragment.
                                        getActivity().finish();
                                    }).show();
                        }
                            catch (WindowManager.BadTokenException | NullPointerException e) {
                                e.printStackTrace();
                            }
                    }
                });
    }

    /**
     * Callback from EndEventServerData; it simply refetches, which also opens the pending details
     * when isNoBeacons is set.
     */
    @Override
    public void endEvent(PromotionServer mServer) {
        serverCall();
    }
}
