/*
 * Keeps an ordered list of candidate base URLs for the SDK API and picks the current one by
 * weight. init fills the list once, based on the release flag and region. poll re-sorts the list
 * and records its head as the current host. reduceWeight and resetHostWeight then adjust the
 * weight of that current host. A higher weight comes first, and on equal weight a primary host
 * precedes a non-primary one. init, poll and both weight methods lock on the HostManager class.
 */
package com.xd.intl.common.net;

import android.util.Log;

import com.xd.sdk.core.utils.LifeUtil;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.sdk.common.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HostManager {
    private static final String TAG = "HttpEventListener";
    /**
     * Empty until init runs. Calling poll on the empty list throws IndexOutOfBoundsException, so
     * init must come first; Api's constructor calls it.
     */
    List<HostInfo> hostPriorityList = new ArrayList<>(5);
    private HostComparator hostComparator;
    private boolean initialized = false;
    /**
     * Base URL returned by the last poll; null before the first poll.
     */
    private String currentHost;

    static class Holder {
        static HostManager INSTANCE = new HostManager();
    }

    public static HostManager getInstance() {
        return HostManager.Holder.INSTANCE;
    }

    public HostManager() {
        this.hostComparator = new HostComparator();
    }

    public HostManager.HostInfo getHost(String url) {
        for (int i = 0; i < this.hostPriorityList.size(); i++) {
            HostInfo item = this.hostPriorityList.get(i);
            // Matches the exact baseUrl string; when two entries share a URL, the first one in the
            // current order is returned.
            if (item != null && item.baseUrl.equals(url)) {
                return item;
            }
        }

        return null;
    }

    public void init(boolean isOfficial) {
        synchronized (HostManager.class) {
            // Only the first call sets the list; later calls with another flag or region change
            // nothing.
            if (initialized) return;

            boolean isCN = XDConfigManager.getInstance().isRegionTypeCN();
            this.hostPriorityList = isOfficial ?
                    (isCN ? Arrays.asList(
                            new HostInfo("https://sdk-cn.example", true, 0),
                            new HostInfo("https://sdk-cn.example", false, 0)
                    ) : Arrays.asList(
                            new HostInfo("https://sdk-intl.example", true, 0),
                            new HostInfo("https://cdn-sdk-intl.example", false, 0)
                    )) :
                    (isCN ? Arrays.asList(
                            new HostInfo("https://test-sdk-cn.example", true, 0),
                            new HostInfo("https://test-sdk-cn.example", false, 0)
                    ) : Arrays.asList(
                            new HostInfo("https://test-sdk-intl.example", true, 0),
                            new HostInfo("https://test-sdk-intl.example", false, 0)
                    ));

            this.hostComparator = new HostManager.HostComparator();
            // Sorting ascending and then reversing puts the element the comparator ranks highest
            // at the head, which is the preferred host.
            Collections.sort(this.hostPriorityList, this.hostComparator);
            Collections.reverse(this.hostPriorityList);
            this.initialized = true;
        }
    }

    public HostInfo poll() {
        synchronized (HostManager.class) {
            // The list is re-sorted on every poll, so weight changes made since the last call take
            // effect.
            Collections.sort(this.hostPriorityList, this.hostComparator);
            Collections.reverse(this.hostPriorityList);
            this.currentHost = this.hostPriorityList.get(0).baseUrl;
            Log.d(TAG, Arrays.toString(this.hostPriorityList.toArray()));

            return this.hostPriorityList.get(0);
        }
    }

    public void reduceWeight(String url) {
        synchronized (HostManager.class) {
            // When the device is offline, the failure is not counted against the host, and the
            // weights stay unchanged.
            if(!NetworkUtils.isNetworkAvailable(LifeUtil.getApp())) {
                return;
            }

            // Acts on the host from the last poll. Before any poll, currentHost is null, no entry
            // matches, and nothing changes.
            HostInfo item = this.getHost(this.currentHost);
            Log.d(TAG, "reduce weight:" + this.currentHost);
            if (item != null) {
                item.reduceWeight();
            }
        }

    }

    public void resetHostWeight(String url) {
        synchronized (HostManager.class) {
            HostInfo item = this.getHost(this.currentHost);
            if (item != null) {
                item.resetWeight();
            }
        }
    }

    public static class HostInfo {
        public final String baseUrl;
        public final boolean isPrimary;
        private final int defaultOrder;
        private int weight;

        public HostInfo(String baseUrl, boolean isPrimary, int defaultOrder) {
            this.baseUrl = baseUrl;
            this.isPrimary = isPrimary;
            this.defaultOrder = defaultOrder;
            this.weight = 0;
        }

        public void reduceWeight() {
            // Stops at Integer.MIN_VALUE, so repeated failures never wrap the weight around to a
            // large positive value.
            if (this.weight > Integer.MIN_VALUE) {
                --this.weight;
            }

        }

        public void resetWeight() {
            this.weight = 0;
        }

        @Override
        public String toString() {
            return "HostInfo{baseUrl='" + this.baseUrl + "', isPrimary=" + this.isPrimary + ", weight=" + this.weight
                    + ", defaultOrder=" + this.defaultOrder + "}";
        }
    }

    static class HostComparator implements Comparator<HostInfo> {
        HostComparator() {
        }

        /**
         * Compares by weight first, then ranks primary above non-primary, then falls back to
         * defaultOrder. Example: a primary host at weight -1 against a non-primary at 0 gives -1 -
         * 0 = -1, so after the reverse in poll the non-primary host leads.
         */
        @Override
        public int compare(HostInfo o1, HostInfo o2) {
            int result;
            if (o1.weight == o2.weight) {
                if (o1.isPrimary && o2.isPrimary) {
                    result = o1.defaultOrder - o2.defaultOrder;
                } else if (o1.isPrimary) {
                    result = 1;
                } else if (o2.isPrimary) {
                    result = -1;
                } else {
                    result = o1.defaultOrder - o2.defaultOrder;
                }
            } else {
                result = o1.weight - o2.weight;
            }

            return result;
        }
    }
}
