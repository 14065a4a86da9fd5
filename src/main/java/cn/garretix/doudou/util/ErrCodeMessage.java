package cn.garretix.doudou.util;

import android.app.Activity;
import android.content.Context;

import cn.garretix.doudou.R;

public class ErrCodeMessage {
    private static Context context;
    public  ErrCodeMessage(Activity activity) {
        context = activity.getApplicationContext();
    }

    public static String getErrCode(int code){
        return code == 40001 ? context.getString(R.string.INVALID_VCODE) :code == 40004?
                context.getResources().getString(R.string.ERR_ACCOUNT_INFO): code == 40006?
                context.getResources().getString(R.string.ERR_NOT_LOGIN):code == 40010?
                context.getResources().getString(R.string.ERR_GET_NUMBER):code == 40011?
                context.getResources().getString(R.string.ERR_UPDATE_ACCOUNT):code == 40012?
                context.getResources().getString(R.string.ERR_DATABASE):code == 40013?
                context.getResources().getString(R.string.ERR_NO_SUCH_ACCOUNT):code == 40014?
                context.getResources().getString(R.string.ERR_UNEXPECTED_ACCOUNT):code == 40015?
                context.getResources().getString(R.string.ERR_RONG_TOKEN):code == 40016?
                context.getResources().getString(R.string.ERR_RONG_SMS):code == 1001?
                context.getResources().getString(R.string.ERR_INVOKE):context.getString(R.string.ERR_NO_WRONG);
    }
}
