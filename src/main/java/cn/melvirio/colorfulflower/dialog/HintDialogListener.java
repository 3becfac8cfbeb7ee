package cn.melvirio.colorfulflower.dialog;

/**
 * 点击确定按钮监听
 */
public interface HintDialogListener {
	
	/**
	 * 点击确定按钮回调
	 */
	void clickConfirmButton();
}
