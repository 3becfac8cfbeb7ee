/*
 * Holds the app's custom message-push permission string as a constant.
 */
package cn.melvirio.colorfulflower;

public final class Manifest {

	/** 权限 */
    public static final class permission {
        /** 消息推送权限 */
		public static final String JPUSH_MESSAGE = "cn.melvirio.colorfulflower.permission.JPUSH_MESSAGE";
    }
}
