/*
 * Full-screen prompt shown when a promotion activates while the app is in the foreground. It reads
 * title, where and id from the launching intent and keeps the screen on and over the lock screen.
 * It also wakes the device for a minute and shows a dialog: the confirm button opens the
 * promotion, and the close button just finishes.
 */
package com.valmerel.ksola2019b.Beacon.UI;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.valmerel.ksola2019b.Act_Splash;
import com.valmerel.ksola2019b.R;
import com.valmerel.ksola2019b.util.WakeUpScreen;

public class Act_PromotinPopUp extends AppCompatActivity{

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_promotion_popup);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        mContext = this;

        // The title must be non-null, since isShow calls concat on it.
        String title = getIntent().getStringExtra("title");
        Boolean where = getIntent().getBooleanExtra("where",false);
        String id = getIntent().getStringExtra("id");

        // 60*1000L gives 60000 ms.
        new WakeUpScreen().acquire(this, 60*1000L /*1 minutes*/);

        isShow(title, where ,id);
    }

    private void isShow(String title ,boolean where ,String id){
        new MaterialDialog.Builder(mContext)
                .titleColor(Color.parseColor("#2BCC92"))
                .content(title.concat("의 프로모션이 활성화되었습니다!\n 지금 바로 확인해 보세요!"))
                .positiveText(R.string.ok)
                .negativeText(R.string.close)
                .onPositive((dialog, which) -> {
                    Intent intent;
                    // where is true when the app was already open, so the detail screen opens
                    // directly; otherwise the app starts through Act_Splash with the noti flag.
                    if(where) {
                        intent = new Intent(mContext, Act_PromotionDetails.class);
                        intent.putExtra("id", id);
                    }else{
                        intent = new Intent(mContext, Act_Splash.class);
                        intent.putExtra("noti", true);
                        intent.putExtra("id", id);
                    }
                    dialog.dismiss();
                    // The pop-up finishes before the target starts, so it does not stay in the
                    // back stack behind it.
                    finish();
                    startActivity(intent);
                })
                .onNegative((dialog, which) -> {
                    dialog.dismiss();
                    finish();
                })
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
        // These extras are removed from this activity's intent when it is destroyed; any exception
        // is only printed.
        getIntent().removeExtra("title");
        getIntent().removeExtra("where");
        getIntent().removeExtra("id");
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
