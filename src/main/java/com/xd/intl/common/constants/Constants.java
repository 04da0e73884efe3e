/*
 * Collects fixed values in nested static classes by topic: environment names, regional base URLs,
 * Retrofit instance names, keys for common request queries and headers, user-status and
 * login-error codes, regions, agreement pages, a response error code and a JavaScript bridge
 * script. Nothing here holds state; every field is a compile-time constant, so Java copies its
 * value into the classes that use it, and those classes must be recompiled when a value changes.
 */
package com.xd.intl.common.constants;

public class Constants {

    public static class Env {
        // 本地测试环境
        public static final String ENV_LOCAL = "local";
        // 沙盒环境
        public static final String ENV_SANDBOX = "sandbox";
        // 在线生产环境
        public static final String ENV_CLOUD = "cloud";
    }

    /**
     * Base URLs come in major, backup and test variants for each of the CN and global regions,
     * with no trailing slash; the IP check, slide risk and DB endpoints stand alone.
     */
    public static class API {
        public static final String MAJOR_CN_BASE_URL = "https://sdk-cn.example";
        public static final String BACKUP_CN_BASE_URL = "https://sdk-cn.example";
        public static final String TEST_CN_BASE_URL = "https://test-sdk-cn.example";

        public static final String MAJOR_GLOBAL_BASE_URL = "https://sdk-global.example";
        public static final String BACKUP_GLOBAL_BASE_URL = "https://cdn-sdk-global.example";
        public static final String TEST_GLOBAL_BASE_URL = "https://test-sdk-global.example";

        /**
         * 检查网络地址URL
         */
        public static final String CHECK_IP_BASE_URL = "https://ip.example";

        public static final String ACCOUNT_SLIDE_RISK_URL = "https://login-sdk-cn.example/awsc";

        public static final String DB_BASE_URL = "https://api.tapdb.net";

    }

    public static final String AUTO_RECOGNIZE_IP_ADDRESS_RETROFIT_NAME = "xdg_auto_ip";

    public static final String RETROFIT_NAME = "tds";

    public static final String RETROFIT_NAME_WITHOUT_DEVICE_INFO = "xd-cn_retrofit_without_device_info";

    /**
     * The string values are the keys; renaming a Java field leaves them intact, while editing a
     * value changes the key itself.
     */
    public static class HTTP_COMMON_QUERIES {
        // 用户Android ID
        public static final String HEAD_ANDROIDID = "anid";
        // 游戏包渠道
        public static final String HEAD_CHANNEL = "chn";
        // 游戏包名
        public static final String HEAD_PACKAGE_NAME = "pkgName";
        // 用户所在国家
        public static final String HEAD_LOCATION = "loc";
        // 客户端 OS 版本
        public static final String HEAD_OS_VERSION = "os";
        // 平台ID
        public static final String HEAD_PLATFORM = "pt";
        // 游戏包VersionName
        public static final String HEAD_APP_VERSION_NAME = "appVer";
        // 游戏包VersionCode
        public static final String HEAD_APP_VERSION_CODE = "appVerCode";
        // SDK版本
        public static final String HEAD_SDK_VERSION = "sdkVer";
        // AdjustID
        public static final String HEAD_GOODADSID = "adid";
        // 客户端当前时区
        public static final String HEAD_TIME = "time";
        // 设备唯一标识
        public static final String HEAD_DID = "did";
        //原始设备 ID
        public static final String HEAD_ORIGIN_DID = "origDid";
        //clientId
        public static final String HEAD_CLIENT_ID = "clientId";
        // 当前使用的语言
        public static final String HEAD_LANGUAGE = "lang";
        // 设备品牌
        public static final String HEAD_BRAND = "brand";
        // 设备型号
        public static final String HEAD_MODEL = "mod";
        // 客户端运行内存
        public static final String HEAD_MEMORY = "mem";
        // 分辨率
        public static final String HEAD_RESOLUTION = "res";
        // CPU
        public static final String HEAD_CPU = "cpu";
        // 网络运营商名称
        public static final String MOBILE_NETWORK_NAME = "mnn";
        // 移动网络国家号和移动网络运营商号，（MCC + MNC）
        public static final String MOBILE_MCC_MNC = "mccnc";
        //包签名
        public static final String HEAD_PKG_SIGNATURE = "pkgSignature";

    }

    /**
     * Standard HTTP header names, spelled as HTTP defines them.
     */
    public static class HTTP_COMMON_HEADERS {
        public static final String HEAD_AUTHORIZATION = "Authorization";

        public static final String HEAD_ACCEPT_LANGUAGE = "Accept-Language";
    }

    /**
     * Codes fall in separate bands: login results 1 to 3, bind changes 4097 and 4098 (0x1001 and
     * 0x1002), the protocol case 8193 (0x2001), and logout and deletion 0x9001 and 0x9002, which
     * are 36865 and 36866 in decimal.
     */
    public static class USER_STATUS_RESULT {
        /**
         * 登录结果：登入成功
         */
        public static final int LOGIN_RESULT_SUCCESS_CODE = 1;
        /**
         * 登录结果：登入失败
         */
        public static final int LOGIN_RESULT_FAILED_CODE = 2;
        /**
         * 登录结果：用户取消登陆
         */
        public static final int LOGIN_RESULT_CANCEL_CODE = 3;

        /**
         * 登出回调
         */
        public static final int LOGOUT_CODE = 0x9001;

        /**
         * 注销成功回调
         */
        public static final int DELETE_CODE = 0x9002;

        /**
         * 当前选中账号相对登出时，变化了的code
         */
        public static final int BIND_CHANGE_CODE = 4097;

        /**
         * 当前选中账号相对登出时，已解绑了的code
         */
        public static final int UNBIND_CHANGE_CODE = 4098;

        /**
         * 重新登陆后，协议更新触发了重新获取协议信息。可以进行重新登陆后的协议处理
         */
        public static final int PROTOCOL_AGREED_AFTER_LOGOUT_CODE = 8193;
    }

    /**
     * Only FAIL is fixed; the next three are derived from it, giving CANCEL 4099, NETWORK_OFFLINE
     * 4100 and TOKEN_EXPIRED 4101, so changing FAIL moves all three, while NEED_PAYBACK stands
     * apart at 412.
     */
    public static class LoginErrorCode {

        public static final int NEED_PAYBACK = 412;
        /**
         * 登入失败
         */
        public static final int FAIL = 4098;

        /**
         * 取消登入
         */
        public static final int CANCEL = FAIL + 1;

        public static final int NETWORK_OFFLINE = FAIL + 2;

        public static final int TOKEN_EXPIRED = FAIL + 3;
    }

    /**
     * Upper-case region codes.
     */
    public static class REGION {
        public static final String US = "US";
        public static final String KR = "KR";
        public static final String JP = "JP";
        public static final String ZH = "ZH";
    }

    public static class AgreementUrl {
        public static final String CN_AGREEMENT_BASE_URL = "https://protocol-cn.example/sdk/merger.html";

        public static final String KR_DATA_COLLECTION_URL = "https://protocol-global.example/kr/sdk-data-collection.html";
    }

    public static final String PLATFORM_ANDROID = "Android";

    public static final class RespCode {
        public static final int COMMON_ERROR_CODE = 9999;
    }

    public static final class CommonJS {
        public static final String COMMON_JS_BRIDGE_NAME = "xd_android";

        /**
         * Script passed as a javascript: URL that defines window._xd_jsbridge.invoke, which
         * forwards its string to methodInvoke on the window object named by COMMON_JS_BRIDGE_NAME
         * and logs any thrown error to the console rather than letting it escape. Because the name
         * is concatenated in, renaming the bridge also changes the script, and the native object
         * must be exposed under that same name.
         */
        public static final String COMMON_JS_BRIDGE_METHOD = "javascript:;(function (window) {\n"
                + "  window._xd_jsbridge = {\n"
                + "    invoke: function (urlString) {\n"
                + "      try {\n"
                + "             window." + COMMON_JS_BRIDGE_NAME + ".methodInvoke(urlString)"
                + "      } catch (error) {\n"
                + "        console.error('xd-jsbridge error::', error)\n"
                + "      }\n"
                + "    },\n"
                + "  };\n"
                + "})(window);";

        /**
         * Private constructor keeps CommonJS from being instantiated; it only holds constants.
         */
        private CommonJS() {
        }
    }
}
