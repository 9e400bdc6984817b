/*
 * Shows one promotion page inside the host activity's ViewPager: company name, logo, the content
 * image, the quiz question and a row for each answer taken from the content entry at position.
 * Tapping an answer marks it, and a correct or chosen answer enables the bottom button unless
 * isReward is set. The button moves the pager forward, or on the last page either requests the
 * reward through serverCall or opens Act_Sweepstakes. A page-change listener added to the shared
 * pager in onViewCreated shows a one-time dialog when rewardNumber is "0" and this page is
 * selected, and onDestroyView removes it. Arguments come from newInstance or, when absent, are
 * filled in onAttach from the activity's promotion data.
 */
package com.valmerel.ksola2019b.Beacon.UI;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmerel.ksola2019b.Imp_API;
import com.valmerel.ksola2019b.R;
import com.valmerel.ksola2019b.util.BudUtil;
import com.squareup.picasso.Picasso;

import java.util.Iterator;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Frag_QuizPromotion extends Fragment {
    /**
     * Bundle keys: ARG_PARAM1 holds the PromotionServer parcelable, ARG_PARAM2 the index into its
     * content list for this page.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    PromotionServer mPromotionDAO;
    /**
     * Index into mPromotionDAO.content for this page; onPageSelected also compares it with the
     * selected pager index.
     */
    int position;
    Button bt_event;
    private ViewPager.OnPageChangeListener mPageListener;

    private ViewPager viewPager;

    /**
     * Set to true in onCreate only when arguments exist; cleared after the no-reward dialog is
     * shown so it appears at most once per instance.
     */
    Boolean isFirst;
    /**
     * Once true, answer taps stop enabling bt_event.
     */
    boolean isReward;

    public Frag_QuizPromotion() {
    }


    public static Frag_QuizPromotion newInstance(PromotionServer param1, int param2) {
        Frag_QuizPromotion fragment = new Frag_QuizPromotion();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, param1);
        args.putInt(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onViewCreated dereferences mPromotionDAO without a check, so arguments must be present
        // before the view is built; onAttach supplies them when the fragment was created without
        // any.
        if (getArguments() != null) {
            mPromotionDAO = getArguments().getParcelable(ARG_PARAM1);
            position = getArguments().getInt(ARG_PARAM2);
            isFirst = true;
            isReward = false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("ARG_SAVE", mPromotionDAO);
        outState.putInt("pos", position);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.frag_quiz_promotion, container, false);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        LinearLayout ll_main = v.findViewById(R.id.ll_main);
        TextView tv_quizTitle = v.findViewById(R.id.tv_quizTitle);
        ImageView iv_photos = v.findViewById(R.id.iv_photos);

        ImageView iv_photo = v.findViewById(R.id.iv_photo);
        ImageView iv_isPromotion = v.findViewById(R.id.iv_isPromotion);

        TextView tv_name = v.findViewById(R.id.tv_name);
        TextView tv_subTitle = v.findViewById(R.id.tv_subTitle);
        bt_event = v.findViewById(R.id.bt_event);
        TextView tv_done = v.findViewById(R.id.tv_done);

        // Starts disabled; only an answer tap in the listeners below enables it.
        bt_event.setEnabled(false);

        tv_name.setText(mPromotionDAO.companyName);
        tv_subTitle.setText(mPromotionDAO.description);
        tv_done.setVisibility(View.INVISIBLE);
        // Image URLs are the fixed asset base with the promotion's relative path appended.
        Picasso.with(getContext()).load("https://cdn.example/promotion-assets/".concat(mPromotionDAO.companyLogo)).into(iv_photo);
        Picasso.with(getContext()).load("https://cdn.example/promotion-assets/".concat(mPromotionDAO.content.get(position).contentUrl)).into(iv_photos);

        iv_isPromotion.setImageResource(R.drawable.beacon_off);

        // A rewarded promotion shows the done text and hides the beacon icon.
        try {
            if (mPromotionDAO.reward) {
                tv_done.setVisibility(View.VISIBLE);
                iv_isPromotion.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The icon image still switches to beacon_on even when the reward branch above has hidden
        // it.
        if (mPromotionDAO.visit)
            iv_isPromotion.setImageResource(R.drawable.beacon_on);

        // The pager belongs to the host, so the host must be Act_PromotionDetails or the cast
        // throws ClassCastException.
        ViewPager viewPager = ((Act_PromotionDetails) getActivity()).getViewPager();

        try {
            // The label follows the pager's current item, not position. With 3 pages and current
            // item 0, 2 > 0, so the label depends on content[position + 1]: "quiz" gives "Next
            // Question", any other type "Next Page". On the last page, rewardButton "false" gives
            // "Employees OK" and a null rewardInfo hides the button; otherwise the layout's own
            // text stays.
            if (viewPager.getAdapter().getCount() - 1 > viewPager.getCurrentItem()) {
                switch (mPromotionDAO.content.get(position + 1).contentType) {
                    case "quiz":
                        bt_event.setText("Next Question");
                        break;
                    default:
                        bt_event.setText("Next Page");
                }
            } else {
                if (mPromotionDAO.rewardButton.equals("false")) {
                    bt_event.setText("Employees OK");
                } else if (mPromotionDAO.rewardInfo == null) {
                    bt_event.setEnabled(false);
                    bt_event.setVisibility(View.INVISIBLE);
                }
            }

        } catch (Exception e) {
            // Any exception above lands here, for example when content has no entry at position +
            // 1. The button is hidden for rewardButton "false" or a null rewardInfo, and is
            // labelled "Next Page" otherwise.
            if (mPromotionDAO.rewardButton.equals("false")) {
                bt_event.setEnabled(false);
                bt_event.setVisibility(View.INVISIBLE);
            } else if (mPromotionDAO.rewardInfo == null) {
                bt_event.setEnabled(false);
                bt_event.setVisibility(View.INVISIBLE);
            } else bt_event.setText("Next Page");

        }


        // Not on the last page the tap only advances the pager. On the last page nothing happens
        // without rewardInfo. rewardButton "false" requests the reward directly; any other value
        // opens Act_Sweepstakes with the promotion and finishes this activity.
        bt_event.setOnClickListener(v1 -> {
            if (viewPager.getAdapter().getCount() - 1 > viewPager.getCurrentItem()) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            } else {
                if (mPromotionDAO.rewardInfo != null) {
                    if (mPromotionDAO.rewardButton.equals("false")) {
                        serverCall();
                    } else {
                        startActivity(new Intent(getContext(), Act_Sweepstakes.class).putExtra("data", mPromotionDAO));
                        getActivity().finish();
                    }
                }
            }
        });


        tv_quizTitle.setText(mPromotionDAO.content.get(position).quiz);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each answer adds a row_button row and then a row_empty spacer, so ll_main alternates
        // answer rows and spacers. The row's tag is the answer text.
        for (Answers mQuizButtonDAO : mPromotionDAO.content.get(position).answers) {
            LinearLayout rl_sub = (LinearLayout) inflater.inflate(R.layout.row_button, null, false);
            LinearLayout rl_sub2 = (LinearLayout) inflater.inflate(R.layout.row_empty, null, false);

            rl_sub.setTag(mQuizButtonDAO.answer);

            TextView tv_quizText= rl_sub.findViewById(R.id.quizText);
            tv_quizText.setText(String.valueOf(mQuizButtonDAO.number).concat(". ").concat(mQuizButtonDAO.answer));

            // For quizType 1 the label is fixed here by comparing the row number with
            // correctAnswer as strings. With correctAnswer 2, row 2 reads "Answer" and rows 1 and
            // 3 read "Incorrect". Every other type labels all rows "Answer".
            if (mPromotionDAO.content.get(position).quizType == 1) {
                if (String.valueOf(mQuizButtonDAO.number).equals(String.valueOf(mPromotionDAO.content.get(position).correctAnswer))) {
                    TextView tv_quizAnswer= rl_sub.findViewById(R.id.tv_answers);
                    tv_quizAnswer.setText("Answer");
                } else {
                    TextView tv_quizAnswer= rl_sub.findViewById(R.id.tv_answers);
                    tv_quizAnswer.setText("Incorrect");
                }
            } else {
                TextView tv_quizAnswer= rl_sub.findViewById(R.id.tv_answers);
                tv_quizAnswer.setText("Answer");
            }

            rl_sub.setOnClickListener(v1 -> {
                // quizType 2 is single choice: every child is reset to white and its label hidden,
                // with the null check skipping spacers, which have no tv_answers. Then only the
                // tapped row is shown green.
                if (mPromotionDAO.content.get(position).quizType == 2) {
                    for (int i = 0; i < ll_main.getChildCount(); i++) {
                        ll_main.getChildAt(i).setBackgroundColor(Color.parseColor("#FFFFFF"));
                        TextView tv = ll_main.getChildAt(i).findViewById(R.id.tv_answers);
                        if (tv != null)
                            tv.setVisibility(View.INVISIBLE);
                    }

                    v1.findViewById(R.id.tv_answers).setVisibility(View.VISIBLE);
                    rl_sub.setBackgroundColor(Color.parseColor("#FFCBFCA7"));
                    ((TextView) v1.findViewById(R.id.tv_answers)).setTextColor(Color.parseColor("#FF5DB713"));
                    if (!isReward) bt_event.setEnabled(true);
                } else {
                    // Other types reveal the tapped row's label. The row turns green and enables
                    // the button only if the label is "Answer", red otherwise. Earlier taps keep
                    // their colours.
                    v1.findViewById(R.id.tv_answers).setVisibility(View.VISIBLE);
                    if (((TextView) v1.findViewById(R.id.tv_answers)).getText().toString().equals("Answer")) {
                        rl_sub.setBackgroundColor(Color.parseColor("#FFCBFCA7"));
                        ((TextView) v1.findViewById(R.id.tv_answers)).setTextColor(Color.parseColor("#FF5DB713"));
                        if (!isReward) bt_event.setEnabled(true);
                    } else {
                        rl_sub.setBackgroundColor(Color.parseColor("#FFFFCFD0"));
                        ((TextView) v1.findViewById(R.id.tv_answers)).setTextColor(Color.parseColor("#FFEE7479"));
                    }
                }

            });
            ll_main.addView(rl_sub);
            ll_main.addView(rl_sub2);
        }

        ((Act_PromotionDetails) getActivity()).getViewPager().addOnPageChangeListener(mPageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int pos) {

                // With rewardInfo present the button is made visible. When rewardNumber is "0" and
                // the selected page is this fragment's position, the first selection shows
                // msgNoRewardInfo and sets isReward, so later taps cannot enable the button. Every
                // live page registers its own listener, and the pos == position test confines this
                // to one page. A NullPointerException, for example from a null rewardNumber,
                // disables the button.
                try {
                    if (mPromotionDAO.rewardInfo != null) {
                        bt_event.setVisibility(View.VISIBLE);

                        if (mPromotionDAO.rewardNumber.equals("0") && pos == position) {
                            if (isFirst) {
                                isReward= true;
                                new AlertDialog.Builder(getContext()).setMessage(getString(R.string.msgNoRewardInfo)).setPositiveButton("Confirm", (dialog, which) -> {
                                    dialog.dismiss();
                                }).show();
                                isFirst = false;
                            }
                        }
                    }
                } catch (NullPointerException e) {
                    bt_event.setEnabled(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }

    /**
     * Builds a Retrofit RestAdapter on every call and requests the reward with promotionId and the
     * stored "UserInfo" value. The result arrives asynchronously in the callback below.
     */
    private void serverCall() {
        RestAdapter mAdapter = new RestAdapter.Builder().setEndpoint("https://api.example/").setLogLevel(RestAdapter.LogLevel.NONE).build();

        mAdapter.create(Imp_API.class).getPromotionReward(mPromotionDAO.promotionId, BudUtil.getShareValue(getContext(), "UserInfo"), new Callback<PromotionRewardDao>() {
            @Override
            public void success(PromotionRewardDao event_dao, Response response) {
                // The response may arrive after the fragment is detached, when getContext and
                // getActivity would be null.
                if (!isAdded()) return;
                String msg = "Prizes received complete";
                // A null error shows the success text. Codes "40", "50" and "60" replace it with
                // their messages, and unknown codes keep it. Confirming sets RESULT_OK and
                // finishes the activity.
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

                new AlertDialog.Builder(getContext()).setMessage(msg).setPositiveButton("확인", (dialog, which) -> {
                    dialog.dismiss();
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }).show();
            }

            @Override
            public void failure(RetrofitError error) {
                if (!isAdded()) return;
                try {
                    // A failure whose message contains JsonSyntaxException is shown as success and
                    // sets RESULT_OK without finishing. Any other failure shows the raw error
                    // message and finishes without setting a result.
                    if (error.getMessage() != null && error.getMessage().matches(".*JsonSyntaxException.*")) {
                        String msg = "Prizes received complete";
                        new AlertDialog.Builder(getContext()).setMessage(msg).setPositiveButton("확인", (dialog, which) -> {
                            dialog.dismiss();
                            getActivity().setResult(Activity.RESULT_OK);
                        }).show();
                    } else new AlertDialog.Builder(getContext()).setMessage(error.getMessage()).setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                        dialog.dismiss();
                        getActivity().finish();
                    }).show();
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The listener added in onViewCreated must be removed here, or the pager keeps calling
        // into this destroyed view's button.
        super.onDestroyView();
        ((Act_PromotionDetails) getActivity()).getViewPager().removeOnPageChangeListener(mPageListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the promotion parcelable from the arguments only when the fragment is being
        // removed, not when it is detached for recreation.
        if (getArguments() != null && isRemoving()) getArguments().remove("param1");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // For a fragment recreated without arguments, the first Frag_QuizPromotion found in the
        // activity's fragment manager receives a bundle with the activity's promotion under
        // param1. No param2 is set, so getInt in onCreate yields position 0.
        if (getArguments() == null) {
            for (Fragment fragment : ((Act_PromotionDetails) activity).getSupportFragmentManager().getFragments()) {
                if (fragment instanceof Frag_QuizPromotion) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(ARG_PARAM1, ((Act_PromotionDetails) activity).getPromotionData());
                    fragment.setArguments(bundle);
                    break;
                }
            }
        }
    }
}
