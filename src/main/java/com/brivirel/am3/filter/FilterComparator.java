package com.brivirel.am3.filter;

import java.util.Comparator;

/**
 * Cheap filters first: time and versions before session counts, stored keys and nested filters.
 */
public class FilterComparator implements Comparator<Filter> {
    @Override
    public int compare(Filter lhs, Filter rhs) {
        return Integer.compare(lhs.getType(), rhs.getType());
    }
}
