/*
 * Status codes compared against JsonResponse.code. OK is 0 and every error constant lies between
 * 40001 and 40017, so isOk treats any of them as a failure.
 */
package cn.garretix.doudou.response;

public class ErrCode {

        public static final int OK = 0;
        public static final int INVALID_VCODE = 40001; // 验证码无效或已过期
        public static final int ERR_CREATE_ACCOUNT = 40002; // 创建帐号错误
        public static final int ERR_RESET_PASSWORD = 40003; // 重置密码错误
        public static final int ERR_ACCOUNT_INFO = 40004; // 帐号信息错误
        public static final int ERR_BIND_SIP = 40005;   // 绑定SIP账号错误
        public static final int ERR_NOT_LOGIN = 40006;  // 还未登录
        public static final int ERR_SAVE_CONTACTS = 40007; // 保存联系人错误
        public static final int ERR_GET_CONTACTS = 40008; // 获取联系人错误
        public static final int ERR_LOGIN_FAILED = 40009; // 登录失败
        /**
         * Has the same value as ERR_LOGIN_FAILED, so a received 40009 matches both constants and
         * the code alone cannot tell them apart.
         */
        public static final int ERR_GET_CLIENTID = 40009;
        public static final int ERR_GET_NUMBER = 40010; // 无法获取本机号码
        public static final int ERR_UPDATE_ACCOUNT = 40011; // 更新信息错误
        public static final int ERR_DATABASE = 40012; // 查询数据库错误
        public static final int ERR_NO_SUCH_ACCOUNT = 40013; // 未注册用户
        public static final int ERR_UNEXPECTED_ACCOUNT = 40014; // 不希望的帐户
        public static final int ERR_RONG_TOKEN = 40015;
        public static final int ERR_RONG_SMS = 40016;
        public static final int ERR_WEATHER_API = 40017;
}
