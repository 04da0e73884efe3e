package com.google.android.play.core.tasks;

/**
 * Stand-in for the Play Core library's task listener: told once the task is complete.
 */
public interface OnCompleteListener<ResultT> {
    void onComplete(Task<ResultT> task);
}
