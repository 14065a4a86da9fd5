package cn.garretix.doudou.event;

/**
 * <p>
 * 用户登录,状态改变事件
 */
public class LoggedInEvent {
}
