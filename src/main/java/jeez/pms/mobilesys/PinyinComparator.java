/*
 * Sorts rows through a shared static rule that PinyinComparator1 also uses, comparing names
 * instead of pinyin.
 */
package jeez.pms.mobilesys;

import java.util.Comparator;

import jeez.pms.bean.SortModel;

/** Orders the address-book rows by their letter: "@" first, "#" (no letter) last, then by pinyin. */
public class PinyinComparator implements Comparator<SortModel> {

    @Override
    public int compare(SortModel o1, SortModel o2) {
        return compareLetters(o1.getSortLetters(), o2.getSortLetters(), o1.getPinyin(), o2.getPinyin());
    }

    static int compareLetters(String l1, String l2, String p1, String p2) {
        // A missing letter counts as "#", so it sorts last.
        l1 = l1 == null ? "#" : l1;
        l2 = l2 == null ? "#" : l2;
        if (l1.equals(l2)) {
            return (p1 == null ? "" : p1).compareTo(p2 == null ? "" : p2);
        }
        // Tested before the "#" branch, so ("@","#") gives -1 here and ("#","@") gives 1 below,
        // keeping the order symmetric.
        if (l1.equals("@") || l2.equals("#")) {
            return -1;
        }
        if (l1.equals("#") || l2.equals("@")) {
            return 1;
        }
        return l1.compareTo(l2);
    }
}
