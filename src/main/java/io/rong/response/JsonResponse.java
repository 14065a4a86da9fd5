/*
 * Holds a response result code; it defaults to 0, so a body lacking one counts as OK.
 */
package io.rong.response;

public class JsonResponse {

    int code = 0;

    public int getCode() {
        return code;
    }

    public boolean isOk() {
        return code == ErrCode.OK;
    }

    @Override
    public String toString() {
        return code + ": ";
    }
}
