/*
 * Holds exactly one outcome: success with data and a null error, or failure with the error and
 * null data.
 */
package com.netease.mpay.oversea.common.result;

import com.netease.mpay.oversea.common.RequestException;

/**
 * What a task's request step ended with: its answer on success, else the error.
 */
public class TaskResult {
    /**
     * Test this rather than data, since a successful request may carry null data.
     */
    public final boolean success;
    public final Object data;
    public final RequestException error;

    public TaskResult(Object data) {
        this.success = true;
        this.data = data;
        this.error = null;
    }

    public TaskResult(RequestException error) {
        this.success = false;
        this.data = null;
        this.error = error;
    }
}
