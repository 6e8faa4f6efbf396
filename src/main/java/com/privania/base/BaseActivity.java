package com.privania.base;

import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

/**
 * Base of the camera screens and a few others. The progress dialog and the toast may be asked for
 * from any thread; they are always shown on the UI thread.
 */
public class BaseActivity extends FragmentActivity {

	private ProgressDialog progressDialog;

	public void showProgressDialog(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(BaseActivity.this);
					progressDialog.setCancelable(false);
				}
				progressDialog.setMessage(msg);
				progressDialog.show();
			}
		});
	}

	public void dismissProgressDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});
	}

	public void toast(final String msg, final int duration) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(BaseActivity.this, msg, duration).show();
			}
		});
	}
}
