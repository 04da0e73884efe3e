package com.xd.sdk.taptap.wrapper.model;

/**
 * A closed set of language choices, each a single shared INSTANCE. The private constructors keep
 * the INSTANCE as the only object of each class, so values can be compared by identity or with
 * instanceof. Adding a language means adding another nested class of the same shape.
 */
public interface LanguageWrapper {

    /**
     * Leaves the language choice to automatic selection instead of fixing one.
     */
    final class AUTO implements LanguageWrapper {
        public static final LanguageWrapper.AUTO INSTANCE = new LanguageWrapper.AUTO();
        private AUTO() {
        }
    }

    final class VI implements LanguageWrapper {
        public static final LanguageWrapper.VI INSTANCE = new LanguageWrapper.VI();
        private VI() {
        }
    }

    final class PT implements LanguageWrapper {
        public static final LanguageWrapper.PT INSTANCE = new LanguageWrapper.PT();
        private PT() {
        }
    }

    final class JP implements LanguageWrapper {
        public static final LanguageWrapper.JP INSTANCE = new LanguageWrapper.JP();
        private JP() {
        }
    }

    final class TH implements LanguageWrapper {
        public static final LanguageWrapper.TH INSTANCE = new LanguageWrapper.TH();
        private TH() {
        }
    }

    /**
     * Traditional and simplified Chinese are separate choices, alongside ZH_CN.
     */
    final class ZH_TW implements LanguageWrapper {
        public static final LanguageWrapper.ZH_TW INSTANCE = new LanguageWrapper.ZH_TW();
        private ZH_TW() {
        }
    }

    final class KR implements LanguageWrapper {
        public static final LanguageWrapper.KR INSTANCE = new LanguageWrapper.KR();
        private KR() {
        }
    }

    final class EN implements LanguageWrapper {
        public static final LanguageWrapper.EN INSTANCE = new LanguageWrapper.EN();
        private EN() {
        }
    }

    final class FR implements LanguageWrapper {
        public static final LanguageWrapper.FR INSTANCE = new LanguageWrapper.FR();
        private FR() {
        }
    }

    final class DE implements LanguageWrapper {
        public static final LanguageWrapper.DE INSTANCE = new LanguageWrapper.DE();
        private DE() {
        }
    }

    final class ES implements LanguageWrapper {
        public static final LanguageWrapper.ES INSTANCE = new LanguageWrapper.ES();
        private ES() {
        }
    }

    final class TR implements LanguageWrapper {
        public static final LanguageWrapper.TR INSTANCE = new LanguageWrapper.TR();
        private TR() {
        }
    }

    final class ID implements LanguageWrapper {
        public static final LanguageWrapper.ID INSTANCE = new LanguageWrapper.ID();
        private ID() {
        }
    }

    final class RU implements LanguageWrapper {
        public static final LanguageWrapper.RU INSTANCE = new LanguageWrapper.RU();
        private RU() {
        }
    }

    final class ZH_CN  implements LanguageWrapper {
        public static final LanguageWrapper.ZH_CN INSTANCE = new LanguageWrapper.ZH_CN();
        private ZH_CN() {
        }
    }
}
