package com.tds.common.reactor.schedulers;

import io.reactivex.Scheduler;

/** Stand-in for the maker's common library's schedulers (not in the tree): RxJava 2's. */
public final class Schedulers {
    public static Scheduler newThread() {
        return io.reactivex.schedulers.Schedulers.newThread();
    }
}
