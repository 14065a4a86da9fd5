/*
 * Gives the spelling and index letter that PinyinComparator uses to order items.
 */
package cn.garretix.doudou.py;

public interface PinyinModel {
    String getSpell();
    String getLetter();
}
