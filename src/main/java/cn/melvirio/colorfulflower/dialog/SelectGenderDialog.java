/*
 * Lets the user pick one of two rows and reports the pick as 0 or 1. The last pick is kept in
 * isfemale so that the next showDialog marks the matching image. The field starts as false, so the
 * first display marks the male row.
 */
package cn.melvirio.colorfulflower.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import cn.melvirio.colorfulflower.R;

public class SelectGenderDialog extends BaseDialog implements View.OnClickListener {

    private OnGenderSelectListener onGenderSelectListener;
    /**
     * Kept after dismissal; showDialog reads it to choose which image gets the selected drawable.
     */
    private boolean isfemale;
    private ImageView iv_male, iv_female;

    public SelectGenderDialog(Context context, OnGenderSelectListener onGenderSelectListener) {
        super(context);
        this.onGenderSelectListener = onGenderSelectListener;
    }

    @Override
    public Dialog initDialog(Context context) {
        View view = View.inflate(context, R.layout.popwin_selectgender, null);
        view.findViewById(R.id.ll_selectmale).setOnClickListener(this);
        view.findViewById(R.id.ll_selectfemale).setOnClickListener(this);
        iv_male = (ImageView) view.findViewById(R.id.iv_male);
        iv_female = (ImageView) view.findViewById(R.id.iv_female);
        return initMatchDialog(view, context, Gravity.CENTER, android.R.style.Animation_InputMethod);
    }


    public interface OnGenderSelectListener {
        public void onGenderSelect(int sex);
    }

    @Override
    public void showDialog() {
        // Exactly one image gets is_select: when isfemale is true, iv_female is marked and iv_male
        // is not.
        iv_male.setImageResource(isfemale ? R.drawable.no_select : R.drawable.is_select);
        iv_female.setImageResource(isfemale ? R.drawable.is_select : R.drawable.no_select);
        super.showDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_selectmale:
                isfemale = false;
                break;
            case R.id.ll_selectfemale:
                isfemale = true;
                break;
        }
        // Tapping the female row sets the flag to true and reports 1; the male row reports 0. The
        // listener from the constructor is called before dismissal.
        onGenderSelectListener.onGenderSelect(isfemale ? 1 : 0);
        dismissDialog();
    }
}
