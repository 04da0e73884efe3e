package com.xd.sdk.common.net.service;

import A0.l_2;

import com.xd.sdk.common.bean.ADNeedReportEventData;
import com.xd.sdk.common.bean.ADReportCompleteParams;
import com.xd.sdk.common.bean.ADReportCompleteResult;
import com.xd.sdk.common.bean.CheckADReportStatus;

import e2.a_2;
import e2.f_2;
import e2.o_2;
import e2.t_2;

/**
 * Ad event reporting endpoints. accountId is sent as query "userId" and tdsClientId as
 * "tClientId". ADsSdkHelper passes "" for accountId when no user is logged in, and may pass a null
 * tdsClientId.
 */
public interface DBApiService {

    /**
     * 获取广告事件上报列表
     *
     * @param accountId   业务后台权益鉴权ID
     * @param tdsClientId TDS clientId
     **/
    @f_2("api/sdk/callback/reportable-events")
    l_2<ADNeedReportEventData> getNeedReportEvents(@t_2("userId") String accountId, @t_2("tClientId") String tdsClientId);

    /**
     * 上报完成
     * @param params ADReportCompleteParams
     **/
    @o_2("api/sdk/callback/report-event-complete")
    l_2<ADReportCompleteResult> reportEventComplete(@a_2 ADReportCompleteParams params);

    /**
     * 外部检查是否需要上报
     **/
    @f_2("api/sdk/callback/report-event")
    l_2<CheckADReportStatus> checkClientReportEvent(@t_2("userId") String accountId,
                                                    @t_2("eventName") String eventName,
                                                    @t_2("tClientId") String tdsClientId);
}
