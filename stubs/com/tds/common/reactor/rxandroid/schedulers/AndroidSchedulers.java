package com.tds.common.reactor.rxandroid.schedulers;

import io.reactivex.Scheduler;

/** Stand-in for the maker's common library's Android scheduler (not in the tree): RxAndroid 2's. */
public final class AndroidSchedulers {
    public static Scheduler mainThread() {
        return io.reactivex.android.schedulers.AndroidSchedulers.mainThread();
    }
}
