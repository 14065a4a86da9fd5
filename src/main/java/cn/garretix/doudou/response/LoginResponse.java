/*
 * Login reply holding the account plus a SIP id and a token, each null unless assigned.
 */
package cn.garretix.doudou.response;

public class LoginResponse extends AccountResponse {

    String sip_id, token;

    public String getSipId() {
        return sip_id;
    }

    public String getToken() {
        return token;
    }
}
