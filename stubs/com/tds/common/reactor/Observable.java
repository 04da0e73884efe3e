package com.tds.common.reactor;

import com.tds.common.reactor.functions.Action1;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;

/**
 * Stand-in for the maker's common library's reactive stream (not in the tree): it hands each call on
 * to the RxJava 2 Observable it wraps.
 */
public class Observable<T> {
    private final io.reactivex.Observable<T> source;

    public Observable(io.reactivex.Observable<T> source) {
        this.source = source;
    }

    public Observable<T> subscribeOn(Scheduler scheduler) {
        return new Observable<>(source.subscribeOn(scheduler));
    }

    public Observable<T> observeOn(Scheduler scheduler) {
        return new Observable<>(source.observeOn(scheduler));
    }

    public Disposable subscribe(Action1<? super T> onNext, Action1<Throwable> onError) {
        return source.subscribe(onNext::call, onError::call);
    }
}
