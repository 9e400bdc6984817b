package com.valmerel.ksola2019b.GCM;

import android.app.Activity;
import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Hands the current push token to the caller, which saves it in the page and registers the device.
 */
public class CallGCM {
    public void GcmCall(Context mContext, Activity mActivity, CallGCM_IMP mImp) {
        mImp.getGCM(FirebaseInstanceId.getInstance().getToken());
    }
}
