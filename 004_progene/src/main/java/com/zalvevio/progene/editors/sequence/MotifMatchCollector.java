/*
 * Gathers motif-search matches into one list per motif index, keeping at most 50000 per motif and
 * counting the stored matches in the shared result's matchCounts; dropping matches sets
 * result.truncated.
 */
package com.zalvevio.progene.editors.sequence;

import com.zalvevio.api.clc.datatypes.bioinformatics.patterns.SequenceWrapper;
import com.zalvevio.progene.algorithms.motifSearch.SequenceMultiMap;

import java.util.List;

// Collects matches per motif, keeping at most 50000 per motif and marking the result as truncated beyond that.
class MotifMatchCollector implements SequenceMultiMap {

    /**
     * Indexed by motif number i; each entry must be non-null, because the add methods append to it
     * directly.
     */
    final List[] resultPerMotif;
    final MotifSearchResult result;

    MotifMatchCollector(MotifSearcher owner, List[] alists, MotifSearchResult searchResult) {
        outer = owner;
        resultPerMotif = alists;
        result = searchResult;
    }

    @Override
    public void addMatch(int i, SequenceWrapper sequencewrapper) {
        int flag = FlowGuard.state;
        List list = resultPerMotif[i];
        if(flag == 0) {
            // Stores the match only while fewer than 50000 are held; otherwise control falls
            // through and sets truncated.
            if(result.matchCounts[i] < 50000) {
                list.add(sequencewrapper);
                MotifSearchResult target = result;
                target.matchCounts[i]++;
                if(flag == 0)
                    return;
            }
        }
        result.truncated = true;
    }

    @Override
    public void addMatches(int i, String s, List<SequenceWrapper> list) {
        int flag = FlowGuard.state;
        List list1 = resultPerMotif[i];
        int count = result.matchCounts[i];
        if(flag == 0) {
            if(count >= 50000) {
                if(!list.isEmpty())
                    result.truncated = true;
                return;
            }
            // Example: with count 49990 and 20 new matches, only the first 10 are kept and
            // truncated is set.
            if(list.size() + count > 50000) {
                list = list.subList(0, 50000 - count);
                result.truncated = true;
            }
        } else {
            // When FlowGuard.state is nonzero, the batch is clipped to the remaining room and
            // truncated is set even if nothing was cut.
            list = list.subList(0, Math.min(list.size(), 50000 - count));
            result.truncated = true;
        }
        list1.addAll(list);
        MotifSearchResult target = result;
        // Adds the size of what was actually appended, so a clipped batch counts only its kept
        // part.
        target.matchCounts[i] += list.size();
    }

    private final MotifSearcher outer;
}
