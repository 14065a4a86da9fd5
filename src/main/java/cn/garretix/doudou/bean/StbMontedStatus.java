/*
 * Keeps Sugar ORM rows keyed by stbId in the stb_id column. Static helpers fetch, test for and
 * delete the rows for one stbId, each passing the id as a string query argument.
 */
package cn.garretix.doudou.bean;

import com.orm.SugarRecord;
import com.orm.dsl.Column;

import java.util.List;

public class StbMontedStatus extends SugarRecord {
    public StbMontedStatus() {

    }

    public StbMontedStatus(int stbId) {
        this.stbId = stbId;
    }

    public static StbMontedStatus fetch(int stbId){
        List<StbMontedStatus> list=find(StbMontedStatus.class, "stb_id = ?", Integer.toString(stbId));
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * True when at least one row has this stbId.
     */
    public static boolean has(int stbId) {
        return count(StbMontedStatus.class, "stb_id = ?", new String[]{Integer.toString(stbId)}) > 0;
    }

    public static void clean(int stbId){
        // Removes every row for this stbId, so has returns false afterwards.
        deleteAll(StbMontedStatus.class, "stb_id = ?", Integer.toString(stbId));
    }

    @Column(name = "stb_id")
    private int stbId;
}
