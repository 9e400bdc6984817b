/*
 * Dialog-style activity that reports the user's choice back through a Messenger passed in the
 * "messenger" extra. Cancel sends what = 1 and submit sends what = 2, then the activity finishes.
 * onDestroy then sends one more message with what left at 0, so the receiver gets two messages per
 * button press. The back key is consumed, so it cannot close the dialog.
 */
package com.valmerel.ksola2019b;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class DialogActivity extends Activity {

	private Messenger mMessenger = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_dialog);

		// Every send in this class goes through this Messenger, so the launcher must supply it.
		mMessenger = getIntent().getParcelableExtra("messenger");

		Button cancelButton = (Button) findViewById(R.id.cancel);
		Button submitButton = (Button) findViewById(R.id.submit);
		cancelButton.setOnClickListener(new SubmitOnClickListener());
		submitButton.setOnClickListener(new SubmitOnClickListener());

	}
  
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Sent on every destroy, including after a button press, with what at its default of 0.
		Message msg = Message.obtain();
		try {
			mMessenger.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	private class SubmitOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Message msg = Message.obtain();
			if (v.getId() == R.id.cancel) {
				msg.what = 1;
			} else {
				msg.what = 2;
			}
			try {
				mMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}

			finish();

		}

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for BACK consumes the key; all other keys get the default handling.
		boolean isBackPressed = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			isBackPressed = true;
			break;
		default:
			isBackPressed = super.onKeyDown(keyCode, event);
		}
		return isBackPressed;
	}
}
