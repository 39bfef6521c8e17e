/*
 * List versions of set operations that build new ArrayLists and leave the inputs unchanged,
 * keeping duplicates and the order of list1.
 */
package br.com.ralrilia.escolasabatina.util;

import java.util.ArrayList;
import java.util.List;

public class Lists {

    /**
     * This is plain concatenation: [1,2] and [2,3] give [1,2,2,3].
     */
    public static<T> List<T> union(List<T> list1, List<T> list2) {
        List<T> list = new ArrayList<T>(list1);
        list.addAll(list2);
        return list;
    }

    public static<T> List<T> intersection(List<T> list1, List<T> list2) {
        List<T> list = new ArrayList<T>();

        for (T t : list1) {
            if(list2.contains(t)) {
                list.add(t);
            }
        }

        return list;
    }

    /**
     * removeAll drops every copy, so [1,2,2,3] minus [2] gives [1,3]. symDifference relies on this
     * to remove both copies that the union holds.
     */
    public static<T> List<T> difference(List<T> list1, List<T> list2) {
        List<T> list = new ArrayList<T>();
        list.addAll(list1);
        list.removeAll(list2);
        return list;
    }

    public static<T> List<T> symDifference(List<T> list1, List<T> list2) {
        List<T> tmp1 = union(list1, list2);
        List<T> tmp2 = intersection(list1, list2);
        return difference(tmp1, tmp2);
    }

    /**
     * containsAll ignores counts, so [2,2] counts as a subset of [2].
     */
    public static<T> boolean isSubset(List<T> checkIfThis, List<T> isThis) {
        return isThis.containsAll(checkIfThis);
    }

    public static<T> boolean isSuperset(List<T> checkIfThis, List<T> isThis) {
        return checkIfThis.containsAll(isThis);
    }
}
