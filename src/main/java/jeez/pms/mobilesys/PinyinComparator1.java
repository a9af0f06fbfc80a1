package jeez.pms.mobilesys;

import java.util.Comparator;

import jeez.pms.bean.SortModel1;

/** PinyinComparator for the system-user rows (SortModel1), then by name. */
public class PinyinComparator1 implements Comparator<SortModel1> {

    @Override
    public int compare(SortModel1 o1, SortModel1 o2) {
        return PinyinComparator.compareLetters(o1.getSortLetters(), o2.getSortLetters(), o1.getName(), o2.getName());
    }
}
