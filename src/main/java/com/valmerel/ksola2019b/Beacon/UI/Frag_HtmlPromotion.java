/*
 * Shows one page of a promotion inside the ViewPager of its host activity, which must be an
 * Act_PromotionDetails because every pager lookup casts to it. The promotion and the page index
 * arrive through the argument bundle, fill the header views, and select which content entry is
 * rendered as HTML. Images in that HTML are loaded off the main thread into placeholder drawables,
 * and the text is then set again so they appear. The bottom button moves to the next page or, on
 * the last page, claims the reward through the server or opens the sweepstakes screen. Each page
 * also listens to the shared pager and shows a one-time notice when it is selected.
 */
package com.valmerel.ksola2019b.Beacon.UI;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.method.LinkMovementMethod;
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

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Frag_HtmlPromotion extends Fragment implements Html.ImageGetter {


    /**
     * Bundle keys for the promotion and the page index; onCreate reads both back with the same
     * keys.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Promotion shown on this page; onViewCreated dereferences it from its first lines, so it has
     * to come from the arguments.
     */
    PromotionServer mPromotionDAO;
    private TextView mTVHtml;

    Button bt_event;
    private ViewPager.OnPageChangeListener mPageListener;

    /**
     * Zero-based index of this page in the pager, also used to pick the entry of
     * mPromotionDAO.content.
     */
    int position;
    /**
     * True until the no-reward notice has been shown for this page; isReward becomes true at the
     * same moment.
     */
    Boolean isFirst;
    boolean isReward;

    public Frag_HtmlPromotion() {
        // Required empty public constructor
    }

    /**
     * Values go into the argument bundle rather than fields so they are still there when the
     * system recreates the fragment.
     */
    public static Frag_HtmlPromotion newInstance(PromotionServer param1, int position) {
        Frag_HtmlPromotion fragment = new Frag_HtmlPromotion();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, param1);
        args.putInt(ARG_PARAM2, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPromotionDAO = getArguments().getParcelable(ARG_PARAM1);
            position = getArguments().getInt(ARG_PARAM2);
            isFirst = true;
            isReward = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_html_promotion, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTVHtml = view.findViewById(R.id.tv_html);

        bt_event = view.findViewById(R.id.bt_event);

        TextView tv_done = view.findViewById(R.id.tv_done);
        TextView tv_name = view.findViewById(R.id.tv_name);
        TextView tv_subTitle = view.findViewById(R.id.tv_subTitle);
        ImageView iv_isPromotion = view.findViewById(R.id.iv_isPromotion);
        ImageView iv_photo = view.findViewById(R.id.iv_photo);

        Picasso.with(getContext()).load("https://assets.example/promo/".concat(mPromotionDAO.companyLogo)).into(iv_photo);
        tv_name.setText(mPromotionDAO.companyName);
        tv_subTitle.setText(mPromotionDAO.description);
        // Starts in the off state; a visited promotion switches to the on icon, and a rewarded one
        // hides the icon and shows the done label instead.
        iv_isPromotion.setImageResource(R.drawable.beacon_off);
        tv_done.setVisibility(View.INVISIBLE);

        // Any exception while reading the reward flag is printed and leaves the default
        // visibility.
        try {
            if (mPromotionDAO.reward) {
                tv_done.setVisibility(View.VISIBLE);
                iv_isPromotion.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mPromotionDAO.visit) {
            iv_isPromotion.setImageResource(R.drawable.beacon_on);
        }

        // Label choice, for example with 3 pages: positions 0 and 1 pass 3 > position + 1 and read
        // Next Page; at position 2 a rewardButton of "false" gives the claim label, otherwise the
        // button is hidden and disabled when rewardInfo is null.
        try {
            // A failed cast, a null adapter or a null rewardButton all land in the catch below.
            ViewPager viewPager = ((Act_PromotionDetails) getActivity()).getViewPager();

            if (viewPager.getAdapter().getCount() > position + 1) {
                bt_event.setText("Next Page");
            } else {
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
            // Fallback after any failure above: whenever rewardInfo exists the button is shown and
            // enabled.
            try {
                if (mPromotionDAO.rewardInfo != null) {
                    bt_event.setVisibility(View.VISIBLE);
                    bt_event.setEnabled(true);
                }
            } catch (NullPointerException npe) {
                bt_event.setText("Employees OK");
            }
        }

        // Reads the pager's current item at click time instead of this fragment's own position.
        bt_event.setOnClickListener(v -> {

            ViewPager viewPager = ((Act_PromotionDetails) getActivity()).getViewPager();

            // Advances one page while a later page exists; only on the last page does the reward
            // path run.
            if (viewPager.getAdapter().getCount() > viewPager.getCurrentItem() + 1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            } else {
                // With rewardInfo and a rewardButton of "false", or with no rewardInfo at all, the
                // reward is claimed via serverCall; otherwise the sweepstakes screen opens.
                if (mPromotionDAO.rewardInfo != null) {
                    if (mPromotionDAO.rewardButton.equals("false")) {
                        serverCall();

                    } else {
                        // Sends the promotion as the "data" extra and finishes the host activity,
                        // removing the details pager from the back stack.
                        startActivity(new Intent(getContext(), Act_Sweepstakes.class).putExtra("data", mPromotionDAO));
                        getActivity().finish();
                    }

                } else {
                    serverCall();
                }
            }
        });

        ((Act_PromotionDetails) getActivity()).getViewPager().addOnPageChangeListener(mPageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Every page fragment adds its own listener to the shared pager, so each receives
            // every selection; the pos == position check lets only the selected page show the
            // notice.
            @Override
            public void onPageSelected(int pos) {

                try {
                    if (mPromotionDAO.rewardInfo != null) {
                        // A non-empty contentUrl makes the button visible on every selection.
                        if (!mPromotionDAO.rewardInfo.contentUrl.equals("")) {
                            bt_event.setVisibility(View.VISIBLE);
                        }

                        // A rewardNumber of "0" shows the notice the first time this page is
                        // selected; isFirst prevents repeats.
                        if (mPromotionDAO.rewardNumber.equals("0")) {
                            if (pos == position && isFirst) {
                                isReward = true;
                                new AlertDialog.Builder(getContext()).setMessage(getString(R.string.msgNoRewardInfo))
                                        .setPositiveButton("Confirm", (dialog, which) -> dialog.dismiss())
                                        .show();

                                isFirst = false;
                            }

                        }
                    }
                } catch (NullPointerException npe) {
                    // A null anywhere in this chain, such as a missing contentUrl or rewardNumber,
                    // disables the button instead of crashing.
                    bt_event.setEnabled(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Passing this as the ImageGetter makes every img tag call getDrawable; LinkMovementMethod
        // makes links in the text tappable.
        mTVHtml.setText(Html.fromHtml(mPromotionDAO.content.get(position).contentUrl, this, null));
        mTVHtml.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Builds an adapter per call and asks for the reward of this promotion with the stored
     * UserInfo value; both callbacks stop once the fragment is detached, since getContext and
     * getActivity then return null.
     */
    private void serverCall() {
        RestAdapter mAdapter = new RestAdapter.Builder()
                .setEndpoint("https://api.example/")
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .build();

        mAdapter.create(Imp_API.class).getPromotionReward(mPromotionDAO.promotionId,
                BudUtil.getShareValue(getContext(), "UserInfo"), new Callback<PromotionRewardDao>() {
                    @Override
                    public void success(PromotionRewardDao event_dao, Response response) {
                        if (!isAdded()) return;
                        // This default message covers a null error code and any code other than
                        // the three mapped below.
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
                        // Confirming disables the button, reports RESULT_OK to the caller and
                        // closes the activity.
                        new AlertDialog.Builder(getContext()).
                                setMessage(msg)
                                .setPositiveButton("Confirm", (dialog, which) -> {
                                    bt_event.setEnabled(false);
                                    dialog.dismiss();
                                    getActivity().setResult(Activity.RESULT_OK);
                                    getActivity().finish();
                                })
                                .show();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (!isAdded()) return;
                        try {
                            // an unparsable response body is treated as a successful reward
                            if (error.getMessage() != null && error.getMessage().matches(".*JsonSyntaxException.*")) {

                                // On this path RESULT_OK is set but the activity stays open,
                                // unlike the success callback.
                                String msg = "Prizes received complete";
                                new AlertDialog.Builder(getContext()).
                                        setMessage(msg)
                                        .setPositiveButton("Confirm", (dialog, which) -> {
                                            dialog.dismiss();
                                            getActivity().setResult(Activity.RESULT_OK);
                                        })
                                        .show();
                            } else {
                                // Any other failure shows the raw error message and closes the
                                // activity on confirm.
                                new AlertDialog.Builder(getContext())
                                        .setMessage(error.getMessage())
                                        .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                                            dialog.dismiss();
                                            getActivity().finish();
                                        })
                                        .show();
                            }
                        } catch (WindowManager.BadTokenException e) {
                            // Showing a dialog whose window is gone throws BadTokenException; it
                            // is printed and ignored.
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * Removes this page's listener so later page changes do not touch views of a destroyed page;
     * the cast again requires the host activity.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((Act_PromotionDetails) getActivity()).getViewPager().removeOnPageChangeListener(mPageListener);
    }

    /**
     * The promotion is dropped from the arguments only when the fragment is really being removed,
     * not on a temporary detach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (getArguments() != null && isRemoving()) {
            getArguments().remove(ARG_PARAM1);
        }
    }

    /**
     * Returns an empty LevelListDrawable at once, with no bounds set, and lets LoadImage fill it
     * later.
     */
    @Override
    public Drawable getDrawable(String source) {
        LevelListDrawable d = new LevelListDrawable();

        new LoadImage().execute(source, d);

        return d;
    }

    /**
     * Downloads one image off the main thread; params are the source string and the placeholder
     * drawable, in that order.
     */
    class LoadImage extends AsyncTask<Object, Void, Bitmap> {

        private LevelListDrawable mDrawable;

        @Override
        protected Bitmap doInBackground(Object... params) {
            String source = (String) params[0];
            mDrawable = (LevelListDrawable) params[1];

            Bitmap bitmap = null;
            // The stream is closed automatically; an IOException or undecodable data leaves the
            // bitmap null.
            try (InputStream is = new URL(source).openStream()) {
                bitmap = BitmapFactory.decodeStream(is);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A null bitmap leaves the placeholder empty.
            if (bitmap != null) {
                BitmapDrawable d = new BitmapDrawable(bitmap);

                // Adds the bitmap as level 1 and switches to it, sized to the bitmap's pixel
                // dimensions so the TextView reserves that space.
                mDrawable.addLevel(1, 1, d);
                mDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                mDrawable.setLevel(1);

                // re-set the text so the loaded image gets laid out
                CharSequence t = mTVHtml.getText();
                mTVHtml.setText(t);
            }
        }
    }
}
