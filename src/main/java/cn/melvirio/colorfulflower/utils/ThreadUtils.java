/*
 * Starts a new Thread for each runInThread call and posts runUIThread tasks to the handler
 * MyApplication held when this class loaded.
 */
package cn.melvirio.colorfulflower.utils;

import android.os.Handler;

import cn.melvirio.colorfulflower.application.MyApplication;

public class ThreadUtils {
    private static Handler handler = MyApplication.handler;

    public static void runInThread(Runnable run) {
        new Thread(run).start();
    }

    //在子线程中执行UI线程的代码
    public static void runUIThread(Runnable run) {
        handler.post(run);
    }
}
