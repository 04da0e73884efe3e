package com.facebook.share.model;

/** Stand-in for the Facebook share SDK's content base. */
public abstract class ShareContent<P, E> {
}
