/*
 * Orders PinyinModel items by spelling. Any item whose letter is "#" goes after all lettered
 * items, and such items are sorted by spelling among themselves.
 */
package cn.garretix.doudou.py;

import java.util.Comparator;

public class PinyinComparator implements Comparator<PinyinModel> {
    @Override
    public int compare(PinyinModel lhs, PinyinModel rhs) {

        String llt = lhs.getLetter();
        String rlt = rhs.getLetter();

        // For example, letters "A" and "#" give -1, so the lettered item comes first. Two "#"
        // items, or two lettered items, are compared by spelling.
        return (llt.equals("#") && rlt.equals("#")) ? lhs.getSpell().compareTo(rhs.getSpell()) : // 都是(#)
                (!llt.equals("#") && rlt.equals("#")) ? -1 : // 右侧永远大(#)
                        (llt.equals("#") && !rlt.equals("#")) ? 1 : // 左侧永远大(#)
                        lhs.getSpell().compareTo(rhs.getSpell());
    }
}
