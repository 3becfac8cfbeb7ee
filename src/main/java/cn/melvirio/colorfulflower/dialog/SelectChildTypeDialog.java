package cn.melvirio.colorfulflower.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import cn.melvirio.colorfulflower.R;

public class SelectChildTypeDialog extends BaseDialog implements View.OnClickListener {

    private OnGenderSelectListener onUploadImgListener;

    /**
     * The listener is called without a null check, so it must not be null.
     */
    public SelectChildTypeDialog(Context context, OnGenderSelectListener onUploadImgListener) {
        super(context);
        this.onUploadImgListener = onUploadImgListener;
    }

    @Override
    public Dialog initDialog(Context context) {
        View view = View.inflate(context, R.layout.popwin_selectchildtype, null);
        view.findViewById(R.id.tv_type1).setOnClickListener(this);
        view.findViewById(R.id.tv_type2).setOnClickListener(this);
        return initMatchDialog(view, context, Gravity.CENTER, android.R.style.Animation_InputMethod);
    }


    public interface OnGenderSelectListener {
        public void onUploadImg(int sex);
    }

    @Override
    public void showDialog() {

        super.showDialog();
    }

    @Override
    public void onClick(View v) {
        // The dialog dismisses on any click before the listener is told.
        dismissDialog();
        switch (v.getId()) {
            case R.id.tv_type1:
                // tv_type1 reports 0 and tv_type2 reports 1.
                onUploadImgListener.onUploadImg(0);
                break;
            case R.id.tv_type2:
                onUploadImgListener.onUploadImg(1);
                break;
        }
    }
}
