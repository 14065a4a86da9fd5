/*
 * An event object that carries one message string, read through getMessage.
 */
package cn.garretix.doudou.event;

public class RongNotConnected {
    String message;

    public RongNotConnected(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
