/*
 * Builds a share param model, optionally starting from an existing one.
 */
package com.xd.sdk.sharing.base

interface ShareParamBuilder<MODEL, BUILDER> {
    fun readFrom(param: MODEL?): BUILDER

    fun build(): MODEL
}
