/*
 * Contract for a task that can be cancelled and queried.
 */
package com.vn.daltenor.iinterface;

public interface ICancelableTask {
    void cancel();

    boolean finish();

    boolean isCancelled();
}
