// Stand-in for the absent workbench host.
package com.zalvevio.plugins.editors.graphics.sequence.info;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeEditorModel;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.AlignmentPlotInfoProviderModel;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.index.BasicIndexer;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.index.MultiIndexer;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Sequence logo: per alignment column, the information content in bits (log2 of the alphabet size
 * minus the entropy of the residues in the column). With includeMainSequence the main sequence
 * (reference or consensus) is counted too.
 */
public class LogoInfoProviderModel extends AlignmentPlotInfoProviderModel {
    private static final Color GRAPH_COLOR = new Color(60, 60, 160);
    private final boolean includeMainSequence;

    public LogoInfoProviderModel(boolean includeMainSequence) {
        this.includeMainSequence = includeMainSequence;
    }

    public boolean isIncludeMainSequence() {
        return includeMainSequence;
    }

    /** The residue counts of a column (gaps left out). */
    public Map<Character, Integer> getCounts(MultiIndexer indexer, int column) {
        Map<Character, Integer> counts = new TreeMap<>();
        for (BasicIndexer bi : indexers(indexer)) {
            int p = bi.getSequencePosition(column);
            Sequence s = bi.getSequence();
            if (p >= 0 && p < s.getLength()) {
                counts.merge(Character.toUpperCase(s.getString(p, p + 1).charAt(0)), 1, Integer::sum);
            }
        }
        return counts;
    }

    /** The mean information content (bits) of the columns; NaN when no column has residues. */
    @Override
    public double getValue(MultiIndexer indexer, int position, int length) {
        double sum = 0;
        int counted = 0;
        boolean protein = isProtein(indexer);
        for (int c = Math.max(0, position); c < Math.min(indexer.getLength(), position + Math.max(1, length)); c++) {
            Map<Character, Integer> counts = getCounts(indexer, c);
            int total = counts.values().stream().mapToInt(Integer::intValue).sum();
            if (total == 0) {
                continue;
            }
            double entropy = 0;
            for (int k : counts.values()) {
                double f = k / (double) total;
                entropy -= f * Math.log(f) / Math.log(2);
            }
            sum += Math.max(0, Math.log(protein ? 20 : 4) / Math.log(2) - entropy);
            counted++;
        }
        return counted == 0 ? Double.NaN : sum / counted;
    }

    private List<BasicIndexer> indexers(MultiIndexer indexer) {
        List<BasicIndexer> list = new ArrayList<>();
        if (includeMainSequence && indexer.getMainIndexer() != null) {
            list.add(indexer.getMainIndexer());
        }
        list.addAll(indexer.getOtherIndexers());
        return list;
    }

    private boolean isProtein(MultiIndexer indexer) {
        List<BasicIndexer> list = indexers(indexer);
        return !list.isEmpty() && list.get(0).getSequence().getLength() > 0
                && AlphabetTools.PROTEINTYPE.equals(list.get(0).getSequence().getAlphabetType());
    }

    @Override
    public String getName() {
        return "Sequence logo";
    }

    @Override
    public String getId() {
        return "LogoInfoProvider";
    }

    @Override
    public Color getGraphColor() {
        return GRAPH_COLOR;
    }

    @Override
    public LogoInfoProviderModel createClone(SequenceTypeEditorModel editorModel) {
        return new LogoInfoProviderModel(includeMainSequence);
    }
}
