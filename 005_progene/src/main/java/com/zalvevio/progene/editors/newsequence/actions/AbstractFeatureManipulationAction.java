/*
 * Base class for sequence-editor actions that edit a single feature through EditFeatureDialog and
 * keep a last used type and name as user-settings state. execute checks permission to change
 * features, takes the feature from getFeature and shifts it into the editor's tick coordinates for
 * the dialog. It then shifts the dialog's result back and hands it to saveFeature before making
 * that feature type visible. Subclasses supply getFeature, saveFeature and the title, and can use
 * the addHistoryParameters helpers to describe a feature, or its changes, in a history entry.
 */
package com.zalvevio.progene.editors.newsequence.actions;

import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.base.util.NoRemovalIterator;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeEditorModel;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.actions.AbstractSequenceTypeFeatureAction;
import com.zalvevio.api.free.datatypes.ClcKeyValue;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.FeatureTypes;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import com.zalvevio.api.free.datatypes.framework.permission.PermissionToolsUi;
import com.zalvevio.api.free.datatypes.framework.permission.Permissions;
import com.zalvevio.api.free.framework.usersettings.UserSettingsStateable;
import com.zalvevio.progene.editors.newsequence.actions.feature.EditFeatureDialog;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

public abstract class AbstractFeatureManipulationAction extends AbstractSequenceTypeFeatureAction
        implements UserSettingsStateable
{
    private static final long serialVersionUID = -1415699494436512329L;

    /**
     * These defaults remain whenever restored state lacks a non-empty value for them.
     */
    protected String lastUsedType = FeatureTypes.MISC_FEATURE;
    protected String lastUsedName = "NewName";

    protected static final String UKEY_LAST_USE_TYPE = "lastUsedType";
    protected static final String UKEY_LAST_USE_NAME = "lastUsedName";

    @Override
    protected void execute( final ActionEvent e ) throws IOException, PersistenceException
    {
        if (!PermissionToolsUi.seekPermission(sequence,
                Permissions.SEQUENCE_CHANGE_FEATURES, sequence, manager.getCurrentMainFrame())) {
            return;
        }

        Feature feature = getFeature();

        // The dialog is given tmpClone, shifted by minus the tick start. With a tick start of 100,
        // a region starting at 150 is shown as starting at 50.
        final Feature tmpClone = feature.createObject();

        final SequenceTypeEditorModel editorModel = editor.getEditorModel();

        tmpClone.setRegion(tmpClone.getRegion().getShifted(
                -editorModel.getLayoutModel().getTickStart()));

        // The boolean passed in is true for every alphabet except protein.
        EditFeatureDialog dialog = new EditFeatureDialog(manager,
                !(sequence.getAlphabetType().equals(
                AlphabetTools.PROTEINTYPE)), tmpClone, getDialogTitle());

        dialog.setVisible(true);
        feature = dialog.getFeature();

        // A null result from the dialog skips the save and the display changes.
        if (feature != null) {
            final Feature clone = feature.createObject();

            // The reverse shift restores sequence coordinates, so the 50 from the example above
            // becomes 150 again before saveFeature.
            clone.setRegion(clone.getRegion().getShifted(
                    editorModel.getLayoutModel().getTickStart()));

            saveFeature(clone);

            // The type is taken from the dialog's result, so a feature whose type was just changed
            // is still shown.
            editorModel.getFeatureShowModel().setShouldShow(feature.getType(), true);
            editorModel.getFeatureLayoutModel().setShowFeatures(true);
        }
    }

    protected abstract String getDialogTitle();

    public boolean invokesDialog() {
        return true;
    }

    /**
     * Records name, type and region without comparing them to anything.
     */
    protected void addHistoryParameters(final Feature f, final HistoryEntry entry)
    {
        entry.addParameterEntry("Name", f.getName());
        entry.addParameterEntry("Type", f.getType());
        entry.addParameterEntry("Region", f.getRegion().toUserString());
    }

    /**
     * Logs name, type and region as old and new pairs when they differ, or as a single value when
     * equal. Returns true if any of them, or any qualifier, changed.
     */
    protected boolean addHistoryParameters(final Feature f, final HistoryEntry entry, Feature oldFeat)
    {
        boolean somethingChanged = false;

        if (oldFeat.getName().compareTo(f.getName()) != 0)
        {
            entry.addParameterEntry("Old name", oldFeat.getName());
            entry.addParameterEntry("New name", f.getName());
            somethingChanged = true;
        }
        else
        {
            entry.addParameterEntry("Name", f.getName());
        }

        if (oldFeat.getType().compareTo(f.getType()) != 0)
        {
            entry.addParameterEntry("Old type", oldFeat.getType());
            entry.addParameterEntry("New type", f.getType());
            somethingChanged = true;
        }
        else
        {
            entry.addParameterEntry("Type", f.getType());
        }

        // Regions are compared by their user strings, so two regions that print the same count as
        // unchanged.
        if (oldFeat.getRegion().toUserString().compareTo(
                f.getRegion().toUserString()) != 0)
        {
            entry.addParameterEntry("Old region", oldFeat.getRegion()
                    .toUserString());
            entry.addParameterEntry("New region", f.getRegion()
                    .toUserString());
            somethingChanged = true;
        }
        else
        {
            entry.addParameterEntry("Region", f.getRegion().toUserString());
        }

        HashMap<ClcKeyValue, ClcKeyValue> added = new HashMap<ClcKeyValue, ClcKeyValue>();
        HashMap<ClcKeyValue, ClcKeyValue> deleted = new HashMap<ClcKeyValue, ClcKeyValue>();

        // Qualifiers are compared by position: the old and new iterators advance together, and an
        // old pair that differs from the new pair at the same index is counted as deleted.
        NoRemovalIterator<ClcKeyValue> noritOld = oldFeat.getAnnotationIterator();
        NoRemovalIterator<ClcKeyValue> noritNew = f.getAnnotationIterator();
        while (noritOld.hasNext())
        {
            ClcKeyValue oldF = noritOld.next();
            ClcKeyValue newF = null;

            if (noritNew.hasNext())
                newF = noritNew.next();

            if (!oldF.equals(newF))
            {
                somethingChanged = true;
                deleted.put(oldF, oldF);
            }
        }

        // A second pass with fresh iterators does the same the other way, counting new pairs that
        // differ from the old pair at their index as added.
        noritOld = oldFeat.getAnnotationIterator();
        noritNew = f.getAnnotationIterator();

        while (noritNew.hasNext())
        {
            ClcKeyValue newF = noritNew.next();
            ClcKeyValue oldF = null;

            if (noritOld.hasNext())
                oldF = noritOld.next();

            if (!newF.equals(oldF))
            {
                added.put(newF, newF);
                somethingChanged = true;
            }
        }

        Iterator<ClcKeyValue> iter = deleted.keySet().iterator();
        while (iter.hasNext())
        {
            ClcKeyValue oldF = iter.next();

            // A pair found in both maps has only moved position and is not reported. For old [a,b]
            // and new [b,a], both maps hold a and b, so nothing is listed, but somethingChanged is
            // already true.
            if (!added.containsKey(oldF))
            {
                entry.addParameterEntry("Deleted qualifier", oldF.getKey()
                        .toString()
                        + ", value = " + oldF.getValue().toString());
            }
        }

        Iterator<ClcKeyValue> addedIterator = added.keySet().iterator();
        while (addedIterator.hasNext())
        {
            ClcKeyValue newF = addedIterator.next();

            if (!deleted.containsKey(newF))
            {
                entry.addParameterEntry("Added qualifier", newF.getKey()
                        .toString()
                        + ", value = " + newF.getValue().toString());
            }
        }

        return somethingChanged;
    }

    public void setUserState(final Serializable state)
    {
        @SuppressWarnings("unchecked")
        HashMap<String, Object> map = (HashMap<String, Object>) state;

        if (map != null)
        {
            String s = (String) map.get(UKEY_LAST_USE_TYPE);

            // A missing or empty value keeps the current field.
            if (s != null && s.length() > 0)
                lastUsedType = s;

            s = (String) map.get(UKEY_LAST_USE_NAME);

            if (s != null && s.length() > 0)
                lastUsedName = s;
        }
    }

    public Serializable getUserState()
    {
        // Both fields are stored under the same keys that setUserState reads.
        HashMap<String, Object> map = new HashMap<String, Object>();

        map.put(UKEY_LAST_USE_TYPE, lastUsedType);
        map.put(UKEY_LAST_USE_NAME, lastUsedName);

        return map;
    }

    protected abstract Feature getFeature();

    protected abstract void saveFeature(final Feature feature);

    public static final String PLUGIN_GROUP = "progene";

}
