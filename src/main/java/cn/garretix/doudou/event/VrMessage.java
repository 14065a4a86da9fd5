/*
 * An event object that wraps one message string, exposed through getMessage.
 */
package cn.garretix.doudou.event;

public class VrMessage {
    String message;

    public VrMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
