/*
 * Wraps Sugar ORM queries to fetch the first matching record or to test whether any record
 * matches.
 */
package cn.garretix.doudou.util;

import com.orm.SugarRecord;

import java.util.List;

public class SugarHelper {

    public static <T> T find(Class<T> type, String whereClause, String... whereArgs) {
        List<T> results = SugarRecord.find(type, whereClause, whereArgs);
        // Returns null when no row matches.
        return results.isEmpty() ? null : results.get(0);
    }

    public static <T> boolean exist(Class<T> type, String whereClause, String... whereArgs) {
        List<T> results = SugarRecord.find(type, whereClause, whereArgs);
        return !results.isEmpty();
    }
}
