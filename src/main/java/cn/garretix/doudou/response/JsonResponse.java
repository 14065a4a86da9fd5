/*
 * Base server response holding a status code that isOk tests against ErrCode.OK.
 */
package cn.garretix.doudou.response;

public class JsonResponse {
    /**
     * Defaults to OK, so a response whose code is never assigned counts as successful.
     */
    int code = ErrCode.OK;

    public int getCode() {
        return code;
    }

    public boolean isOk() {
        return code == ErrCode.OK;
    }

    @Override
    public String toString() {
        return "" + this.code + ": ";
    }
}
