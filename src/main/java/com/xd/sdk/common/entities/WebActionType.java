/*
 * Source-retained IntDef that limits web action codes to CLOSE (0) and MESSAGE (1) at compile
 * time.
 */
package com.xd.sdk.common.entities;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@IntDef({
        WebActionType.CLOSE,
        WebActionType.MESSAGE,
})
public @interface WebActionType {
    int CLOSE = 0;
    int MESSAGE = 1;
}
