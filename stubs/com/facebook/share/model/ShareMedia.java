package com.facebook.share.model;

/** Stand-in for the Facebook share SDK's photo or video. */
public abstract class ShareMedia {
}
