/*
 * An event object that carries one message string in an immutable public field.
 */
package cn.garretix.doudou.event;

public class MoreLoginOut {
    public final String message;

    public MoreLoginOut(String message) {
        this.message = message;
    }
}
