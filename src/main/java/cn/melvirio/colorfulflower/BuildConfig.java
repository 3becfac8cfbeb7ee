package cn.melvirio.colorfulflower;

public final class BuildConfig {

	/** 是否是调试模式 */
    public static final boolean DEBUG = true;

}
