/*
 * Shows one page of a promotion's content inside the ViewPager owned by Act_PromotionDetails,
 * built from a PromotionServer and a page index passed as fragment arguments. onViewCreated fills
 * the header and page image, decides whether the action button starts enabled, and attaches a
 * page-change listener to the shared pager. The button either advances the pager or, on the last
 * page, claims a reward through serverCall or opens Act_Sweepstakes. The button is unlocked later
 * by goPdfView or by endEvent, which the custom scroll view can call because this fragment is
 * registered with it as its EndEvent.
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

public class Frag_PDFPromotion extends Fragment implements EndEvent {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private ViewPager viewPager;


    boolean isReward;
    Button bt_event;
    private ViewPager.OnPageChangeListener mPageListener;

    /**
     * Index of this fragment's page, used both as the index into mPromotionDAO.content and as the
     * pager position compared in onPageSelected.
     */
    int position;

    private int int_scrollViewPos;

    private int int_TextView_lines;

    /**
     * Lets the no-reward dialog appear only the first time this fragment's page is selected; it is
     * set only when arguments exist.
     */
    Boolean isFirst;

    PromotionServer mPromotionDAO;

    public Frag_PDFPromotion() {

    }

    /**
     * Stores the promotion and page index in the argument bundle so onCreate can read them back
     * when the fragment is recreated.
     */
    public static Frag_PDFPromotion newInstance(PromotionServer promotionServer,int position) {
        Frag_PDFPromotion fragment = new Frag_PDFPromotion();

        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1,promotionServer);
        args.putInt(ARG_PARAM2,position);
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
            isReward=false;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_pdf_promotion,container,false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        CustomScrollView scrollView = view.findViewById(R.id.scrollView);
        scrollView.setInter(this);


        final ImageView iv_photo = view.findViewById(R.id.iv_photo);
        final ImageView iv_isPromotion = view.findViewById(R.id.iv_isPromotion);
        TextView tv_name = view.findViewById(R.id.tv_name);
        TextView tv_subTitle = view.findViewById(R.id.tv_subTitle);
        TextView tv_done = view.findViewById(R.id.tv_done);
        bt_event = view.findViewById(R.id.bt_event);
        final ImageView iv_photos = view.findViewById(R.id.iv_photos);
        // The button starts disabled; it is enabled later by the branch logic below, by goPdfView
        // or by endEvent. Any failure while loading text or images is only logged, so the rest of
        // the setup still runs.
        try {
            iv_photos.setOnClickListener(v-> goPdfView());
            bt_event.setEnabled(false);
            tv_name.setText(mPromotionDAO.companyName);
            tv_subTitle.setText(mPromotionDAO.description);

            tv_done.setVisibility(View.INVISIBLE);

            // Both images are loaded by appending the stored file name to a fixed storage prefix.
            Picasso.with(getContext()).load("https://s3.ap-northeast-2.amazonaws.com/sample-bucket/".concat(mPromotionDAO.companyLogo)).into(iv_photo);
            Log.d("desc1",mPromotionDAO.content.get(position).desc1);
            Picasso.with(getContext()).load("https://s3.ap-northeast-2.amazonaws.com/sample-bucket/".concat(mPromotionDAO.content.get(position).desc1)).into(iv_photos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The beacon icon defaults to off and switches on only when the promotion has been
        // visited; a received reward replaces the icon with the done label.
        iv_isPromotion.setImageResource(R.drawable.beacon_off);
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





        // Branch order matters: with three pages, position 2 is the last page and only gets the
        // text, so its button stays disabled. Position 0 with rewardButton "true" reaches the
        // content-size branch and is enabled. The rewardInfo null branch is reached only when
        // content is empty.
        try {
            viewPager = ((Act_PromotionDetails) getActivity()).getViewPager();
            if(mPromotionDAO.content.size()-1==position){//마지막 페이지일때
                bt_event.setText("참여완료");
            }else if(mPromotionDAO.rewardButton.equals("false")) {//경품이 없는 borchure
                bt_event.setText("참여완료");
            }else if(mPromotionDAO.content.size()>0){
                bt_event.setVisibility(View.VISIBLE);
                bt_event.setEnabled(true);
            }else if(mPromotionDAO.rewardInfo==null ){
                bt_event.setEnabled(false);
                bt_event.setVisibility(View.INVISIBLE);
            }
        }catch (Exception e){
            try {
                if (mPromotionDAO.rewardInfo != null) {
                    bt_event.setVisibility(View.VISIBLE);
                    bt_event.setEnabled(true);
                }
            }catch (NullPointerException ee){
                bt_event.setText("참여완료");
            }
        }

        // Before the last page the click moves the pager forward one item: with a count of 3 and
        // current item 1, 2 > 1, so it goes to item 2. On the last page it acts only when
        // rewardInfo is present.
        bt_event.setOnClickListener(v -> {
            ViewPager viewPager = (((Act_PromotionDetails) getActivity()).getViewPager());
            if ((viewPager.getAdapter().getCount() - 1) > viewPager.getCurrentItem()) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            } else {
                try {
                    if (mPromotionDAO.rewardInfo != null) {
                        if (mPromotionDAO.rewardButton.equals("false")) {

                            serverCall();
                        } else {
                            startActivity(new Intent(getContext(), Act_Sweepstakes.class).putExtra("data", mPromotionDAO));
                            getActivity().finish();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        ((Act_PromotionDetails) getActivity()).getViewPager().addOnPageChangeListener(mPageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int pos) {
                try{
                    if(mPromotionDAO.rewardInfo!=null) {
                        bt_event.setVisibility(View.VISIBLE);
                        // Only the listener whose own position matches the selected page shows the
                        // dialog, because every page fragment registers on the same pager.
                        if (mPromotionDAO.rewardNumber.equals("0") && pos == position && isFirst ) {
                            isReward = true;
                            new AlertDialog.Builder(getContext()).setMessage(getString(R.string.msgNoRewardInfo)).setPositiveButton("Confirm", (dialog, which) -> dialog.dismiss()).show();
                            isFirst = false;
                        }
                    }
                }catch (NullPointerException e){
                    bt_event.setEnabled(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Builds a Retrofit REST client for each call and requests the reward with the promotion id
     * and the value BudUtil.getShareValue returns for the key UserInfo.
     */
    private void serverCall() {
        RestAdapter mAdapter = new RestAdapter.Builder()
                .setEndpoint("https://api.server.example/")
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .build();
        Imp_API mApi = mAdapter.create(Imp_API.class);
        mApi.getPromotionReward(mPromotionDAO.promotionId, BudUtil.getShareValue(getContext(), "UserInfo"), new Callback<PromotionRewardDao>() {
            @Override
            public void success(PromotionRewardDao event_dao, Response response) {
                // The response can arrive after the fragment is detached, when getContext and
                // getActivity would no longer be usable.
                if (!isAdded()) return;
                String msg = "Prizes received complete";
                // Known error codes replace the default message. An unknown code or a null error
                // keeps "Prizes received complete", and confirming sets RESULT_OK and closes the
                // activity.
                if(event_dao.result.error!=null){
                   switch (event_dao.result.error){
                       case "60": //no visit history.
                           msg="No visit history.";
                           break;
                       case "40": //Insufficient quantity.
                           msg="Insufficient quantity.";
                           break;
                       case "50"://I have already received.
                           msg="I have already received.";
                           break;
                   }
                }
                new AlertDialog.Builder(getContext()).setMessage(msg)
                        .setPositiveButton("Confirm", (dialog, which) -> {
                            dialog.dismiss();
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        }).show();
            }

            @Override
            public void failure(RetrofitError error) {
                if (!isAdded()) return;
                try {
                    // a body that cannot be parsed as JSON is treated as a completed reward
                    if (error.getMessage() != null && error.getMessage().matches(".*JsonSyntaxException.*")) {
                        String msg = "Prizes received complete";
                        new AlertDialog.Builder(getContext()).setMessage(msg).setPositiveButton("Confirm", (dialog, which) -> {
                            dialog.dismiss();
                            getActivity().setResult(Activity.RESULT_OK);
                        }).show();
                    } else {
                        new AlertDialog.Builder(getContext()).setMessage(error.getMessage()).setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                            dialog.dismiss();
                            getActivity().finish();
                        }).show();
                    }

                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Opening the PDF for this page also unlocks the action button.
     */
    private void goPdfView() {
        bt_event.setEnabled(true);
    startActivity(new Intent(getContext(), Act_PromotionPdfView.class).putExtra("pdfName",mPromotionDAO.content.get(position).contentUrl));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((Act_PromotionDetails) getActivity()).getViewPager().removeOnPageChangeListener(mPageListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // When the fragment is being removed, the parcelable promotion is dropped from the
        // retained arguments.
        if(getArguments()!=null && isRemoving()) getArguments().remove(ARG_PARAM1);
    }


    @Override
    public void endEvent() {
        // Invoked through the EndEvent interface by the scroll view this fragment was registered
        // with, and unlocks the action button.
        bt_event.setEnabled(true);
    }
}
