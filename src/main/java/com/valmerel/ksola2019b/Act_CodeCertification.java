/*
 * Screen that checks a typed code against the backend's event endpoint before accepting it. An
 * empty entry is refused locally with a toast, and no request is sent. Only a successful reply
 * stores the code and moves on, so Act_Home never starts with an unchecked code. A failure keeps
 * the user on this screen with the error shown in a dialog.
 */
package com.valmerel.ksola2019b;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valmerel.ksola2019b.GCM.Event_DAO;
import com.valmerel.ksola2019b.util.BudUtil;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Event code entry (cfm://testEvent): a known event code becomes USER_ID and Act_Home opens on it.
 */
public class Act_CodeCertification extends AppCompatActivity {

    private Context mContext;
    private EditText et_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_code_certification);

        assert getSupportActionBar() != null;
        getSupportActionBar().hide();
        mContext = this;

        et_code = (EditText) findViewById(R.id.et_code);
        Button bt_ok = (Button) findViewById(R.id.bt_ok);
        // The input is trimmed, so a code made only of spaces counts as empty and is refused in
        // checkCode.
        bt_ok.setOnClickListener(view -> checkCode(et_code.getText().toString().trim()));
    }

    private void checkCode(final String code) {
        if (code.length() == 0) {
            Toast.makeText(mContext, R.string.msg_input_code, Toast.LENGTH_SHORT).show();
            return;
        }

        // A new adapter is built on each press. The call is asynchronous, and Retrofit 1 on
        // Android delivers the callback on the main thread, which is why success and failure can
        // touch the UI directly.
        RestAdapter mAdapter = new RestAdapter.Builder()
                .setEndpoint("http://api.example:8002/")
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .build();

        mAdapter.create(Imp_API.class).getEventId(code, new Callback<Event_DAO>() {
            @Override
            public void success(Event_DAO event_dao, Response response) {
                // The event body itself is never read; reaching success is what proves the code is
                // known.
                BudUtil.setShareValue(mContext, "USER_ID", code);
                startActivity(new Intent(mContext, Act_Home.class));
                // finish removes this screen from the back stack, so Back from Act_Home does not
                // return to code entry.
                finish();
            }

            @Override
            public void failure(RetrofitError error) {
                // The reply can arrive after this activity has gone. Showing a dialog then throws
                // BadTokenException, which is caught here so the app keeps running.
                try {
                    new AlertDialog.Builder(mContext)
                            .setMessage(error.getMessage())
                            .setPositiveButton(getString(R.string.ok), (dialog, id) -> dialog.dismiss())
                            .show();
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
