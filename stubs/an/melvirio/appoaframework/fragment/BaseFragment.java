/*
 * Stand-in for the outside framework an.melvirio.appoaframework, which can't be had:
 * the base of the tab and assessment fragments, written from what they call.
 */
package an.melvirio.appoaframework.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {
	protected Activity context;
	private ProgressDialog progressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		context = getActivity();
		View view = onCreateThisFragment(inflater, container);
		initViews(view);
		initData();
		return view;
	}

	public abstract View onCreateThisFragment(LayoutInflater inflater, ViewGroup container);

	public abstract void initViews(View view);

	public abstract void initData();

	/** Shows a progress dialog with the given text. */
	public void ShowDialog(String message) {
		if (context == null || context.isFinishing()) {
			return;
		}
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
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
}
