/*
 * Set operations that return new TreeSets, so results come out in natural order whatever the order
 * of the inputs. Elements must be mutually Comparable or ClassCastException is raised, null
 * elements throw, and duplicates are found by compareTo.
 */
package br.com.ralrilia.escolasabatina.util;

import java.util.Set;
import java.util.TreeSet;

public class Sets {

    /**
     * For example, {3,1} and {2,1} give [1,2,3].
     */
    public static<T> Set<T> union(Set<T> list1, Set<T> list2) {
        Set<T> set = new TreeSet<T>();

        set.addAll(list1);
        set.addAll(list2);

        return set;
    }

    public static<T> Set<T> intersection(Set<T> list1, Set<T> list2) {
        Set<T> list = new TreeSet<T>();

        for (T t : list1) {
            if(list2.contains(t)) {
                list.add(t);
            }
        }

        return list;
    }

    public static<T> Set<T> difference(Set<T> list1, Set<T> list2) {
        Set<T> set = new TreeSet<T>();
        set.addAll(list1);
        set.removeAll(list2);
        return set;
    }

    /**
     * For example, {1,2} and {2,3} give the union [1,2,3] and the intersection [2], so the result
     * is [1,3].
     */
    public static<T> Set<T> symDifference(Set<T> list1, Set<T> list2) {
        Set<T> tmp1 = union(list1, list2);
        Set<T> tmp2 = intersection(list1, list2);
        return difference(tmp1, tmp2);
    }

    public static<T> boolean isSubset(Set<T> checkIfThis, Set<T> isThis) {
        return isThis.containsAll(checkIfThis);
    }

    public static<T> boolean isSuperset(Set<T> checkIfThis, Set<T> isThis) {
        return checkIfThis.containsAll(isThis);
    }
}
