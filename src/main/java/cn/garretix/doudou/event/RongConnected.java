/*
 * Carries no data, so a receiver reacts to the event type alone.
 */
package cn.garretix.doudou.event;

/**
 * <p>
 * 融云连接成功事件
 */
public class RongConnected {
    public RongConnected() {}
}
