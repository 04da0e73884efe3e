package com.xd.intl.common.model;

/**
 * Action base class
 */
public class Action {
}
