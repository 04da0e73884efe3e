package com.xd.sdk.taptap.wrapper.model;

/**
 * Outcome of a share call, each a singleton INSTANCE that can be compared by identity.
 */
public interface ShareResultCode {

    final class Unknown implements ShareResultCode {

        public static final ShareResultCode.Unknown INSTANCE = new ShareResultCode.Unknown();

        private Unknown() {
        }

    }

    final class Success implements ShareResultCode {

        public static final ShareResultCode.Success INSTANCE = new ShareResultCode.Success();

        private Success() {
        }

    }

    final class Unsupported implements ShareResultCode {

        public static final ShareResultCode.Unsupported INSTANCE = new ShareResultCode.Unsupported();

        private Unsupported() {
        }

    }

    /**
     * Returned when the app the share needs is not installed.
     */
    final class NotInstalled implements ShareResultCode {

        public static final ShareResultCode.NotInstalled INSTANCE = new ShareResultCode.NotInstalled();

        private NotInstalled() {
        }

    }

}
