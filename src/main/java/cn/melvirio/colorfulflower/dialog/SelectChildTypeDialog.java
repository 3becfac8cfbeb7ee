/*
 * Offers two choices and reports the tapped one as an index through the listener given at
 * construction: the first option gives 0, the second gives 1.
 */
package cn.melvirio.colorfulflower.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import cn.melvirio.colorfulflower.R;

public class SelectChildTypeDialog extends BaseDialog implements View.OnClickListener {

    private OnGenderSelectListener onChildTypeSelectListener;

    public SelectChildTypeDialog(Context context, OnGenderSelectListener onChildTypeSelectListener) {
        super(context);
        this.onChildTypeSelectListener = onChildTypeSelectListener;
    }

    @Override
    public Dialog initDialog(Context context) {
        View view = View.inflate(context, R.layout.popwin_selectchildtype, null);
        view.findViewById(R.id.tv_type1).setOnClickListener(this);
        view.findViewById(R.id.tv_type2).setOnClickListener(this);
        return initMatchDialog(view, context, Gravity.CENTER, android.R.style.Animation_InputMethod);
    }


    /**
     * Receives 0 or 1, matching the order of the two option views.
     */
    public interface OnGenderSelectListener {
        public void onChildTypeSelect(int type);
    }

    /**
     * Only delegates to the base class.
     */
    @Override
    public void showDialog() {

        super.showDialog();
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed first and the listener is called afterwards.
        dismissDialog();
        switch (v.getId()) {
            case R.id.tv_type1:
                onChildTypeSelectListener.onChildTypeSelect(0);
                break;
            case R.id.tv_type2:
                onChildTypeSelectListener.onChildTypeSelect(1);
                break;
        }
    }
}
