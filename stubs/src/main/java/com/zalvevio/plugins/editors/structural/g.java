// Stand-in for the absent workbench host.
package com.zalvevio.plugins.editors.structural;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;

import java.util.List;
import java.util.Map;
import javax.swing.table.AbstractTableModel;

/**
 * The features of a sequence as a table: name, type, region and annotations (the last made by the
 * subclass's a(Feature)); names as the code imports them.
 */
public abstract class g extends AbstractTableModel {
    private static final long serialVersionUID = 1L;
    private static final String[] COLUMNS = {"Name", "Type", "Region", "Annotations"};
    private final Sequence sequence;
    @SuppressWarnings("rawtypes")
    private final Map sequenceAnnotations;

    @SuppressWarnings("rawtypes")
    protected g(Sequence sequence, Map sequenceAnnotations) {
        this.sequence = sequence;
        this.sequenceAnnotations = sequenceAnnotations;
    }

    /** The annotation view of a feature. */
    protected abstract d a(Feature feature);

    public Sequence getSequence() {
        return sequence;
    }

    @SuppressWarnings("rawtypes")
    public Map getSequenceAnnotations() {
        return sequenceAnnotations;
    }

    @Override
    public int getRowCount() {
        return sequence.getFeatureCount();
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
        List<Feature> features = sequence.getFeatures();
        Feature f = features.get(row);
        switch (column) {
            case 0:
                return f.getName();
            case 1:
                return f.getType();
            case 2:
                return f.getRegion() == null ? null : f.getRegion().toUserString();
            default:
                return a(f);
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        Feature f = sequence.getFeatures().get(row);
        if (column == 0) {
            f.setName(value == null ? null : value.toString());
        } else if (column == 1) {
            f.setType(value == null ? null : value.toString());
        } else {
            return;
        }
        fireTableCellUpdated(row, column);
    }
}
