/*
 * Full-screen result screen that shows whether the user won, using the "isWinner" and "msg"
 * extras. It keeps the screen on, shows over the lock screen and picks one of two layouts. For the
 * string "true" it shows a blue win image with a button that asks for confirmation before closing.
 * Otherwise it shows a red lose image with a plain close button.
 */
package com.valmerel.ksola2019b;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class Act_drawing extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_drawing);
        assert getSupportActionBar() != null;
        getSupportActionBar().hide();
        // These flags let the result appear over the keyguard when the screen is launched while
        // the device is locked.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);



        String isWinner = getIntent().getStringExtra("isWinner");

        ImageView iv_isWinner = findViewById(R.id.iv_isWinner);
        Button bt_close = findViewById(R.id.bt_close);
        TextView tv_msg = findViewById(R.id.tv_msg);
        tv_msg.setText(getIntent().getStringExtra("msg"));//메세지에 내용 입력

        // Compared as a string, so any other string value shows the lose layout.
        if(isWinner.equals("true")){
            iv_isWinner.setBackgroundColor(Color.parseColor("#0000ff"));
            iv_isWinner.setImageResource(R.mipmap.win);
            bt_close.setBackgroundColor(Color.TRANSPARENT);
            bt_close.setText("당첨자 확인");
            bt_close.setTextColor(Color.WHITE);
            bt_close.setOnClickListener(v -> {
                new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.msg_drawing))
                        .setPositiveButton("확인", (dialog,id)-> {
                            dialog.dismiss();
                            finish();
                        })
                        .setNegativeButton("취소", (dialog,id)-> dialog.dismiss())
                        .show();
            });
        }else{
            iv_isWinner.setBackgroundColor(Color.parseColor("#ff0000"));
            iv_isWinner.setImageResource(R.mipmap.lose);
            bt_close.setBackgroundColor(Color.WHITE);
            bt_close.setTextColor(Color.BLACK);
            bt_close.setText("닫기");
            bt_close.setOnClickListener(v -> finish());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getIntent().removeExtra("msg");
        getIntent().removeExtra("isWinner");
    }
}
