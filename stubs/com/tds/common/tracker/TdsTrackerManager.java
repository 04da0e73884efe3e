/*
 * Stand-in for the maker's common library's event tracker (not in the tree): track() writes the
 * event set on the shared instance to the log.
 */
package com.tds.common.tracker;

import android.util.Log;

import com.tds.common.tracker.model.NetworkStateModel;

public class TdsTrackerManager {

    private static final TdsTrackerManager INSTANCE = new TdsTrackerManager();

    private int trackerType;
    private TrackerEvent trackerEvent;

    public static TdsTrackerManager getInstance() {
        return INSTANCE;
    }

    public synchronized TdsTrackerManager withTrackerType(int trackerType) {
        this.trackerType = trackerType;
        return this;
    }

    public synchronized TdsTrackerManager withTrackerEvent(TrackerEvent trackerEvent) {
        this.trackerEvent = trackerEvent;
        return this;
    }

    public synchronized void track() {
        Log.i("TdsTracker", "type=" + trackerType + " event=" + trackerEvent);
    }

    public static class TrackerEvent {
        private NetworkStateModel networkStateModel;

        public TrackerEvent withNetworkStateModel(NetworkStateModel networkStateModel) {
            this.networkStateModel = networkStateModel;
            return this;
        }

        @Override
        public String toString() {
            return "{network=" + networkStateModel + "}";
        }
    }
}
