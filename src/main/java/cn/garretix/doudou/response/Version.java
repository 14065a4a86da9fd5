/*
 * Holds an int code and a url string. It has getters only, and nothing in this class sets either
 * field.
 */
package cn.garretix.doudou.response;

public class Version {
    int code;
    String url;

    public int getCode() {
        return code;
    }

    public String getUrl() {
        return url;
    }
}
