/*
 * Shows a stamp-tour progress screen and lets the user submit a registration code once all stamps
 * are collected. Each resume first asks the server for an already stored registration code; if one
 * exists, the completion panel is shown locked with that code. Otherwise, or when that lookup
 * fails, serverCall loads the promotion list and marks each visited stamp among four hard-coded
 * promotion ids. When four are marked, the confirm button posts the typed code through
 * postAppTour. The root view saved in onViewCreated is shared by every network callback.
 */
package com.valmerel.ksola2019b.Beacon.UI;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.valmerel.ksola2019b.Imp_API;
import com.valmerel.ksola2019b.R;
import com.valmerel.ksola2019b.util.BudUtil;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Frag_PromotionAppTour extends Fragment {

    /**
     * Holds the instance most recently created by newInstance; each call replaces it and nothing
     * here clears it.
     */
    public static Frag_PromotionAppTour promotionAppTour;
    /**
     * Root view kept for the asynchronous callbacks, which look up child views through it and
     * assume onViewCreated has already run.
     */
    View view;
    private boolean isNoBeacons = false;

    public static Frag_PromotionAppTour newInstance() {
        promotionAppTour = new Frag_PromotionAppTour();
        return promotionAppTour;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_app_tour, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Saved so the Retrofit callbacks, which run after this method returns, can still reach
        // the layout.
        this.view = view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // getAppTour starts the request chain; serverCall only follows from its callbacks, when no
        // stored code was returned.
        getAppTour();
        // Sets Act_Promotion.isWhere to 2, while Frag_PromotionMain sets it to 1, so the field
        // reflects whichever fragment resumed last.
        Act_Promotion.isWhere = 2;
    }

    /**
     * Fetches the promotion list for the user id and user info read from shared values, then
     * updates stamp images and the completion panel.
     */
    public void serverCall() {
        RestAdapter mAdapter = new RestAdapter.Builder().setEndpoint("http://api.stamptour.example:8002/").setLogLevel(RestAdapter.LogLevel.BASIC).build();
        mAdapter.create(Imp_API.class).getPromotion(BudUtil.getShareValue(getContext(), "USER_ID"),
                BudUtil.getShareValue(getContext(), "UserInfo"), new Callback<ArrayList<PromotionServer>>() {
                    @Override
                    public void success(ArrayList<PromotionServer> event_dao, Response response) {
                        if (event_dao != null) {
                            // cnt counts matching visited entries, not distinct ids, so any four
                            // matches in the list reach the threshold below.
                            int cnt = 0;
                            for (PromotionServer ps : event_dao) {
                                // Only visited entries change a background; unvisited stamps keep
                                // the layout's default image.
                                if (ps.visit == true) {
                                    String promotionId = ps.promotionId;
                                    // promotionId is dereferenced directly, so a visited entry
                                    // with a null id would throw inside this callback.
                                    if (promotionId.equals("donga")) {
                                        view.findViewById(R.id.iv_donga).setBackgroundResource(R.drawable.stamp_tour_background_03_b);
                                        cnt++;
                                    } else if (promotionId.equals("daewoong")) {
                                        view.findViewById(R.id.iv_daewoong).setBackgroundResource(R.drawable.stamp_tour_background_16_b);
                                        cnt++;
                                    } else if (promotionId.equals("ildong")) {
                                        view.findViewById(R.id.iv_ildong).setBackgroundResource(R.drawable.stamp_tour_background_26_b);
                                        cnt++;
                                    } else if (promotionId.equals("takeda")) {
                                        view.findViewById(R.id.iv_takeda).setBackgroundResource(R.drawable.stamp_tour_background_13_b);
                                        cnt++;
                                    }
                                }
                            }

                            // every stamp collected: show the completion panel
                            if (cnt >= 4) {
                                view.findViewById(R.id.rl_complete).setVisibility(View.VISIBLE);
                                try {
                                    // Inside try/catch, so any exception while reading the stored
                                    // flag just leaves the default button image.
                                    if (BudUtil.getShareValue(getContext(), "FINISH_STAMP_TOUR").equals("TRUE")) {
                                        ((ImageView)view.findViewById(R.id.iv_confirmed)).setImageResource(R.mipmap.stamp_tour_fin_button_1);
                                    }
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The button is not disabled after a submit, so each tap with
                                // non-empty text stores the flag again and sends another post.
                                view.findViewById(R.id.iv_confirmed).setOnClickListener(v -> {
                                    String text = ((EditText)view.findViewById(R.id.et_input)).getText().toString();
                                    // An empty field only shows a prompt; nothing is stored or
                                    // sent.
                                    if (text.length() == 0) {
                                        new AlertDialog.Builder(getContext()).setMessage(getString(R.string.registrationNo))
                                                .setPositiveButton("Confirm", (dialog, which) -> dialog.dismiss()).show();
                                    }
                                    else {
                                        try {
                                            ((ImageView) v).setImageResource(R.mipmap.stamp_tour_fin_button_1);
                                            // The flag is written before the post result is known,
                                            // so it stays "TRUE" even if postAppTour fails.
                                            BudUtil.setShareValue(getContext(), "FINISH_STAMP_TOUR", "TRUE");
                                        }
                                        catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        postAppTour(text);
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Exceptions from building or showing the dialog, for example once the
                        // fragment has no context, are printed and dropped.
                        try {
                            new AlertDialog.Builder(getContext()).setMessage(error.getMessage())
                                    .setPositiveButton(getString(R.string.ok), (dialog, which) -> dialog.dismiss()).show();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Posts the user id, user info, the platform string "Android" and the typed code, then reports
     * the outcome in a dialog.
     */
    final void postAppTour(String registrationCode) {
        RestAdapter mAdapter = new RestAdapter.Builder().setEndpoint("http://api.stamptour.example:8002/").setLogLevel(RestAdapter.LogLevel.BASIC).build();
        mAdapter.create(Imp_API.class).postAppTour(BudUtil.getShareValue(getContext(), "USER_ID"),
                BudUtil.getShareValue(getContext(), "UserInfo"), "Android", registrationCode, new Callback<DAOAppTour>() {
                    @Override
                    public void success(DAOAppTour event_dao, Response response) {
                        // The reply can arrive after the fragment is detached, when getContext and
                        // getString would fail, so it is ignored then.
                        if (!isAdded()) return;
                        // A null body shows nothing, so the user gets no confirmation in that
                        // case.
                        if (event_dao != null) {
                            new AlertDialog.Builder(getContext()).setMessage(getString(R.string.beacons_ok))
                                    .setPositiveButton("Confirm", (dialog, which) -> dialog.dismiss()).show();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (!isAdded()) return;
                        // Only BadTokenException is caught, which covers showing a dialog on a
                        // window that is already gone.
                        try {
                            new AlertDialog.Builder(getContext()).setMessage(error.getMessage())
                                    .setPositiveButton(getString(R.string.ok), (dialog, which) -> dialog.dismiss()).show();
                        }
                        catch (WindowManager.BadTokenException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Asks the server whether a registration code is already stored for this user before any
     * stamps are drawn.
     */
    private void getAppTour() {
        RestAdapter mAdapter = new RestAdapter.Builder().setEndpoint("http://api.stamptour.example:8002/").setLogLevel(RestAdapter.LogLevel.BASIC).build();
        mAdapter.create(Imp_API.class).getAppTour(BudUtil.getShareValue(getContext(), "USER_ID"),
                BudUtil.getShareValue(getContext(), "UserInfo"), new Callback<DAOAppTour>() {
                    @Override
                    public void success(DAOAppTour event_dao, Response response) {
                        // A stored code means the tour was already completed and submitted, so the
                        // panel is shown filled in instead of loading stamps.
                        if (event_dao != null && event_dao.registrationCode != null) {
                                view.findViewById(R.id.rl_complete).setVisibility(View.VISIBLE);
                                ((ImageView)view.findViewById(R.id.iv_confirmed)).setImageResource(R.mipmap.stamp_tour_fin_button_1);
                                // Disabling both the button and the field keeps the stored code
                                // from being edited or posted again.
                                view.findViewById(R.id.iv_confirmed).setEnabled(false);
                                EditText et_input = view.findViewById(R.id.et_input);
                                et_input.setText(event_dao.registrationCode);
                                et_input.setEnabled(false);
                        } else {
                            // No body or no code: fall back to drawing the stamps from the
                            // promotion list.
                            serverCall();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {

                        try {
                            // A failed lookup also falls back to serverCall, so the stamps still
                            // appear and no error is shown for this request.
                            serverCall();
                        }
                            catch (WindowManager.BadTokenException e) {
                                e.printStackTrace();
                            }
                    }
                });
    }
}
