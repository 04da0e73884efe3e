package com.google.android.gms.tasks;

/**
 * Stand-in for Google Play services' task listener (gms Tasks): told once the task is complete.
 */
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
