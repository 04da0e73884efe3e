/*
 * Declares the Retrofit endpoints behind server-driven ad reporting: list the events pending for a
 * user and client, mark them complete, and ask whether one named event should be reported. The
 * paths have no leading slash, so Retrofit resolves them under the base URL's own path rather than
 * at the host root.
 */
package com.xd.sdk.common.net.service;

import io.reactivex.Observable;

import com.xd.sdk.common.bean.ADNeedReportEventData;
import com.xd.sdk.common.bean.ADReportCompleteParams;
import com.xd.sdk.common.bean.ADReportCompleteResult;
import com.xd.sdk.common.bean.CheckADReportStatus;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface DBApiService {

    /**
     * 获取广告事件上报列表
     *
     * @param accountId   业务后台权益鉴权ID
     * @param tdsClientId TDS clientId
     **/
    @GET("api/sdk/callback/reportable-events")
    Observable<ADNeedReportEventData> getNeedReportEvents(@Query("userId") String accountId, @Query("tClientId") String tdsClientId);

    /**
     * 上报完成
     * @param params ADReportCompleteParams
     **/
    @POST("api/sdk/callback/report-event-complete")
    Observable<ADReportCompleteResult> reportEventComplete(@Body ADReportCompleteParams params);

    /**
     * 外部检查是否需要上报
     **/
    @GET("api/sdk/callback/report-event")
    Observable<CheckADReportStatus> checkClientReportEvent(@Query("userId") String accountId,
                                                    @Query("eventName") String eventName,
                                                    @Query("tClientId") String tdsClientId);
}
