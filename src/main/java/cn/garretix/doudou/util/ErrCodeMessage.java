/*
 * Maps numeric error codes from the server and the HTTP client to localized message strings.
 */
package cn.garretix.doudou.util;

import android.app.Activity;
import android.content.Context;

import cn.garretix.doudou.R;
import cn.garretix.doudou.http.HttpClient;
import cn.garretix.doudou.response.ErrCode;

public class ErrCodeMessage {
    private static Context context;
    public  ErrCodeMessage(Activity activity) {
        // Stores the application context rather than the activity in a static field. An instance
        // must therefore be constructed before getErrCode is called, and every call uses the
        // context of the most recently built instance.
        context = activity.getApplicationContext();
    }

    public static String getErrCode(int code){
        // Compares the code against each known constant in turn; a code that matches none of them
        // yields the ERR_NO_WRONG string.
        return code == ErrCode.INVALID_VCODE ? context.getString(R.string.INVALID_VCODE) :code == ErrCode.ERR_ACCOUNT_INFO?
                context.getResources().getString(R.string.ERR_ACCOUNT_INFO): code == ErrCode.ERR_NOT_LOGIN?
                context.getResources().getString(R.string.ERR_NOT_LOGIN):code == ErrCode.ERR_GET_NUMBER?
                context.getResources().getString(R.string.ERR_GET_NUMBER):code == ErrCode.ERR_UPDATE_ACCOUNT?
                context.getResources().getString(R.string.ERR_UPDATE_ACCOUNT):code == ErrCode.ERR_DATABASE?
                context.getResources().getString(R.string.ERR_DATABASE):code == ErrCode.ERR_NO_SUCH_ACCOUNT?
                context.getResources().getString(R.string.ERR_NO_SUCH_ACCOUNT):code == ErrCode.ERR_UNEXPECTED_ACCOUNT?
                context.getResources().getString(R.string.ERR_UNEXPECTED_ACCOUNT):code == ErrCode.ERR_RONG_TOKEN?
                context.getResources().getString(R.string.ERR_RONG_TOKEN):code == ErrCode.ERR_RONG_SMS?
                context.getResources().getString(R.string.ERR_RONG_SMS):code == HttpClient.ERR_INVOKE?
                context.getResources().getString(R.string.ERR_INVOKE):context.getString(R.string.ERR_NO_WRONG);
    }
}
