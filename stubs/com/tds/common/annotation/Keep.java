package com.tds.common.annotation;

/**
 * Stand-in for the maker's common library's keep marker: tells the shrinker to keep the
 * annotated declaration; it does nothing at run time.
 */
public @interface Keep {
}
