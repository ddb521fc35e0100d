/*
 * Routes a TaskResult to onSuccess with its data or to onFailure with its exception, and does
 * nothing when the listener is null.
 */
package com.netease.mpay.oversea.common;

import com.netease.mpay.oversea.common.result.TaskResult;

/**
 * Hands a task's result to its listener.
 */
public class TaskHandler {
    private final ApiTask.TaskListener<Object> listener;

    @SuppressWarnings("unchecked")
    public TaskHandler(ApiTask.TaskListener<?> listener) {
        // The unchecked cast lets any listener take the untyped data; that data must really be the
        // listener's T, or the listener fails with ClassCastException.
        this.listener = (ApiTask.TaskListener<Object>) listener;
    }

    public void handle(TaskResult result) {
        if (listener == null) {
            return;
        }
        if (result.success) {
            listener.onSuccess(result.data);
        } else {
            listener.onFailure(result.error);
        }
    }
}
