package cn.jiguang.config4;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

// Set operations on lists kept sorted by one comparator.
public class SortedList<T> {
    private final Comparator<T> comparator;

    public SortedList(Comparator<T> comparator) {
        this.comparator = comparator;
    }

    // The elements found in both sorted lists, in order.
    public List<T> findMatches(List<T> first, List<T> second) {
        List<T> matches = new ArrayList<T>();
        int i = 0;
        int j = 0;
        while (i < first.size() && j < second.size()) {
            int c = comparator.compare(first.get(i), second.get(j));
            if (c == 0) {
                matches.add(first.get(i));
                i++;
                j++;
            } else if (c < 0) {
                i++;
            } else {
                j++;
            }
        }
        return matches;
    }
}
