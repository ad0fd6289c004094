// Stand-in for the absent workbench host.
package com.zalvevio.api.free.algorithms.framework;

import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.GeneralClcTabular;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// Finds features on each input sequence (getFeatures), adds them to the sequence and lists them all
// in a table: one row per feature.
public abstract class AbstractAddFeaturesAndCreateTableAlgorithm extends AbstractSequenceInputAlgorithm {
    protected final WorkbenchManager manager;
    private GeneralClcTabular table;

    protected AbstractAddFeaturesAndCreateTableAlgorithm(WorkbenchManager manager) {
        this.manager = manager;
    }

    protected abstract String getFeatureName();

    protected abstract String getPluralFeatureName();

    protected abstract List<Feature> getFeatures(Sequence sequence, Activity activity) throws PersistenceException, AlgorithmException, InterruptedException;

    protected abstract HistoryEntry createSequenceHistory(List<SequenceModification> modifications, boolean isChanged);

    // Notes in the history entry how many features were added.
    protected void setComment(HistoryEntry entry, List<SequenceModification> modifications) {
        int n = 0;
        for (SequenceModification m : modifications) {
            n += m.getAddedFeatures().size();
        }
        entry.setComment("Added " + n + " " + (n == 1 ? getFeatureName() : getPluralFeatureName()) + ".");
    }

    protected String getTableHeaderText() {
        return getPluralFeatureName();
    }

    protected HistoryEntry getTableHistoryEntry() {
        HistoryEntry e = new HistoryEntry("Table of " + getPluralFeatureName(), manager);
        e.addReferredObjects(getInputObjects());
        return e;
    }

    protected ClcObject[] getAdditionalOutputObjects() {
        return new ClcObject[0];
    }

    protected Class<?>[] getAdditionalOutputTypes() {
        return new Class<?>[0];
    }

    @Override
    public boolean mayModifyInput() {
        return true;
    }

    @Override
    public void calculate() throws PersistenceException, AlgorithmException, InterruptedException {
        table = null;
        List<Sequence> sequences = getAllSequences();
        GeneralClcTabular.Builder rows = GeneralClcTabular.createBuilder(getPluralFeatureName(), getTableHeaderText(),
                new String[] {"Sequence", getFeatureName(), "Type", "Region", "Length"});
        for (int i = 0; i < sequences.size(); i++) {
            checkStop();
            Sequence s = sequences.get(i);
            List<Feature> found = getFeatures(s, getChildMeasurer(1.0 / Math.max(1, sequences.size())));
            List<Feature> added = found == null ? Collections.<Feature>emptyList() : new ArrayList<>(found);
            if (!added.isEmpty()) {
                s.startNoUndoBlock();
                s.addFeatures(added);
            }
            List<SequenceModification> mods = Collections.singletonList(new SequenceModification(s, added));
            HistoryEntry h = createSequenceHistory(mods, !added.isEmpty());
            if (!added.isEmpty()) {
                if (h != null) {
                    s.addHistory(h);
                }
                s.setDirty(true);
                s.endNoUndoBlock();
            }
            for (Feature f : added) {
                rows.addRow(s.getName(), f.getName(), f.getType(), f.getRegion().toUserString(), f.getRegion().getSize());
            }
            setProgress((i + 1.0) / sequences.size());
        }
        table = rows.finish();
        HistoryEntry th = getTableHistoryEntry();
        if (th != null) {
            table.addHistory(th);
        }
    }

    @Override
    public ClcObject[] getOutputObjects() {
        if (table == null) {
            return null;
        }
        ClcObject[] extra = getAdditionalOutputObjects();
        List<ClcObject> out = new ArrayList<>();
        out.add(table);
        if (extra != null) {
            Collections.addAll(out, extra);
        }
        return out.toArray(new ClcObject[0]);
    }

    @Override
    public Class<?>[] getOutputTypes() {
        Class<?>[] extra = getAdditionalOutputTypes();
        List<Class<?>> out = new ArrayList<>();
        out.add(GeneralClcTabular.class);
        if (extra != null) {
            Collections.addAll(out, extra);
        }
        return out.toArray(new Class<?>[0]);
    }
}
