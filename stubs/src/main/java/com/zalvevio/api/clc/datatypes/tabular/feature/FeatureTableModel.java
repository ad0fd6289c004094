// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.tabular.feature;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.BasicSequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.BasicSequenceAccessible;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.SequenceType;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.swing.table.AbstractTableModel;

/** A table with one row per feature of the sequences of a container: sequence, name, type, region, annotations. */
public class FeatureTableModel extends AbstractTableModel {
    private static final long serialVersionUID = 1L;
    private static final String[] COLUMNS = { "Sequence", "Name", "Type", "Region", "Annotations" };

    /** What a retype changes: the feature's name, a qualifier, or its type. */
    public enum RetypeType {
        NAME, QUALIFIER, TYPE
    }

    protected final BasicSequenceAccessible sequenceAccessible;
    protected final Map<String, Boolean> hideMap;
    private final List<BasicSequence> rowSequences = new ArrayList<>();
    private final List<Feature> rowFeatures = new ArrayList<>();

    protected FeatureTableModel() {
        this(null, new HashMap<>());
    }

    /** hideMap: feature types mapped to true are left out. */
    public FeatureTableModel(BasicSequenceAccessible sequenceAccessible, Map<String, Boolean> hideMap) {
        this.sequenceAccessible = sequenceAccessible;
        this.hideMap = hideMap == null ? new HashMap<>() : hideMap;
        refresh();
    }

    /** Re-reads the features. */
    public void refresh() {
        rowSequences.clear();
        rowFeatures.clear();
        if (sequenceAccessible != null) {
            BasicSequenceAccessible.BasicSequenceAccessor acc = sequenceAccessible.getBasicSequenceAccessor();
            for (int i = 0; i < acc.getBasicSequenceCount(SequenceType.ALL); i++) {
                BasicSequence s = acc.getBasicSequence(SequenceType.ALL, i);
                if (s instanceof Sequence) {
                    for (Feature f : ((Sequence) s).getFeatures()) {
                        if (!Boolean.TRUE.equals(hideMap.get(f.getType()))) {
                            rowSequences.add(s);
                            rowFeatures.add(f);
                        }
                    }
                }
            }
        }
        fireTableDataChanged();
    }

    public int getSeqNameCol() {
        return 0;
    }

    public int getAnnoCol() {
        return 4;
    }

    public Feature getFeature(int row) {
        return rowFeatures.get(row);
    }

    public BasicSequence getSequence(int row) {
        return rowSequences.get(row);
    }

    /** How the annotations of a feature are shown. */
    protected PreHtml createPreHtml(Feature feature) {
        return new PreHtml(feature);
    }

    @Override
    public int getRowCount() {
        return rowFeatures.size();
    }

    @Override
    public int getColumnCount() {
        return COLUMNS.length;
    }

    @Override
    public String getColumnName(int column) {
        return COLUMNS[column];
    }

    @Override
    public Object getValueAt(int row, int column) {
        Feature f = rowFeatures.get(row);
        switch (column) {
        case 0:
            return rowSequences.get(row).getName();
        case 1:
            return f.getName();
        case 2:
            return f.getType();
        case 3:
            return f.getRegion();
        default:
            return createPreHtml(f);
        }
    }
}
