/*
 * Stand-in for the outside framework an.melvirio.appoaframework, which can't be had:
 * the base of every screen, written from what this app's screens call.
 */
package an.melvirio.appoaframework.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public abstract class BaseActivity extends FragmentActivity {
	protected Activity mActivity;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		onCreateThisActivity();
		initViews();
		initData();
	}

	public abstract void onCreateThisActivity();

	public abstract void initViews();

	public abstract void initData();

	/** Shows a progress dialog with the given text. */
	public void ShowDialog(String message) {
		if (isFinishing()) {
			return;
		}
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(true);
		}
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	public void dismissDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public void setStatusBearColor(int color) {
		getWindow().setStatusBarColor(color);
	}

	@Override
	protected void onDestroy() {
		dismissDialog();
		super.onDestroy();
	}
}
