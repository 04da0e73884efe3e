/*
 * Models a certificate upload state as one of three singleton classes with private constructors.
 * Each state therefore has exactly one object, and callers can test it with instanceof or by
 * comparing against INSTANCE.
 */
package com.xd.sdk.payment.global.domain.processor;

public interface CertificateUploadResult {
    /**
     * 处理中
     */
    final class PROCESSING implements CertificateUploadResult {
        public static final PROCESSING INSTANCE = new PROCESSING();

        private PROCESSING() {
        }
    }

    /**
     * 上传成功
     */
    final class SUCCESS implements CertificateUploadResult {
        public static final SUCCESS INSTANCE = new SUCCESS();

        private SUCCESS() {
        }
    }

    /**
     * 上传失败
     */
    final class FAILED implements CertificateUploadResult {
        public static final FAILED INSTANCE = new FAILED();

        private FAILED() {
        }
    }
}
