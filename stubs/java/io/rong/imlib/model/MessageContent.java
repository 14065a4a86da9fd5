// Stand-in for the RongCloud IM SDK: the base of every message body, with nothing of its own.
package io.rong.imlib.model;

public abstract class MessageContent {
}
