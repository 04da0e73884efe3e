package com.xd.intl.common.net.service;

import com.xd.sdk.common.bean.ADNeedReportEventData;
import com.xd.sdk.common.bean.ADReportCompleteParams;
import com.xd.sdk.common.bean.ADReportCompleteResult;
import com.xd.sdk.common.bean.CheckADReportStatus;

import kotlin.Metadata;

import io.reactivex.Observable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

@Metadata(
        d1 = {"\u0000.\n\u0002\u0018\u0002\n\u0002\u0010\u0000\n\u0000\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0000\n\u0002\u0010\u000e\n\u0002\b\u0003\n\u0002\u0018\u0002\n\u0000\n\u0002\u0018\u0002\n\u0000\n\u0002\u0018\u0002\n\u0000\bf\u0018\u00002\u00020\u0001J0\u0010\u0002\u001a\b\u0012\u0004\u0012\u00020\u00040\u00032\n\b\u0001\u0010\u0005\u001a\u0004\u0018\u00010\u00062\b\b\u0001\u0010\u0007\u001a\u00020\u00062\n\b\u0001\u0010\b\u001a\u0004\u0018\u00010\u0006H'J&\u0010\t\u001a\b\u0012\u0004\u0012\u00020\n0\u00032\n\b\u0001\u0010\u0005\u001a\u0004\u0018\u00010\u00062\n\b\u0001\u0010\b\u001a\u0004\u0018\u00010\u0006H'J\u0018\u0010\u000b\u001a\b\u0012\u0004\u0012\u00020\f0\u00032\b\b\u0001\u0010\r\u001a\u00020\u000eH'\u00a8\u0006\u000f"},
        d2 = {"Lcom/xd/intl/common/net/service/DBApiService;", "", "checkClientReportEvent", "Lio/reactivex/Observable;", "Lcom/xd/intl/common/bean/CheckADReportStatus;", "userId", "", "eventName", "tClientId", "getNeedReportEvents", "Lcom/xd/intl/common/bean/ADNeedReportEventData;", "reportEventComplete", "Lcom/xd/intl/common/bean/ADReportCompleteResult;", "aDReportCompleteParams", "Lcom/xd/intl/common/bean/ADReportCompleteParams;", "lib-common_release"},
        k = 1,
        mv = {1, 5, 1},
        xi = 48
)
public interface DBApiService {
    /**
     * 检查 AD 的广告事件上报状态
     * @param userId uid
     * @param eventName 事件名称
     * @param tClientId tClientId
     * @return CheckADReportStatus
     */
    @GET("api/sdk/callback/report-event")
    @NotNull
    Observable<CheckADReportStatus> checkClientReportEvent(@Query("userId") @Nullable String userId, @Query("eventName") @NotNull String eventName, @Query("tClientId") @Nullable String tClientId);

    /**
     * 获取 AD 需上报的广告事件
     */
    @GET("api/sdk/callback/reportable-events")
    @NotNull
    Observable<ADNeedReportEventData> getNeedReportEvents(@Query("userId") @Nullable String userId, @Query("tClientId") @Nullable String tClientId);

    /**
     * 事件上报成功，通知AD事件上报结果
     */
    @POST("api/sdk/callback/report-event-complete")
    @NotNull
    Observable<ADReportCompleteResult> reportEventComplete(@Body @NotNull ADReportCompleteParams aDReportCompleteParams);
}
