/*
 * Shows one page of a promotion inside the ViewPager of Act_PromotionDetails. onCreate reads the
 * promotion and page index from the arguments, and onViewCreated fills the texts, logo and visit
 * icon, plays the page's video and sets up the event button. The button starts disabled and a
 * 15-second timer enables it once the video is prepared. A click moves the pager on; on the last
 * page it either calls the reward API through serverCall or opens Act_Sweepstakes. onDestroyView
 * removes the page-change listener added to the shared pager and cancels the timer, and onAttach
 * rebuilds missing arguments from the activity's promotion data.
 */
package com.valmerel.ksola2019b.Beacon.UI;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.valmerel.ksola2019b.Imp_API;
import com.valmerel.ksola2019b.R;
import com.valmerel.ksola2019b.util.BudUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Frag_VideoPromotion extends Fragment {
    private VideoView vv_video;
    private VideoEnabledWebView wv;
    /**
     * Enables bt_event 15 s after playback starts; kept as a field so onDestroyView can cancel it
     * before onFinish touches a view that is gone.
     */
    private CountDownTimer mDownTimer;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    Button bt_event;
    /**
     * Kept so the same listener instance can later be removed from the activity's pager in
     * onDestroyView.
     */
    private ViewPager.OnPageChangeListener mPageListener;
    PromotionServer mPromotionDAO;
    /**
     * Index into mPromotionDAO.content, also compared with the selected pager page; it reads as 0
     * when the bundle lacks it, as with the bundle built in onAttach.
     */
    int position;
    /**
     * isFirst limits the no-reward dialog to one showing per fragment instance, and isReward is
     * set when that dialog shows; both are set only when arguments exist, so isFirst otherwise
     * stays null.
     */
    Boolean isFirst;
    boolean isReward;

    public Frag_VideoPromotion() {
    }

    /**
     * Packs the Parcelable promotion and the page index into the arguments so they survive
     * recreation of the fragment.
     */
    public static Frag_VideoPromotion newInstance(PromotionServer promotion, int position) {
        Frag_VideoPromotion fragment = new Frag_VideoPromotion();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, promotion);
        args.putInt(ARG_PARAM2, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPromotionDAO = getArguments().getParcelable(ARG_PARAM1);
            position = getArguments().getInt(ARG_PARAM2);
            isFirst = true;
            isReward = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_video_promotion, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView iv_photos = view.findViewById(R.id.iv_photos);
        ImageView iv_photo = view.findViewById(R.id.iv_photo);
        ImageView iv_isPromotion = view.findViewById(R.id.iv_isPromotion);
        TextView tv_name = view.findViewById(R.id.tv_name);
        TextView tv_done = view.findViewById(R.id.tv_done);
        TextView tv_subTitle = view.findViewById(R.id.tv_subTitle);
        vv_video = view.findViewById(R.id.VV_video);
        TextView tv_desc1 = view.findViewById(R.id.tv_desc1);
        TextView tv_desc2 = view.findViewById(R.id.tv_desc2);
        bt_event = view.findViewById(R.id.bt_event);
        // Stays disabled until the timer started in the prepared listener finishes, so the video
        // must play for 15 s first.
        bt_event.setEnabled(false);

        tv_name.setText(mPromotionDAO.companyName);
        tv_subTitle.setText(mPromotionDAO.description);
        tv_desc1.setText(mPromotionDAO.content.get(position).desc1);
        tv_desc2.setText(mPromotionDAO.content.get(position).desc2);
        tv_done.setVisibility(View.INVISIBLE);

        // The logo URL is the base media path joined with companyLogo.
        Picasso.with(getContext())
                .load("https://storage.example/media/".concat(mPromotionDAO.companyLogo))
                .into(iv_photo);
        iv_isPromotion.setImageResource(R.drawable.beacon_off);

        // The reward flag shows the done label and hides the visit icon; any exception reading it
        // is only logged so the rest of the setup still runs.
        try {
            if (mPromotionDAO.reward) {
                tv_done.setVisibility(View.VISIBLE);
                iv_isPromotion.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A visit swaps the off drawable set just above for the on drawable.
        if (mPromotionDAO.visit) {
            iv_isPromotion.setImageResource(R.drawable.beacon_on);
        }

        try {
            final ViewPager viewPager = ((Act_PromotionDetails) getActivity()).getViewPager();

            // A later page exists when the count exceeds current + 1: with 3 pages on item 1, 3 >
            // 2 shows Next Page; on item 2, 3 > 3 fails and the last-page rules apply.
            if (viewPager.getAdapter().getCount() > viewPager.getCurrentItem() + 1) {
                bt_event.setText("Next Page");
            } else {
                // A rewardButton of "false" means the final click calls serverCall; otherwise,
                // with no rewardInfo, there is nothing to claim and the button is hidden.
                if (mPromotionDAO.rewardButton.equals("false")) {
                    bt_event.setText("Employees OK");
                } else {
                    if (mPromotionDAO.rewardInfo == null) {
                        bt_event.setEnabled(false);
                        bt_event.setVisibility(View.INVISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            // Reached when the cast, the adapter or a field lookup throws; the button is then
            // shown and enabled at once when rewardInfo exists, without waiting for the timer.
            try {
                if (mPromotionDAO.rewardInfo != null) {
                    bt_event.setVisibility(View.VISIBLE);
                    bt_event.setEnabled(true);
                }
            } catch (NullPointerException npe) {
                bt_event.setText("Employees OK");
            }

        }

        bt_event.setOnClickListener(v -> {
            // The pager is read again at click time because the current item may have changed
            // since the view was built.
            final ViewPager viewPager = ((Act_PromotionDetails) getActivity()).getViewPager();
            if (viewPager.getAdapter().getCount() > viewPager.getCurrentItem() + 1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                // Stops this page's video so it does not keep playing after the pager moves on.
                if (vv_video != null) {
                    vv_video.stopPlayback();
                }
            } else {
                // 유저 이벤트 참여
                if (mPromotionDAO.rewardInfo != null) {
                    // A rewardButton of "false" claims the reward here; any other value hands the
                    // promotion to Act_Sweepstakes and closes this activity. With rewardInfo null
                    // the click does nothing.
                    if (mPromotionDAO.rewardButton.equals("false")) {
                        serverCall();
                    } else {
                        startActivity(new Intent(getContext(), Act_Sweepstakes.class)
                                .putExtra("data", mPromotionDAO));
                        getActivity().finish();
                    }
                }
            }
        });

        ((Act_PromotionDetails) getActivity()).getViewPager().addOnPageChangeListener(mPageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Every page fragment adds its own listener to the shared pager, so pos == position
            // limits the dialog to this fragment's page and isFirst limits it to one showing. The
            // dialog appears only when rewardNumber is "0". A NullPointerException, such as from a
            // null rewardNumber, disables the button instead.
            @Override
            public void onPageSelected(int pos) {

                try {
                    if (mPromotionDAO.rewardInfo != null) {
                        bt_event.setVisibility(View.VISIBLE);
                        if (mPromotionDAO.rewardNumber.equals("0")) {
                            if (pos == position) {
                                if (isFirst) {
                                    isReward = true;
                                    new AlertDialog.Builder(getContext())
                                            .setMessage(getString(R.string.msgNoRewardInfo))
                                            .setPositiveButton("Confirm", (dialog, which) -> dialog.dismiss())
                                            .show();
                                    isFirst = false;
                                }
                            }
                        }
                    }
                } catch (NullPointerException npe) {
                    bt_event.setEnabled(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The video URL is the base media path joined with this page's contentUrl, and playback
        // starts only once the player is prepared.
        String videoUrl =  "https://storage.example/media/"
                .concat(mPromotionDAO.content.get(position).contentUrl);
        vv_video.requestFocus();
        vv_video.setVideoURI(Uri.parse(videoUrl));
        vv_video.setOnPreparedListener(player -> {
            player.start();
            // Each prepare creates a new 15000 ms timer ticking every 1000 ms; the ticks do
            // nothing and only onFinish enables the button.
            mDownTimer = new CountDownTimer(15000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    bt_event.setEnabled(true);
                }
            };
            mDownTimer.start();
        });
    }

    /**
     * Builds a RestAdapter on each call, with logging off, and requests the reward for promotionId
     * with the stored UserInfo value. Both callbacks return early when the fragment is no longer
     * added, since getContext and getActivity would then be unusable.
     */
    private void serverCall() {
        RestAdapter mAdapter = new RestAdapter.Builder()
                .setEndpoint("https://api.example/")
                .setLogLevel(RestAdapter.LogLevel.NONE).build();

        Imp_API api = mAdapter.create(Imp_API.class);

        api.getPromotionReward(mPromotionDAO.promotionId,
                BudUtil.getShareValue(getContext(), "UserInfo"),
            new Callback<PromotionRewardDao>() {
                @Override
                public void success(PromotionRewardDao event_dao, Response response) {
                    if (!isAdded()) return;
                    String msg = "Prizes received complete";
                    // A null error or an unlisted code keeps the success message; only the three
                    // listed codes replace it.
                    if (event_dao.result.error != null){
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

                    // Confirming reports RESULT_OK and finishes the activity for every message,
                    // the error ones included.
                    new AlertDialog.Builder(getContext())
                            .setMessage(msg)
                            .setPositiveButton("Confirm", (dialog, which) -> {
                                dialog.dismiss();
                                getActivity().setResult(Activity.RESULT_OK);
                                getActivity().finish();
                            }).show();

                }

                @Override
                public void failure(RetrofitError error) {
                    if (!isAdded()) return;
                    // The try only guards against WindowManager.BadTokenException from showing a
                    // dialog on a window that is no longer valid.
                    try {
                        // A message containing JsonSyntaxException means the body could not be
                        // parsed into PromotionRewardDao; it is shown as a completed claim and
                        // sets RESULT_OK, but this branch leaves the activity open.
                        if (error.getMessage() != null && error.getMessage().matches(".*JsonSyntaxException.*")) {
                            String msg = "Prizes received complete";
                            new AlertDialog.Builder(getContext())
                                    .setMessage(msg)
                                    .setPositiveButton("확인", (dialog, which) -> {
                                        dialog.dismiss();
                                        getActivity().setResult(Activity.RESULT_OK);
                                    }).show();

                        } else {
                            // Any other failure shows the raw error message and finishes the
                            // activity without setting a result.
                            new AlertDialog.Builder(getContext())
                                    .setMessage(error.getMessage())
                                    .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                                        dialog.dismiss();
                                        getActivity().finish();
                                    }).show();
                        }
                    } catch (WindowManager.BadTokenException wbte) {
                        wbte.printStackTrace();
                    }
                }
            });
    }

    @Override
    public void onDestroyView() {
        // Removes this fragment's listener so page changes no longer reach the old button, stops
        // and clears the web view if one is set, and cancels the timer so onFinish cannot fire
        // after the view is gone.
        super.onDestroyView();
        ((Act_PromotionDetails) getActivity()).getViewPager().removeOnPageChangeListener(mPageListener);
        if (wv != null) {
            wv.stopLoading();
            //or it keeps loading in background
            wv.loadUrl("");
            wv.reload();
            wv = null;
        }
        if (mDownTimer != null)
            mDownTimer.cancel();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the promotion from the arguments only when the fragment is being removed.
        if (getArguments() != null && isRemoving()) {
            getArguments().remove(ARG_PARAM1);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // When this fragment has no arguments, gives a bundle holding only the activity's
        // promotion data to the first Frag_VideoPromotion in the fragment manager's list, which
        // need not be this instance; the page index is left out, so it then reads as 0.
        super.onAttach(activity);
        if (getArguments() == null) {
            List<Fragment> list = ((Act_PromotionDetails) activity).getSupportFragmentManager().getFragments();
            for (Fragment af : list) {
                if (af instanceof Frag_VideoPromotion) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(ARG_PARAM1, ((Act_PromotionDetails) activity).getPromotionData());
                    af.setArguments(bundle);
                    return;
                }
            }
        }
    }
}
