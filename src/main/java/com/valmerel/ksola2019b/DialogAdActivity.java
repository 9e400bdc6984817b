package com.valmerel.ksola2019b;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The sponsor's image with a close button, shown over Act_Home while BudUtil.sponsorPopup is on.
 */
public class DialogAdActivity extends DialogFragment {

    public static DialogAdActivity newInstance() {
        return new DialogAdActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_ad, container, false);
        view.findViewById(R.id.bt_close).setOnClickListener(v -> dismiss());
        return view;
    }
}
