package com.zalvevio.progene.base.algo.report;

import java.util.Comparator;

/**
 * Orders by an optional rank: ranked values first by ascending rank, then the unranked ones
 * (null rank), which compare equal so a stable sort keeps their order.
 */
public abstract class ByOptionalRankComparator<T> implements Comparator<T> {

    protected abstract Integer getRank(T o);

    @Override
    public int compare(T o1, T o2) {
        Integer rank1 = getRank(o1);
        Integer rank2 = getRank(o2);
        if (rank1 == null) {
            return rank2 == null ? 0 : 1;
        }
        if (rank2 == null) {
            return -1;
        }
        return rank1.compareTo(rank2);
    }
}
