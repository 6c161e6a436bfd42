/*
 * Holds shared constants: payment type names, request codes passed to callbacks, result codes, key
 * names for the Android–JavaScript bridge, and update file names, paths and server locations.
 * Several string constants are built by concatenating others during class initialization. A few
 * fields are not final and can be reassigned at run time.
 */
package com.lk.sdk.manager;

public class Constant {
    public static final String version = "1.0.0";
    public static final int DIALOG_GET_GOOGLE_PLAY_SERVICES = 1;

    /*
     * payments type
     */
    public static final String _PAYTYPE_GOOGLE = "google";
    public static final String _PAYTYPE_MOLPAY = "molpay";
    public static final String _PAYTYPE_PAYPAL = "paypal";
    public static final String _PAYTYPE_CODAPAY = "codapay";
    public static final String _PAYTYPE_ONESTORE = "onestore";
    public static final String _PAYTYPE_MYCARD = "mycard";

    /** 发送 */
    public static final String ACTION_SMS_SENT = "ACTION_SMS_SENT";

    /** 接收 **/
    public static final String ACTION_SMS_DELIVERED = "ACTION_SMS_DELIVERED";

    /**
     * Every REQ_CODE value in this class is distinct, so a callback can tell requests apart by
     * code alone; a new code must not reuse an existing one.
     */
    public static final int REQ_CODE_NONE = 0;
    /** 更新配置 */
    public static final int REQ_CODE_CONFIG = 181;

    /** 初始化(检查) */
    public static final int REQ_CODE_AUTH = 182;

    /** 分享 */
    public static final int REQ_CODE_SHARE = 183;


    /** facebook登录回调 */
    public static final int REQ_CODE_FBLOGING = 189;

    /** facebook登录回调 */
    public static final int REQ_FB_LOGINCB = 10001;

    /** facebook分享回调 */
    public static final int REQ_CODE_FBSHARE = 190;

    public static final int REQ_CODE_LNSHAREDLG = 191;

    /** 默认回调 */
    public static final int REQ_CODE_ANYTHING = 194;


    /**
     * 返回通知
     */

    public static final int RES_RESULT_OK = 0;
    /**
     * Result codes run consecutively from RES_RESULT_OK at 0 to RES_RESULT_OK_NO_REAL_NAME at 4.
     */
    public static final int RES_RESULT_CANCELED = 1;
    public static final int RES_RESULT_ERROR = 2;
    public static final int RES_RESULT_REFILL = 3;
    public static final int RES_RESULT_OK_NO_REAL_NAME = 4;

    /**
     * Not final, so code elsewhere can reassign it at run time; the final fields are inlined by
     * the compiler instead.
     */
    public static String INVOKE_METHOD = "com_rodcell_droid";

    /** 是否为Debug模式 */
    public static final boolean DEBUG = false;

    /** android与js回调方式 */
    public static String CALL_PARA = "callPara";
    /**
     * CALL_PARA and SERVICE_NAME are mutable, unlike SHOW_WAY and SHOW_FULL below.
     */
    public static String SERVICE_NAME = "serviceName";
    public static final String SHOW_WAY = "show";
    public static final String SHOW_FULL = "full";

    /** android与js回调返回字段 */
    public static final String RETURN_DATA = "data";
    public static final String RETURN_CODE = "returnCode";
    public static final String RETURN_MSG = "returnMsg";
    public static final String RETURN_USER = "user";
    public static final String RETURN_OBJS = "returnObjs";

    /** 服务器URL占位符 */
    public static final String SERVER_KEY = "%@";
    public static final String MAIN_INDEX = "start";
    public static final String DIR_BUILD = "build";
    /**
     * A file URL for the build directory under the app's private files folder; it shares DIR_BUILD
     * with PATH_LOCAL_TEMP and ROOT_UPDATE, so renaming DIR_BUILD moves all three together.
     */
    public static final String DIR_INDEX = "file:////data/data/com.demoapp/files/" + DIR_BUILD + "/";

    public static final String DEVICE_CONFIG_FILE = "data/boot.js";
    public static final String CompanyName = "acmestudio";
    public static final String CompanyDomain = "acmestudio.example";

    /**
     * Sub-codes are formed by appending a digit to a parent code, e.g. REQ_CODE_DEAUTH 1821 from
     * REQ_CODE_AUTH 182.
     */
    public static final int REQ_CODE_DEBUG = 180;
    public static final int REQ_CODE_DEAUTH = 1821;
    public static final int REQ_CODE_ACCOUNT_FIND = 1823;
    public static final int REQ_CODE_ACCOUNT_BIND = 1824;
    public static final int REQ_CODE_QUERYING = 184;
    /** 充值 */
    public static final int REQ_CODE_BILLING = 185;
    /**
     * These callback codes use six-digit values, apart from the three-digit request codes.
     */
    public static final int REQ_CODE_WXPAY = 200021;
    public static final int REQ_CODE_WX_SHARE_SUCCESS = 200022;

    /** googleIAB */
    public static final int REQ_CODE_GOOGLEIAB = 188;
    /**
     * Consume and query variants append one digit to REQ_CODE_GOOGLEIAB, giving 1881 through 1884.
     */
    public static final int REQ_CODE_GOOGLEIAB_CONSUME = 1881;
    public static final int REQ_CODE_GOOGLEIAB_CONSUME_ALL = 1882;
    public static final int REQ_CODE_GOOGLEIAB_CONSUME_LOCALLY = 1883;
    public static final int REQ_CODE_GOOGLEIAB_QUERY = 1884;

    /** google广告 */
    public static final int REQ_CODE_GOOGLE_REWARDVIDEO_SUCCESS = 20001;
    public static final int REQ_CODE_GOOGLE_INTERSTIALVIDEO_SUCCESS = 20002;
    /** gdt广告 */
    public static final int REQ_CODE_GDT_REWARDVIDEO_SUCCESS = 20003;
    /** facebook广告 */
    public static final int REQ_CODE_FACEBOOK_INTERSTIALVIDEO_SUCCESS = 20004;
    /** IronSrc广告 */
    public static final int REQ_CODE_IRONSRC_REWARDVIDEO_SUCCESS = 20005;
    public static final int REQ_CODE_IRONSRC_INTERSTIALVIDEO_SUCCESS = 20006;
    /** TikTok广告 */
    public static final int REQ_CODE_TIKTOK_REWARDVIDEO_SUCCESS = 20007;
    public static final int REQ_CODE_TIKTOK_INTERSTIALVIDEO_SUCCESS = 20008;
    public static final int REQ_CODE_TIKTOK_INTERSTIALVIDEO_FAIL = 20009;

    public static final int REQ_CODE_GET_GOOGLE_PLAY_SERVICES = 193;
    /** 获取公告 */
    public static final int REQ_CODE_NOTICE = 196;

    /** 更新 */
    public static final int REQ_CODE_VERSION = 197;
    /**
     * Ad cancel and fail codes sit close to the success codes, e.g. 200011 versus 20010, so
     * compare them exactly.
     */
    public static final int REQ_CODE_AD_REWARD_VIDEO_CANCEL = 200031;
    /** 插屏广告视频播放完成*/
    public static final int REQ_CODE_AD_FULLSCREENVIDEO_SUCCESS = 20010;

    /** 视频播放失败 */
    public static final int REQ_CODE_AD_REWARD_VIDEO_FAIL = 200011;
    /** 插屏视频取消*/
    public static final int REQ_CODE_AD_FULLSCREEN_VIDEO_CANCEL = 200032;
    /** 插屏视频播放失败 */
    public static final int REQ_CODE_AD_FULLSCREEN_VIDEO_FAIL = 200033;

    /** 账号绑定 */
    public static final int REQ_CODE_LINKACCOUNT = 301;
    public static final int REQ_CODE_LINKACCOUNTFAIL = 302;
    /** google开始登录 */
    public static final int REQ_CODE_SIGNIN_GOOGLE = 192;

    public static final String VER_INFO = "20121001-0";

    public static final String MUHE_SDK_VERSION_CODE = "1.6R";

    public static final String MUHE_SDK_VERSION_NAME = "version";

    public static final String OLD_VER = "0";

    /**
     * File name of the locally stored version record; PATH_LOCAL_MD5_VER and PATH_LOCAL_SERVER_VER
     * below name the companion files.
     */
    public final static String PATH_LOCAL_VER = "ver.dat";

    // 本地(存储)MD5引用
    public final static String PATH_LOCAL_MD5_VER = "md5.dat";

    // 本地(存储)md5ver.dat引用
    public static String PATH_LOCAL_SERVER_VER = "md5ver.dat";

    // 服务器版本
    public static final String PATH_SERVER_VER = Constant.SERVER_VALUE + Constant.PATH_LOCAL_SERVER_VER;

    // debug模式下的服务器版本
    public static final String PATH_DEBUG_SERVER_VER = "http://web.devhost.example/update/m.demoapp.example/"
            + Constant.PATH_LOCAL_SERVER_VER;

    /**
     * Temporary download folder inside the ROOT_UPDATE directory; both start from the same app
     * files path.
     */
    public static final String PATH_LOCAL_TEMP = "/data/data/com.demoapp"
            + "/files/" + Constant.DIR_BUILD + "/update_tmp/";

    /**
     * A compile-time constant, so PATH_SERVER_VER above can use it despite the earlier
     * declaration. PATH_SERVER_VER is computed once at class initialization because
     * PATH_LOCAL_SERVER_VER is not final, so reassigning that field later does not change it.
     */
    public static final String SERVER_VALUE = "http://m.demoapp.example/";
    /**
     * The same directory as DIR_INDEX, written as a plain file path without the file scheme.
     */
    public static final String ROOT_UPDATE = "/data/data/com.demoapp"
            + "/files/" + Constant.DIR_BUILD + "/";
}
