/*
 * Holds motif display settings: a motif list with a selection flag and a color for each motif, a
 * name mode, two search flags, and an array of stored motif lists. It reads and writes them in a
 * State under keys that begin with a prefix given by the subclass. setMotifList is the only method
 * that resizes the per-motif arrays, and it carries each motif's old flag and color over.
 * loadModel calls it before applying the index-keyed selection and color maps, so those maps land
 * on the restored list. getColor fills missing colors lazily. Subclasses supply the preset list
 * through setToDefault.
 */
package com.zalvevio.progene.editors.sequence.info.motif.statemodel;

import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.base.persistence.model.PersistenceModelManager;
import com.zalvevio.api.base.persistence.model.PersistenceStructure;
import com.zalvevio.api.base.tools.ColorTools;
import com.zalvevio.api.base.util.State;
import com.zalvevio.api.clc.datatypes.bioinformatics.motif.Motif;
import com.zalvevio.api.clc.datatypes.bioinformatics.motif.MotifList;
import com.zalvevio.api.clc.editors.graphics.sequence.sidepanel.NameMode;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

public abstract class ProgeneMotifInfoProviderAbstractStateModel {
    private static final Logger LOGGER = ClcLogger.getLogger(ClcLogger.Core, "ProgeneMotifInfoProviderAbstractStateModel");
    private static final String KEY_COLORS = "colors";
    private static final String KEY_NAME_MODE = "nameMode";
    private static final String KEY_SELECTED = "selected";
    private static final String KEY_MOTIFLIST = "motiflist";
    private static final String KEY_INCLUDE_NEGATIVE_STRAND = "includenegativestrand";
    private static final String KEY_EXCLUDE_UNKNOWN_REGIONS = "excludeunknownregions";
    /**
     * The key text says urls, but saveModel writes PersistenceStructure ids from getId under it.
     */
    private static final String KEY_SELECTABLE_MOTIFLIST_IDS = "selectablemotiflisturls";
    protected List<Motif> motifList;
    protected boolean includeNegativeStrand;
    protected boolean excludeUnknownRegions;
    /**
     * Index i is motif i's selection flag. setMotifList reallocates it to the list's size.
     */
    protected boolean[] selections;
    /**
     * A null entry means no color has been chosen yet. getColor then derives one from the index.
     */
    protected Color[] colors;
    /**
     * Only the ids of these structures go into the State. loadModel fetches each one again from
     * the PersistenceModelManager.
     */
    protected PersistenceStructure[] selectedFromPersistenceModel = new PersistenceStructure[0];
    protected NameMode nameMode = NameMode.NONE;
    /**
     * Put in front of every key, so models with different prefixes can write to one State without
     * overwriting each other.
     */
    private final String prefix;

    ProgeneMotifInfoProviderAbstractStateModel(String prefix) {
        this.prefix = prefix;
        // selections and colors stay null until setMotifList runs. With this empty list, loadModel
        // skips every stored entry, as none lies below the list's size.
        this.motifList = Collections.emptyList();
    }

    /**
     * Restores what saveModel wrote. The motif list comes first because setMotifList reallocates
     * selections and colors, and the index-keyed maps read afterwards must apply to the restored
     * list. Stored indices at or past the list size are dropped: with three motifs, a stored index
     * 5 is ignored.
     */
    public void loadModel(State model) {
        try {
            byte[] motifListInSerializedForm = (byte[])model.get(this.prefix+KEY_MOTIFLIST, byte[].class);
            if(motifListInSerializedForm != null) {
                ByteArrayInputStream bais = new ByteArrayInputStream(motifListInSerializedForm);
                ObjectInputStream ois = new ObjectInputStream(bais);
                MotifList readMotifList = (MotifList)ois.readObject();
                ois.close();
                bais.close();
                this.setMotifList(readMotifList.getMotifObjects());
            }
        }
        catch (Exception e) {
            // A failed read or cast ends the load here. Selections, colors, stored lists, name
            // mode and flags all keep their current values.
            LOGGER.error("Issue with loading motif list from user settings:", e);
            return;
        }
        Map<Integer, Boolean> selectedMap = (Map) model.get(this.prefix + KEY_SELECTED, Map.class);
        // With no stored selection map the method also returns here, so stored lists, colors, name
        // mode and flags stay as they are.
        if (selectedMap == null)
            return;
        for (Map.Entry<Integer, Boolean> entry : selectedMap.entrySet()) {
            if (entry.getKey() >= motifList.size())
                continue;
            selections[entry.getKey()] = entry.getValue();
        }
        String[] selectableMotifListsIds = (String[]) model.get(this.prefix + KEY_SELECTABLE_MOTIFLIST_IDS, String[].class);
        if(selectableMotifListsIds != null) {
            List<PersistenceStructure> result = new ArrayList<>();
            // Each id is fetched separately, so one failing id drops only that list.
            for(String currentMotifListId : selectableMotifListsIds) {
                try {
                    PersistenceStructure persistenceStructure = PersistenceModelManager.getInstance().fetch(currentMotifListId);
                    result.add(persistenceStructure);
                } catch (PersistenceException e) {
                    // Lists that cannot be fetched are skipped.
                }
            }
            // Replaced only when an id array was stored. Otherwise the current array stays.
            selectedFromPersistenceModel = result.toArray(new PersistenceStructure[result.size()]);
        }
        Map<Integer, Color> colorMap = (Map) model.get(this.prefix+KEY_COLORS, Map.class);
        // Returning here also leaves name mode and both flags unchanged.
        if (colorMap == null)
            return;
        for (Map.Entry<Integer, Color> entry : colorMap.entrySet()) {
            if (entry.getKey() >= motifList.size())
                continue;
            colors[entry.getKey()] = entry.getValue();
        }
        // These three reads pass the current value as the default argument.
        nameMode = (NameMode) model.get(this.prefix+KEY_NAME_MODE, NameMode.class, nameMode);
        includeNegativeStrand = (Boolean) model.get(this.prefix+KEY_INCLUDE_NEGATIVE_STRAND, Boolean.class, Boolean.valueOf(includeNegativeStrand));
        excludeUnknownRegions = (Boolean) model.get(this.prefix+KEY_EXCLUDE_UNKNOWN_REGIONS, Boolean.class, Boolean.valueOf(excludeUnknownRegions));
    }

    /**
     * Writes each setting under a prefixed key. If serializing the motif list fails, the error is
     * only logged, and the remaining keys are still written.
     */
    public void saveModel(State fullMap) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            MotifList motifListToSerialize = MotifList.fromMotifObjects(motifList);
            Object writeReplace = motifListToSerialize.writeReplace();
            // The object from writeReplace is what gets serialized. loadModel casts whatever it
            // reads back to MotifList.
            oos.writeObject(writeReplace);
            oos.close();
            baos.close();
            fullMap.put(this.prefix+KEY_MOTIFLIST, baos.toByteArray());
        }
        catch (IOException e) {
            LOGGER.error("Issue with saving motif list to user settings:", e);
        }
        Map<Integer, Boolean> selectedMap = new HashMap<>();
        int motifListLength = this.getMotifListLength();
        for (int i = 0; i < motifListLength; ++i) {
            selectedMap.put(i, selections[i]);
        }
        fullMap.put(this.prefix+KEY_SELECTED, selectedMap);
        Map<Integer, Color> colorMap = new HashMap<>();
        for (int i = 0; i < motifListLength; ++i) {
            // getColor stores a neon color for each unset index, so saving fixes a color for every
            // motif.
            colorMap.put(i, this.getColor(i));
        }
        // A null or empty array writes nothing, so any id array already under this key in fullMap
        // stays.
        if(selectedFromPersistenceModel != null && selectedFromPersistenceModel.length != 0) {
            List<String> ids = new ArrayList<>();
            for (PersistenceStructure currentPersistenceStructure : selectedFromPersistenceModel) {
                ids.add(currentPersistenceStructure.getId());
            }
            fullMap.put(this.prefix+KEY_SELECTABLE_MOTIFLIST_IDS, ids.toArray(new String[ids.size()]));
        }
        fullMap.put(this.prefix+KEY_COLORS, colorMap);
        fullMap.put(this.prefix+KEY_NAME_MODE, nameMode);
        fullMap.put(this.prefix+KEY_INCLUDE_NEGATIVE_STRAND, includeNegativeStrand);
        fullMap.put(this.prefix+KEY_EXCLUDE_UNKNOWN_REGIONS, excludeUnknownRegions);
    }

    /**
     * On first call for an index, this picks ColorTools.getNeonColor(motifIndex) and stores it.
     * Later calls return the same Color until setColor or setMotifList changes it.
     */
    public Color getColor(int motifIndex) {
        if (this.colors[motifIndex] == null) {
            this.colors[motifIndex] = ColorTools.getNeonColor(motifIndex);
        }
        return this.colors[motifIndex];
    }

    public int getMotifListLength() {
        return this.motifList.size();
    }

    public abstract void setToDefault();

    /**
     * Stores the given list without copying it and reallocates both per-motif arrays to its size.
     * Old colors and flags are matched to the new list by Motif key in a HashMap. Example: old [A,
     * B] with B selected and red, new [B, C] gives B at index 0 selected and red, and C unselected
     * with a null color. If either array is still null, nothing is carried over.
     */
    public void setMotifList(List<Motif> motifList) {
        Map<Motif, Color> oldColors = new HashMap<>();
        Map<Motif, Boolean> oldSelections = new HashMap<>();
        if (this.colors != null && this.selections != null) {
            for (int i = 0; i < this.motifList.size(); ++i) {
                Motif motif = this.motifList.get(i);
                if (this.colors[i] != null) {
                    oldColors.put(motif, this.colors[i]);
                }
                // If a motif appears twice in the old list, the later index's values win.
                oldSelections.put(motif, this.selections[i]);
            }
        }
        this.motifList = motifList;
        this.selections = new boolean[motifList.size()];
        this.colors = new Color[motifList.size()];
        for (int i = 0; i < motifList.size(); ++i) {
            Boolean oldSelection;
            Motif motif = motifList.get(i);
            this.colors[i] = oldColors.get(motif);
            oldSelection = oldSelections.get(motif);
            // Motifs not in the old list keep the default false.
            if (oldSelection == null) continue;
            this.selections[i] = oldSelection;
        }
    }

    public String getMotifDescription(int i) {
        String description = this.motifList.get(i).getDescription();
        return description != null ? description : "no description";
    }

    public String getMotif(int i) {
        String motif = this.motifList.get(i).getMotif();
        return motif != null ? motif : "no motif";
    }

    public Motif getMotifObject(int i) {
        return this.motifList.get(i);
    }

    public String getMotifName(int i) {
        return this.motifList.get(i).getName();
    }

    public void setSelectedFromPersistenceModel(PersistenceStructure[] selectedFromPersistenceModel) {
        this.selectedFromPersistenceModel = selectedFromPersistenceModel;
    }

    public List<Motif> cloneMotifList() {
        // A new list holding the same Motif objects. getMotifList returns the stored list itself.
        return new ArrayList<>(this.motifList);
    }

    public PersistenceStructure[] getSelectedFromPersistenceModel() {
        return this.selectedFromPersistenceModel;
    }

    public void setColor(int i, Color color) {
        this.colors[i] = color;
    }

    public List<Motif> getMotifList() {
        return this.motifList;
    }

    public boolean isSelected(int i) {
        return this.selections[i];
    }

    public boolean isIncludeNegativeStrand() {
        return this.includeNegativeStrand;
    }

    public void setIncludeNegativeStrand(boolean includeNegativeStrand) {
        this.includeNegativeStrand = includeNegativeStrand;
    }

    public boolean isExcludeUnknownRegions() {
        return this.excludeUnknownRegions;
    }

    public void setExcludeUnknownRegions(boolean excludeUnknownRegions) {
        this.excludeUnknownRegions = excludeUnknownRegions;
    }

    public NameMode getNameMode() {
        return this.nameMode;
    }

    public void setNameMode(NameMode nameMode) {
        this.nameMode = nameMode;
    }

    public void setSelection(int i, boolean selected) {
        this.selections[i] = selected;
    }

    public void selectAll() {
        // Only the flags for the current list are set.
        Arrays.fill(this.selections, true);
    }

    public void deselectAll() {
        Arrays.fill(this.selections, false);
    }
}
