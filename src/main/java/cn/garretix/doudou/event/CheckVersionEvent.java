/*
 * An event object that carries the Version found by a version check.
 */
package cn.garretix.doudou.event;

import cn.garretix.doudou.response.Version;

public class CheckVersionEvent {
    public final Version version;

    public CheckVersionEvent(Version version) {
        this.version = version;
    }
}
