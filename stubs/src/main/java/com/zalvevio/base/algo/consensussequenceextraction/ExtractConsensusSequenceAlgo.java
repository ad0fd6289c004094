// Stand-in for the absent workbench host.
package com.zalvevio.base.algo.consensussequenceextraction;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.AlgoException;
import com.zalvevio.api.base.algorithm.CallableExecutor;
import com.zalvevio.api.base.algorithm.OutputHandler;
import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.base.util.iterator.MovableIntegerIterator;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.list.SequenceList;
import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.LocalAlignment;
import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.SequenceCluster;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extract Consensus Sequence: for each input cluster (a contig, a BLAST result), the majority
 * residue of the sequences aligned to each position of its main sequence (query), from the first
 * to the last covered position; uncovered positions inside get N (X for proteins).
 */
public class ExtractConsensusSequenceAlgo extends Algo {
    public static final String CLASS_KEY = "extract_consensus_sequence";
    private String outputName;

    public ExtractConsensusSequenceAlgo(ApplicationContext applicationContext) {
        super(applicationContext);
    }

    /** The name of the list of consensus sequences made. */
    public void setOutputName(String outputName) {
        this.outputName = outputName;
    }

    public String getOutputName() {
        return outputName;
    }

    @Override
    public String getClassKey() {
        return CLASS_KEY;
    }

    @Override
    public String getName() {
        return "Extract Consensus Sequence";
    }

    @Override
    public void calculate(OutputHandler handler, CallableExecutor objectModificationExecutor) throws AlgoException, InterruptedException {
        List<Sequence> consensuses = new ArrayList<>();
        for (ClcObject o : getInputObjects()) {
            if (!(o instanceof SequenceCluster)) {
                continue;
            }
            Sequence consensus = consensus((SequenceCluster) o);
            if (consensus == null) {
                handler.postMessage("Nothing is aligned in " + o.getName(), this);
            } else {
                consensuses.add(consensus);
            }
        }
        if (consensuses.isEmpty()) {
            throw new AlgoException("No consensus sequence could be extracted from the input");
        }
        String name = outputName != null ? outputName : consensuses.size() == 1 ? consensuses.get(0).getName() : "Consensus sequences";
        if (consensuses.size() == 1 && outputName == null) {
            handler.postOutputObjects(consensuses, this);
        } else {
            handler.postOutputObjects(Collections.singletonList(SequenceList.create(name, consensuses)), this);
        }
    }

    /** The consensus of the sequences aligned to the cluster's main sequence, or null when none is. */
    static Sequence consensus(SequenceCluster cluster) {
        Sequence main = cluster.getMainSequence();
        if (main == null || main.getLength() == 0) {
            return null;
        }
        List<Map<Character, Integer>> counts = new ArrayList<>();
        for (int i = 0; i < main.getLength(); i++) {
            counts.add(new HashMap<>());
        }
        int first = Integer.MAX_VALUE;
        int last = -1;
        for (LocalAlignment match : cluster.getMatches()) {
            String residues = match.getSequence().getString();
            MovableIntegerIterator mainPos = match.getMainSequencePositionIterator();
            MovableIntegerIterator matchPos = match.getMatchSequencePositionIterator();
            while (mainPos.hasNext() && matchPos.hasNext()) {
                int p = mainPos.next();
                int q = matchPos.next();
                if (p >= 0 && p < counts.size() && q >= 0 && q < residues.length()) {
                    counts.get(p).merge(Character.toUpperCase(residues.charAt(q)), 1, Integer::sum);
                    first = Math.min(first, p);
                    last = Math.max(last, p);
                }
            }
        }
        if (last < 0) {
            return null;
        }
        boolean protein = AlphabetTools.PROTEINTYPE.equals(main.getAlphabetType());
        StringBuilder sb = new StringBuilder();
        for (int p = first; p <= last; p++) {
            char best = protein ? 'X' : 'N';
            int bestCount = 0;
            for (Map.Entry<Character, Integer> e : counts.get(p).entrySet()) {
                if (e.getValue() > bestCount || e.getValue() == bestCount && e.getKey() < best) {
                    best = e.getKey();
                    bestCount = e.getValue();
                }
            }
            sb.append(best);
        }
        return Sequence.create(cluster.getName() + " consensus", sb.toString(), main.getAlphabetType());
    }
}
