/*
 * Flattens an iterator of two-element Feature arrays into one stream of features, yielding slot
 * FIRST and then slot SECOND of each pair and skipping null slots. The constructor fetches the
 * first pair and advances, so one feature is always looked up ahead. hasNext only tests that
 * lookahead, and next returns it before advancing again. advance, swapPhase and fetchPair share
 * pendingPair and phase: finishing slot SECOND pulls the next pair, and a null pair ends
 * iteration.
 */
package com.zalvevio.progene.editors.sequence;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;

import java.util.Iterator;
import java.util.NoSuchElementException;

class MergedFeatureIterator
    implements Iterator<Feature>
{

    public boolean hasNext()
    {
        // nextFeature is kept one step ahead by advance, so no work is done here.
        return nextFeature != null;
    }

    public Feature next()
    {
        int v = SequenceChangeTracker.controlFlag;
        Feature feature = nextFeature;
        if(v != 0 || feature != null)
        {
            feature = nextFeature;
            advance();
            return feature;
        } else
        {
            // Once the lookahead is null, the Iterator contract requires NoSuchElementException.
            throw new NoSuchElementException();
        }
    }

    public void remove()
    {
        // Removal is rejected by throwing.
        throw new javax.help.UnsupportedOperationException();
    }

    private void fetchPair()
    {
        int v = SequenceChangeTracker.controlFlag;
        Object obj;
        if(v != 0)
            obj = mergingIterator;
        else if(mergingIterator.hasNext())
            obj = mergingIterator.next();
        else
            obj = null;
        // Each element of the wrapped iterator must be a Feature array, or the cast fails with
        // ClassCastException. A pair of any length other than two is rejected with arityError.
        pendingPair = (Feature[])obj;
        // a null pair marks the end of the merged sequence
        if(pendingPair != null && pendingPair.length != 2)
            throw new IllegalArgumentException(arityError);
        else
            return;
    }

    /**
     * Searches slot by slot for the next non-null feature and recurses once for each empty slot.
     * Trace with pairs [A,null] and [null,B]: A is found in FIRST. The next call finds SECOND
     * empty and wraps to FIRST, fetching [null,B]. FIRST is empty, so it moves to SECOND and finds
     * B, then wraps and fetches null. The call after that sets nextFeature to null.
     */
    private void advance()
    {
        int v = SequenceChangeTracker.controlFlag;
        if(v == 0 && pendingPair == null)
        {
            nextFeature = null;
            return;
        }
        // The phase's index picks which slot of the pair is read.
        if(pendingPair[phase.index] != null)
        {
            nextFeature = pendingPair[phase.index];
            swapPhase();
            if(v == 0)
                return;
        }
        // An empty slot is skipped by moving to the other slot, which may fetch a new pair before
        // retrying.
        swapPhase();
        advance();
    }

    // moves to the other slot of the pair; a new pair is fetched after the second slot
    private void swapPhase()
    {
        int v = SequenceChangeTracker.controlFlag;
        if(v == 0)
        {
            if(phase == FeatureMerger.Slot.FIRST)
            {
                phase = FeatureMerger.Slot.SECOND;
                return;
            }
            phase = FeatureMerger.Slot.FIRST;
        }
        // With the flag zero, this is reached only on the wrap from SECOND back to FIRST.
        fetchPair();
    }

    final FeatureMerger outer;
    Feature nextFeature;
    /**
     * The current two-slot pair, or null once the wrapped iterator is exhausted.
     */
    Feature pendingPair[];
    FeatureMerger.Slot phase;
    final Iterator mergingIterator;
    private static final String arityError;

    /**
     * phase must be FIRST before the first fetch and advance, or slot FIRST of the first pair
     * would be skipped.
     */
    MergedFeatureIterator(FeatureMerger merger, Iterator iterator)
    {
        outer = merger;
        mergingIterator = iterator;
        phase = FeatureMerger.Slot.FIRST;
        fetchPair();
        advance();
    }

    static 
    {
        // the string constant is stored XOR-encoded with a five-character key
        char ac[] = "".toCharArray();
        for(int k1 = 0; k1 < ac.length; k1++)
        {
            char c1;
            switch(k1 % 5)
            {
            case 0: // '\0'
                c1 = '$';
                break;

            case 1: // '\001'
                c1 = 'K';
                break;

            case 2: // '\002'
                c1 = '+';
                break;

            case 3: // '\003'
                c1 = 'v';
                break;

            default:
                c1 = '#';
                break;
            }
            ac[k1] = (char)(ac[k1] ^ c1);
        }
        String s1 = (new String(ac)).intern();
        arityError = s1;
    }
}
