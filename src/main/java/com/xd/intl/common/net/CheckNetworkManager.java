/*
 * Probes the SDK hosts for the current region with one GET each, and outside the CN region reports
 * each HTTP code and latency to the tracker. checkNetwork starts one probe per host on the io
 * scheduler and returns at once. checkServer performs the blocking request and emits a single
 * CheckNetworkResponse or an error, and doCheck turns that result into a tracker event. The
 * checked flag stops later calls once a run has started.
 */
package com.xd.intl.common.net;

import android.os.SystemClock;

import com.tds.common.tracker.TdsTrackerManager;
import com.tds.common.tracker.model.NetworkStateModel;
import com.xd.intl.common.entities.CheckNetworkResponse;
import com.xd.sdk.common.utils.GUIDHelper;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.utils.XDConfigManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CheckNetworkManager {
    /**
     * Created lazily by getApiClient. It is a bare client without the interceptors or event
     * listener that NetworkHelper adds.
     */
    private OkHttpClient okHttpClient = null;

    /**
     * 是否检测过了
     */
    public boolean checked = false;

    static class Holder {
        /**
         * The holder class is loaded only when getInstance first touches it, and JVM class
         * initialisation creates exactly one instance.
         */
        static CheckNetworkManager INSTANCE = new CheckNetworkManager();
    }

    public static CheckNetworkManager getInstance() {
        return CheckNetworkManager.Holder.INSTANCE;
    }

    private Observable<CheckNetworkResponse> checkServer(final String host) {
        return Observable.create(new ObservableOnSubscribe<CheckNetworkResponse>() {
            @Override
            public void subscribe(ObservableEmitter<CheckNetworkResponse> emitter) {
                try {
                    // elapsedRealtime is monotonic, so the measured delay is not skewed by
                    // wall-clock changes during the call.
                    long startTime = SystemClock.elapsedRealtime();
                    HttpUrl url = HttpUrl.get(host + "/network/v1/connectivityTest");
                    Request request = new Request.Builder().url(url).build();
                    // This is a synchronous call; doCheck subscribes on Schedulers.io(), so it
                    // blocks a background thread.
                    Response response = getApiClient().newCall(request).execute();
                    try {
                        long endTime = SystemClock.elapsedRealtime();

                        // onNext runs on this thread before the finally block closes the response,
                        // so observers must read from the response inside onNext.
                        emitter.onNext(new CheckNetworkResponse(response, endTime - startTime));
                    } finally {
                        response.close();
                    }
                } catch (Exception e) {
                    // Any failure, whether a malformed URL in HttpUrl.get or a network error, goes
                    // to onError; no value and no onComplete follow.
                    emitter.onError(e);
                }
            }
        });
    }

    public void checkNetwork() {
        if (this.checked) {
            return;
        }

        TDSLogger.i("Check Network");

        List<String> servers;

        boolean isCN = XDConfigManager.getInstance().isRegionTypeCN();

        if (isCN) {
            servers = Arrays.asList("https://sdk-cn.example", "https://sdk-cn.example");
        } else {
            servers = Arrays.asList("https://sdk-intl.example", "https://cdn-sdk-intl.example");
        }

        // Both probes share one id so their tracker events can be grouped; it is the device UID
        // followed by a random UUID.
        String sessionId = GUIDHelper.INSTANCE.getUID() + UUID.randomUUID();

        for (String server : servers) {
            doCheck(sessionId, server);
        }

        // The flag is set once the probes are launched, not when they finish, so a second call
        // returns early even while the probes are still running.
        this.checked = true;
    }

    private void doCheck(final String sessionId, final String server) {
        checkServer(server).subscribeOn(Schedulers.io()).subscribe(new DisposableObserver<CheckNetworkResponse>() {
            @Override
            public void onNext(CheckNetworkResponse value) {
                // Results in the CN region are dropped without tracking.
                if (!XDConfigManager.getInstance().isRegionTypeCN()) {
                    TdsTrackerManager.TrackerEvent event = new TdsTrackerManager.TrackerEvent()
                            .withNetworkStateModel(new NetworkStateModel()
                                    .withHttpCode(value.response.code())
                                    .withSessionId(sessionId)
                                    .withDelay(value.delay)
                                    .withHost(server)
                            );
                    TdsTrackerManager.getInstance()
                            .withTrackerType(2)
                            .withTrackerEvent(event)
                            .track();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (!XDConfigManager.getInstance().isRegionTypeCN()) {
                    // A failed probe is reported with code 9999 and a delay of 0 instead of a real
                    // status.
                    TdsTrackerManager.TrackerEvent event = new TdsTrackerManager.TrackerEvent()
                            .withNetworkStateModel(new NetworkStateModel()
                                    .withHttpCode(9999)
                                    .withSessionId(sessionId)
                                    .withDelay(0L)
                                    .withHost(server)
                            );
                    TdsTrackerManager.getInstance()
                            .withTrackerType(2)
                            .withTrackerEvent(event)
                            .track();
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private OkHttpClient getApiClient() {
        if (this.okHttpClient == null) {
            okHttpClient = new OkHttpClient();
        }
        return okHttpClient;
    }
}
