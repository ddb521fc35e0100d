/*
 * Runs one server call per start(). The RequestContext over the game's stored login is built on
 * the calling thread, doRequest runs on a new thread, and the outcome is posted to the main
 * looper. There onComplete gets a TaskHandler wrapping the listener; an override may act on the
 * result first, but the listener hears nothing unless handler.handle is called. activity and
 * gameId are read at the moment start is called.
 */
package com.netease.mpay.oversea.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.netease.mpay.oversea.channel.ChannelSession;
import com.netease.mpay.oversea.common.result.TaskResult;
import com.netease.mpay.oversea.data.LoginInfoBuilder;
import com.netease.mpay.oversea.data.model.LoginInfo;

/**
 * A server request of the game: start() runs doRequest off the main thread, then onComplete on the
 * main thread, which hands the result to the listener.
 */
public abstract class ApiTask<T> {
    public interface TaskListener<T> {
        void onSuccess(T response);

        void onFailure(RequestException error);
    }

    /**
     * What a request step reads: the game's stored login and the signed-in account.
     */
    public static class RequestContext {
        public final LoginInfoBuilder storage;

        public RequestContext(LoginInfoBuilder storage) {
            this.storage = storage;
        }

        /** The account signed in in this process, else the stored login. */
        public LoginInfo getAccount() {
            LoginInfo account = ChannelSession.get();
            // open() rereads the preferences on every call, so a login saved since then is seen;
            // the in-process account wins when it is set.
            return account != null ? account : storage.open().getLoginInfo();
        }
    }

    protected Activity activity;
    protected String appName;
    protected String gameId;
    private final TaskListener<T> listener;

    public ApiTask(Activity activity, String appName, String gameId, TaskListener<T> listener) {
        this.activity = activity;
        this.appName = appName;
        this.gameId = gameId;
        this.listener = listener;
    }

    protected abstract Object doRequest(RequestContext context) throws RequestException;

    protected void onComplete(TaskResult result, TaskHandler handler) {
        handler.handle(result);
    }

    public void start() {
        final RequestContext context = new RequestContext(new LoginInfoBuilder(activity, gameId));
        new Thread(new Runnable() {
            @Override
            public void run() {
                TaskResult result;
                try {
                    // Whatever doRequest returns, null included, becomes a success; only a thrown
                    // RequestException becomes a failure result.
                    result = new TaskResult(doRequest(context));
                } catch (RequestException e) {
                    result = new TaskResult(e);
                }
                final TaskResult done = result;
                // The listener therefore always runs on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onComplete(done, new TaskHandler(listener));
                    }
                });
            }
        }).start();
    }
}
