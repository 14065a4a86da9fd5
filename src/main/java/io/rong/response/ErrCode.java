/*
 * Integer result codes for server responses: zero means success, and each failure has its own code
 * from 40001 upward in steps of one.
 */
package io.rong.response;

public class ErrCode {

    /**
     * JsonResponse.isOk tests against this value, so changing it changes which responses count as
     * success.
     */
    public static final int OK                      = 0;
    public static final int INVALID_VCODE           = 40001;

    public static final int ERR_CREATE_ACCOUNT      = 40002;    //创建帐号失败
    public static final int ERR_RESET_PASSWORD      = 40003;    //密码重置失败
    public static final int ERR_ACCOUNT_INFO        = 40004;    //创建拨号辅助帐号信息错误
    public static final int ERR_BIND_SIP            = 40005;    //申请SIP帐号失败
    public static final int ERR_NOT_LOGIN           = 40006;    //用户没有登录
    public static final int ERR_SAVE_CONTACTS       = 40007;    //上传联系人相关信息失败
    /**
     * New codes continue the sequence; reusing a number would make two failures indistinguishable
     * to clients.
     */
    public static final int ERR_GET_CONTACTS        = 40008;
    public static final int ERR_GET_CLIENTID        = 40009;    //从融云获取 token 的clientId 错误
    public static final int ERR_GET_NUMBER          = 40010;
    public static final int ERR_UPDATE_ACCOUNT      = 40011;
    public static final int ERR_DATABASE            = 40012;
    public static final int ERR_NO_SUCH_ACCOUNT     = 40013;
    public static final int ERR_UNEXPECTED_ACCOUNT  = 40014;
    public static final int ERR_RONG_TOKEN          = 40015;    //从融云获取token失败
    public static final int ERR_RONG_SMS            = 40016;    //通过融云发送短信失败
    public static final int ERR_WEATHER_API         = 40017;    //天气API相关错误

}
