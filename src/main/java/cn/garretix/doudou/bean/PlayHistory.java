/*
 * Persists one playback position per url as a Sugar ORM record. Because url is unique and not
 * null, each url has at most one row.
 */
package cn.garretix.doudou.bean;

import com.orm.SugarRecord;
import com.orm.dsl.NotNull;
import com.orm.dsl.Unique;

import java.util.List;

public class PlayHistory extends SugarRecord  {
    public PlayHistory () {
    }

    /**
     * New entries start at position 0.
     */
    public PlayHistory (String url) {
        this.url = url;
        this.position = 0;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public String getUrl() {
        return url;
    }

    @Unique
    @NotNull
    String url;
    long position;

    /**
     * Returns null when no row has this url.
     */
    public static PlayHistory fetch(String url) {
        List<PlayHistory> historyList = PlayHistory.find(PlayHistory.class, "url = ?", url );
        return historyList.isEmpty() ? null : historyList.get(0);
    }
}
