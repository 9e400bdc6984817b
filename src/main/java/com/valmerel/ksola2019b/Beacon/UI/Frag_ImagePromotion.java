/*
 * Displays one page of a promotion inside the ViewPager owned by Act_PromotionDetails: it loads
 * the company logo and the content image for its position with Picasso, and shows the name,
 * description, visit and reward markers. A single button changes its label and action with the
 * pager state and the reward fields. On the pager's last page it either requests the reward
 * through Retrofit in serverCall or opens Act_Sweepstakes. The button starts disabled and is
 * enabled by endEvent, called back from the custom scroll view, or by a fallback path. A page
 * listener added to the shared pager in onViewCreated shows a one-time no-rewards dialog and is
 * removed again in onDestroyView.
 */
package com.valmerel.ksola2019b.Beacon.UI;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * Implements EndEvent so the layout's CustomScrollView can call endEvent on this fragment once it
 * is registered with setInter.
 */
public class Frag_ImagePromotion extends Fragment implements EndEvent {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Read back from the arguments in onCreate; the view setup, click handler, page listener and
     * server callback all read this same instance.
     */
    PromotionServer mPromotionDAO;
    /**
     * Serves two purposes: it indexes content for the large image, and it is compared with the
     * pager's selected page so this fragment reacts only when its own page is selected.
     */
    int position;
    private int int_scrollViewPos;
    private int int_TextView_lines;
    Button bt_event;
    private ViewPager.OnPageChangeListener mPageListener;
    /**
     * Boxed flag set true in onCreate and cleared after the no-reward dialog first appears, so
     * that dialog shows at most once per fragment instance.
     */
    Boolean isFirst;
    boolean isReward;

    /**
     * Stores the promotion as a Parcelable and the page index in the argument bundle, which
     * Android keeps when it recreates the fragment; onCreate reads both values back.
     */
    public static Frag_ImagePromotion newInstance(PromotionServer mPromotionDAO, int position) {
        Frag_ImagePromotion fragment = new Frag_ImagePromotion();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, mPromotionDAO);
        args.putInt(ARG_PARAM2, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fields are assigned only when arguments exist, so a fragment built without
        // newInstance keeps null and zero defaults.
        if (getArguments() != null) {
            mPromotionDAO = getArguments().getParcelable(ARG_PARAM1);
            position = getArguments().getInt(ARG_PARAM2);
            isFirst = true;
            isReward = false;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_image_promotion, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        CustomScrollView scrollView = view.findViewById(R.id.scrollView);
        // Registers this fragment as the scroll view's EndEvent receiver; endEvent is what later
        // enables bt_event.
        scrollView.setInter(this);

        ImageView iv_photos, iv_photo, iv_isPromotion;
        TextView tv_name, tv_done;
        TextView tv_subTitle;

        iv_photos = view.findViewById(R.id.iv_photos);
        iv_photo = view.findViewById(R.id.iv_photo);
        iv_isPromotion = view.findViewById(R.id.iv_isPromotion);
        tv_name = view.findViewById(R.id.tv_name);
        tv_subTitle = view.findViewById(R.id.tv_subTitle);
        bt_event = view.findViewById(R.id.bt_event);

        tv_done = view.findViewById(R.id.tv_done);
        // Disabled until endEvent runs, or until the catch fallback below enables it.
        bt_event.setEnabled(false);

        tv_name.setText(mPromotionDAO.companyName);
        tv_subTitle.setText(mPromotionDAO.description);
        tv_done.setVisibility(View.INVISIBLE);
        // The logo URL is the fixed asset base with companyLogo appended to it.
        Picasso.with(getContext())
                .load("https://assets.example/promotion/".concat(mPromotionDAO.companyLogo))
                .into(iv_photo);

        // content.get(position) can throw on a short or missing list; the exception is logged and
        // the image stays empty.
        try {
            Log.e("Frag_ImagePromotion", mPromotionDAO.content.get(position).contentUrl);
            Picasso.with(getContext())
                    .load("https://assets.example/promotion/".concat(mPromotionDAO.content.get(position).contentUrl))
                    .into(iv_photos);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The default icon is beacon_off, swapped for beacon_on when visit is true; when reward is
        // true the icon is hidden and tv_done is shown instead.
        iv_isPromotion.setImageResource(R.drawable.beacon_off);

        try {
            if (mPromotionDAO.reward) {
                tv_done.setVisibility(View.VISIBLE);
                iv_isPromotion.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mPromotionDAO.visit) iv_isPromotion.setImageResource(R.drawable.beacon_on);

        // The label follows the pager's current item, not this fragment's position. With 3 pages
        // and item 0, 3 > 1 gives "Next Page". At item 2, 3 > 3 fails, so rewardButton "false"
        // gives "Employees OK". Otherwise a null rewardInfo hides the button, and a non-null one
        // keeps the layout's label.
        try {
            ViewPager viewPager = ((Act_PromotionDetails) getActivity()).getViewPager();
            if (viewPager.getAdapter().getCount() > viewPager.getCurrentItem() + 1) {
                bt_event.setText("Next Page");
            } else if (mPromotionDAO.rewardButton.equals("false")) {
                bt_event.setText("Employees OK");
            } else if (mPromotionDAO.rewardInfo == null) {
                bt_event.setEnabled(false);
                bt_event.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            // Reached when the cast, the adapter or rewardButton fails; a non-null rewardInfo then
            // makes the button visible and enabled without waiting for endEvent.
            try {
                if (mPromotionDAO.rewardInfo != null) {
                    bt_event.setVisibility(View.VISIBLE);
                    bt_event.setEnabled(true);
                }
            } catch (NullPointerException ne) {

                bt_event.setText("Employees OK");
            }
        }

        // Repeats the page test at click time. Before the last page it advances one page. On the
        // last page with rewardInfo set, rewardButton "false" claims the reward on the server; any
        // other value opens Act_Sweepstakes with the promotion and closes this activity. With
        // rewardInfo null, a click on the last page does nothing.
        bt_event.setOnClickListener(v -> {
            ViewPager viewPager = ((Act_PromotionDetails) getActivity()).getViewPager();
            if (viewPager.getAdapter().getCount() > viewPager.getCurrentItem() + 1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            } else if (mPromotionDAO.rewardInfo != null) {
                if (mPromotionDAO.rewardButton.equals("false")) {
                    serverCall();
                } else {
                    startActivity(new Intent(getContext(), Act_Sweepstakes.class)
                            .putExtra("data", mPromotionDAO));
                    getActivity().finish();
                }
            }
        });

        ((Act_PromotionDetails) getActivity()).getViewPager().addOnPageChangeListener(mPageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            // Every fragment in the pager registers its own listener, so each one receives every
            // selection. The check pos == position limits the dialog to the selected page. A null
            // field such as rewardNumber throws a NullPointerException, which leaves the button
            // disabled.
            @Override
            public void onPageSelected(int pos) {
                try {
                    if (mPromotionDAO.rewardInfo != null) {
                        bt_event.setVisibility(View.VISIBLE);
                        // Warn once when this page is shown and no rewards are left
                        if (mPromotionDAO.rewardNumber.equals("0") &&
                                pos == position && isFirst) {
                            isReward = true;
                            new AlertDialog.Builder(getContext())
                                    .setMessage(getString(R.string.msgNoRewardInfo))
                                    .setPositiveButton("Confirm", (dialog, which) -> {
                                        dialog.dismiss();
                                    }).show();
                            isFirst = false;
                        }
                    }
                } catch (
                        NullPointerException e) {
                    bt_event.setEnabled(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Builds a new RestAdapter on each call and sends the promotion id together with the stored
     * "UserInfo" share value. The callbacks show the result and close the activity.
     */
    private void serverCall() {
        RestAdapter mAdapter = new RestAdapter
                .Builder()
                .setEndpoint("https://api.example/")
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .build();

        mAdapter.create(Imp_API.class)
                .getPromotionReward(
                        mPromotionDAO.promotionId,
                        BudUtil.getShareValue(getContext(), "UserInfo"),
                        new Callback<PromotionRewardDao>() {
                            @Override
                            public void success(PromotionRewardDao event_dao, Response response) {
                                // The callback can arrive after the fragment has been detached;
                                // without this guard getContext and getActivity would be null.
                                if (!isAdded()) return;
                                String msg = "Prizes received complete";

                                if (event_dao.result.error != null) {
                                    switch (event_dao.result.error) {
                                        case "40":
                                            msg = "Insufficient quantity.";
                                            break;
                                        case "50":
                                            msg = "I have already received.";
                                            break;
                                        case "60":
                                            msg = "No visit history.";
                                            break;
                                    }
                                }
                                new AlertDialog.Builder(getContext())
                                        .setMessage(msg)
                                        .setPositiveButton("Confirm", (dialog, which) -> {
                                            dialog.dismiss();
                                            getActivity().setResult(Activity.RESULT_OK);
                                            getActivity().finish();
                                        })
                                        .show();
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                if (!isAdded()) return;
                                // show() throws BadTokenException when the activity's window is
                                // gone; that exception is caught and logged.
                                try {
                                    // An unparseable response body is treated as a successful reward
                                    if (error.getMessage() != null && error.getMessage().matches(".*JsonSyntaxException.*")) {
                                        String msg = "Prizes received complete";
                                        new AlertDialog.Builder(getContext())
                                                .setMessage(msg)
                                                .setPositiveButton("Confirm", (dialog, which) -> {
                                                    dialog.dismiss();
                                                    // Unlike the success path, this confirm sets
                                                    // RESULT_OK but does not finish the activity.
                                                    getActivity().setResult(Activity.RESULT_OK);
                                                })
                                                .show();
                                    } else {
                                        // Any other failure shows the raw Retrofit message, and
                                        // the confirm finishes the activity without setting a
                                        // result.
                                        new AlertDialog.Builder(getContext())
                                                .setMessage(error.getMessage())
                                                .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                                                    dialog.dismiss();
                                                    getActivity().finish();
                                                })
                                                .show();
                                    }
                                } catch (
                                        WindowManager.BadTokenException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                );
    }

    /**
     * The pager outlives this view, and onViewCreated adds a new listener each time it runs.
     * Removing the listener here stops stale listeners from piling up and from touching the old
     * bt_event.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((Act_PromotionDetails) getActivity()).getViewPager().removeOnPageChangeListener(mPageListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only when the fragment is actually being removed is the promotion dropped from its
        // arguments; position is kept.
        if (getArguments() != null && isRemoving()) getArguments().remove(ARG_PARAM1);
    }

    /**
     * Called back by the CustomScrollView registered in onViewCreated; it relies on bt_event
     * having been assigned there.
     */
    @Override
    public void endEvent() {
        bt_event.setEnabled(true);
    }
}
