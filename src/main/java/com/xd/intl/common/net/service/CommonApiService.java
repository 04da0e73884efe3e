/*
 * Declares Retrofit endpoints for startup agreement and configuration data and for uploads, each
 * returned as an RxJava Observable. The agreement and config GETs each come in two forms on the
 * same path. One form takes no arguments; the other sends clientId and countryCode, plus sdkLang
 * for config, as explicit query parameters. The POSTs send their argument as the request body.
 */
package com.xd.intl.common.net.service;

import com.xd.intl.common.config.XDGServerConfig;
import com.xd.intl.common.entities.AgreementConfig;
import com.xd.intl.common.entities.AgreementConfirmParam;
import com.xd.intl.common.entities.AgreementConfirmResult;
import com.xd.sdk.common.entities.UploadConfigWrapper;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface CommonApiService {
    @GET("/api/init/v1/agreement")
    Observable<AgreementConfig> fetchAgreementConfig();

    @GET("/api/init/v1/agreement")
    Observable<AgreementConfig> fetchAgreementConfigWithoutCommonParams(
            @Query("clientId") String clientId,
            @Query("countryCode") String countryCode);

    @GET("/api/init/v1/config")
    Observable<XDGServerConfig> fetchTDSCoreConfig();

    @GET("/api/init/v1/config")
    Observable<XDGServerConfig> fetchConfigWithoutCommonParams(
            @Query("clientId") String clientId,
            @Query("sdkLang") String lang,
            @Query("countryCode") String countryCode);

    @POST("/api/account/v1/agreement/confirm")
    Observable<AgreementConfirmResult> uploadAgreementConfirm(@Body AgreementConfirmParam param);


    @POST("/api/v1/config/upload")
    Observable<Object> uploadConfig(@Body UploadConfigWrapper wrapper);
}
