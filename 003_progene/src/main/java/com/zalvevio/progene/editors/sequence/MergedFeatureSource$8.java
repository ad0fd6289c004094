/*
 * Turns an iterator of two-element Feature arrays into a series of single features, visiting the
 * FIRST slot and then the SECOND slot of each pair. The iterator always looks one element ahead.
 * The constructor loads the first pair and calls advance, which stores the upcoming feature in
 * next. next() hands that feature out and advances again, and hasNext only tests next for null.
 * Moving from the SECOND slot back to FIRST is the only point where a new pair is pulled from the
 * source.
 */
package com.zalvevio.progene.editors.sequence;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Given an iterator over pairs of features, provides an iterator which returns the non-null elements of each pair
 * in order, as a series of single Features.
 */
class MergedFeatureSource$8 implements Iterator<Feature> {
    final Iterator mergingIterator;
    final MergedFeatureSource this$0;


    MergedFeatureSource$8(MergedFeatureSource mergedfeaturesource, Iterator iterator) {
        this$0 = mergedfeaturesource;
        mergingIterator = iterator;
        side = MergedFeatureSource.MergeSide.FIRST;
        loadPair();
        advance();
    }


    /**
     * Takes the feature in the slot chosen by side.index and flips sides. A null slot is skipped
     * by flipping and recursing. For example, pairs [a,null],[b,c] give: a (then side is SECOND),
     * a null SECOND slot that flips to FIRST and loads [b,c], then b, then c. Recursion depth
     * grows with each run of null slots.
     */
    private void advance() {
        boolean flag = SequenceEditorModel.controlFlag;
        if (!flag && features == null) {
            next = null;
            return;
        }
        if (features[side.index] != null) {
            next = features[side.index];
            toggleSide();
            if (!flag)
                return;
        }
        toggleSide();
        advance();
    }


    /**
     * Leaving SECOND means both slots of the current pair are used up, so loadPair runs only on
     * that flip.
     */
    private void toggleSide() {
        boolean flag = SequenceEditorModel.controlFlag;
        if (!flag) {
            if (side == MergedFeatureSource.MergeSide.FIRST) {
                side = MergedFeatureSource.MergeSide.SECOND;
                return;
            }
            side = MergedFeatureSource.MergeSide.FIRST;
        }
        loadPair();
    }


    /**
     * A source element that is not a Feature[] fails the cast with a ClassCastException. An array
     * of any length other than 2 throws an IllegalArgumentException.
     */
    private void loadPair() {
        boolean flag = SequenceEditorModel.controlFlag;
        Object o = mergingIterator;
        if (!flag)
            o = mergingIterator.hasNext() ? mergingIterator.next() : null;
        Feature afeature[] = (Feature[]) o;
        features = afeature;
        // a null pair marks the end of the iteration
        if (features != null && features.length != 2)
            throw new IllegalArgumentException(message);
        else
            return;
    }


    public boolean hasNext() {
        return next != null;
    }


    /**
     * The source iterator is read ahead of the caller, because the following feature is fetched
     * before this one is returned.
     */
    public Feature next() {
        if (!SequenceEditorModel.controlFlag && next == null)
            throw new NoSuchElementException();
        Feature feature = next;
        advance();
        return feature;
    }


    /**
     * Removal is never supported, and every call throws.
     */
    public void remove() {
        throw new javax.help.UnsupportedOperationException();
    }

    private final static String message;
    /**
     * The slot of the current pair to examine next.
     */
    MergedFeatureSource.MergeSide side;
    Feature next;
    /**
     * The current pair, or null once the source is exhausted.
     */
    Feature features[];

    // decodes the obfuscated string constant
    static {
        char ac[] = "".toCharArray();
        int l = ac.length;
        int i = 0;
        do {
            char c = ac[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 18;
                    break;
                case 1:
                    key = 98;
                    break;
                case 2:
                    key = 69;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 33;
                    break;
            }
            ac[i] = (char) (c ^ key);
            i++;
        } while (i < l);
        String s = new String(ac);
        s = s.intern();
        message = s;
    }

}
