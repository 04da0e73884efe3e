package com.tds.common.reactor.functions;

/** Stand-in for the maker's common library's one-argument action (not in the tree). */
public interface Action1<T> {
    void call(T t);
}
