// Stand-in for the crash handler library com.netease.androidcrashhandler (the called members only):
// the handler for uncaught exceptions. On a crash it writes the stack trace into the app's cache
// folder, runs the callback, and posts a report built from the default entity with the trace attached
// (identify = the crash identity, error_type JAVA); then the handler that was there before goes on.
package com.netease.androidcrashhandler;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.UUID;

public class AndroidCrashHandler implements Thread.UncaughtExceptionHandler {
    private static AndroidCrashHandler instance;

    private final MyNetworkUtils networkUtils = new MyNetworkUtils();
    private MyCrashCallBack callBack;
    private Context context;
    private Thread.UncaughtExceptionHandler previous;
    private volatile String crashIdentity;

    public static synchronized AndroidCrashHandler getInstance() {
        if (instance == null) {
            instance = new AndroidCrashHandler();
        }
        return instance;
    }

    public MyNetworkUtils getNetworkUtils() {
        return networkUtils;
    }

    public void setCallBack(MyCrashCallBack callBack) {
        this.callBack = callBack;
    }

    /** The game's resource version, sent with every later report. */
    public void setResVersion(String version) {
        networkUtils.getDefaultPostEntity().setParam("res_version", version);
    }

    /** The identity of the crash being handled; null before any crash. */
    public String getCrashIdentity() {
        return crashIdentity;
    }

    /** Installs this handler in front of the current default one (once). */
    public void startCrashHandle(Context context) {
        this.context = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            previous = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        crashIdentity = UUID.randomUUID().toString();
        File trace = new File(context.getCacheDir(), crashIdentity + ".trace");
        try (PrintWriter writer = new PrintWriter(trace)) {
            writer.println("thread " + thread.getName());
            error.printStackTrace(writer);
        } catch (IOException e) {
            Log.e("AndroidCrashHandler", "cannot write " + trace, e);
        }
        if (callBack != null) {
            callBack.crashCallBack();
        }
        MyPostEntity report = new MyPostEntity(networkUtils.getDefaultPostEntity());
        report.setParam("identify", crashIdentity);
        report.setParam("error_type", "JAVA");
        report.setFile(trace, crashIdentity + ".trace", "text/plain");
        networkUtils.post(report);
        if (previous != null) {
            previous.uncaughtException(thread, error);
        }
    }
}
