/*
 * Registered under the ISC name XDBridgeCommon. providerWebFunctions returns a list holding one
 * new InterceptorWebFunction on each call, and @Keep keeps the class from being stripped.
 */
package com.xd.sdk.common.isc;

import androidx.annotation.Keep;

import com.xd.sdk.common.web.function.InterceptorWebFunction;
import com.xd.sdk.core.isc.IscMethod;
import com.xd.sdk.core.isc.IscService;
import com.xd.sdk.web.bridge.IWebFunction;

import java.util.List;

import kotlin.collections.CollectionsKt;

@IscService("XDBridgeCommon")
@Keep
public final class IscBridgeCommonService {

    /**
     * The private constructor makes INSTANCE the only instance, although the exposed method is
     * static.
     */
    public static final IscBridgeCommonService INSTANCE = new IscBridgeCommonService();

    private IscBridgeCommonService() {
    }

    @IscMethod("providerWebFunctions")
    public static final List<IWebFunction> providerWebFunctions() {
        return CollectionsKt.listOf(new InterceptorWebFunction());
    }
}
