/*
 * Keeps motif-search state for a sequence editor whose object is a single Sequence or a
 * SequenceList, and turns search hits into drawable features. setObject chooses a nucleotide or
 * protein state model, which holds the motif list, selections, colours and search options, and
 * registers a listener that re-posts a search when residues, topology or list contents change.
 * postNewUpdate hands a MotifUpdate to the shared update manager. The finished MotifSearchResult
 * returns through setUpdateResult, which stores hits per motif and per sequence. getFeatures
 * builds feature sources per (motif index, sequence), caches them, and drops the cache whenever
 * hits change. Changes are reported through a DataListener and graph-change events, and cleanup
 * detaches everything.
 */
package com.zalvevio.progene.editors.sequence.info.motif;

import com.zalvevio.api.base.math.misc.Pair;
import com.zalvevio.api.base.misc.Cleanupable;
import com.zalvevio.api.base.persistence.model.PersistenceStructure;
import com.zalvevio.api.base.session.FactoryManager;
import com.zalvevio.api.base.tools.SequenceTools;
import com.zalvevio.api.base.util.Null;
import com.zalvevio.api.base.util.State;
import com.zalvevio.api.base.util.StringTools;
import com.zalvevio.api.base.util.iterator.MovableSequenceIterator;
import com.zalvevio.api.clc.datatypes.bioinformatics.motif.Motif;
import com.zalvevio.api.clc.datatypes.bioinformatics.patterns.SequenceWrapper;
import com.zalvevio.api.clc.editors.graphics.sequence.PositionProvider;
import com.zalvevio.api.clc.editors.graphics.sequence.sidepanel.NameMode;
import com.zalvevio.api.clc.graphics.framework.ChildDrawingNode;
import com.zalvevio.api.clc.graphics.framework.ChildSizeTracker;
import com.zalvevio.api.clc.gui.framework.update.UpdateManagerFactory;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeCanvasRendererContext;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeEditorModel;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.AbstractInfoProviderModel;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.MotifInfoProviderModel;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.sidepanel.FeatureStrandMode;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.event.SequenceLinearEvent;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.event.SequenceResiduesReplacedEvent;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.ContainerFeatureSource;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.FeatureContainer;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.FeatureContainerFactory;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.FeatureSource;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.index.SequenceProvider;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.list.SequenceList;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.list.SequenceListEvent;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.region.Region;
import com.zalvevio.api.free.datatypes.framework.listener.ObjectEvent;
import com.zalvevio.api.free.datatypes.framework.listener.ObjectListener;
import com.zalvevio.progene.editors.sequence.info.motif.statemodel.ProgeneMotifInfoProviderAbstractStateModel;
import com.zalvevio.progene.editors.sequence.info.motif.statemodel.ProgeneMotifInfoProviderNucleotideStateModel;
import com.zalvevio.progene.editors.sequence.info.motif.statemodel.ProgeneMotifInfoProviderProteinStateModel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Timer;

public class ProgeneMotifInfoProviderModel
        extends AbstractInfoProviderModel
        implements MotifInfoProviderModel, Cleanupable {

    private static final String NAME = "Motifs";
    /**
     * Upper bound, in residues summed over all sequences, below which showGraphByDefault returns
     * true.
     */
    private static final int SHOW_BY_DEFAULT_THRESHOLD = 20000;

    /**
     * Shared zero-length result for getHits, so callers can loop over hits without null checks.
     */
    private static final List<SequenceWrapper>[] EMPTY_ARRAY_OF_SEQUENCE_WRAPPER_LISTS = new List[0];

    private ClcObject object; // either a Sequence or a SequenceList!
    private ObjectListener objectListener;

    /**
     * Indexed by motif index; replaced as a whole by clear or by a search result.
     */
    private List<MotifSearchHit>[] motifSearchHits;
    /**
     * Per sequence, an array indexed by motif index holding that motif's hit positions.
     */
    private Map<Sequence, List<SequenceWrapper>[]> sequenceMotifSearchHits;

    /**
     * Starts as the null-object listener, so notifications can be sent before a real listener is
     * set or after cleanup.
     */
    private DataListener dataListener = DataListener.NULL_DATA_LISTENER;

    /**
     * True while the motif graph is shown; searches are only posted while this holds.
     */
    private boolean interested;

    /**
     * Incremented on every posted search; postPostPoned compares it to learn whether a newer
     * search superseded its retry.
     */
    private int postedUpdateCount = 0;

    /**
     * Starts true, so the first setInterested(true) posts a search; becomes false once any result
     * arrives.
     */
    private boolean updateIgnored = true;

    /**
     * Feature sources built lazily by getFeatures, keyed by motif index and sequence; each must be
     * cleaned up before removal.
     */
    private Map<Pair<Integer, Sequence>, FeatureSource> cachedFeatureSources = new HashMap<Pair<Integer, Sequence>, FeatureSource>();

    private FactoryManager factoryManager = FactoryManager.getInstance();
    private FeatureContainerFactory featureContainerFactory = factoryManager.getFeatureContainerFactory();
    private Set<NameMode> nameModes = EnumSet.allOf(NameMode.class);
    /**
     * Hit totals per motif index, read by getCount and getTotalCount.
     */
    private int[] counts;
    private int tooLargeSequenceCount;
    private boolean sequenceListTooBig;
    private boolean tooManyHits;
    private Sequence selectedSequence;

    private ProgeneMotifInfoProviderAbstractStateModel nucleotideStateModel = new ProgeneMotifInfoProviderNucleotideStateModel();
    private ProgeneMotifInfoProviderAbstractStateModel proteinStateModel = new ProgeneMotifInfoProviderProteinStateModel();
    /**
     * Points to one of the two state models above, chosen by sequence type in setObject; all
     * motif-list calls delegate to it.
     */
    private ProgeneMotifInfoProviderAbstractStateModel currentModel;

    /**
     * Leaves object and currentModel unset; createClone is the path that assigns both through
     * setObject.
     */
    public ProgeneMotifInfoProviderModel() {
        // empty constructor is public
    }

    /**
     * Only stores the object; createClone then calls setObject, which also chooses the state model
     * and attaches the listener.
     */
    private ProgeneMotifInfoProviderModel(SequenceTypeEditorModel editorModel) {
        this.object = editorModel.getObject();
    }

    public String getId() {
        return "MotifInfoProvider";
    }

    public String getName() {
        return NAME;
    }

    /**
     * Creates clone of the model
     */
    @Override
    public ProgeneMotifInfoProviderModel createClone(SequenceTypeEditorModel editorModel) {
        // The clone gets its own listener and state-model choice for the editor's object; cached
        // hits and features are not carried over.
        final ProgeneMotifInfoProviderModel clone = new ProgeneMotifInfoProviderModel(editorModel);
        clone.setObject(editorModel.getObject());
        return clone;
    }

    /**
     * Package-private setup that must run before any delegating method, since those dereference
     * currentModel.
     */
    void setObject(ClcObject object) {
        this.object = object;
        this.objectListener = new ObjectListener() {
            @Override
            public void eventOccurred(ObjectEvent event) {
                // Residue replacement, linear/circular changes and list changes can all move motif
                // hits, so each triggers a fresh search.
                if (event instanceof SequenceResiduesReplacedEvent || event instanceof SequenceLinearEvent || event instanceof SequenceListEvent) {
                    postNewUpdate();
                }
            }
        };

        if (SequenceTools.isNucleotide(object)) {
            currentModel = nucleotideStateModel;
        } else if (SequenceTools.isProtein(object)) {
            currentModel = proteinStateModel;
        } else {
            // Thrown before the listener is added, so a rejected object never gets a listener.
            throw new IllegalStateException("The motif info provider only works for nucleotide sequences or proteins");
        }

        object.addListener(this.objectListener);
    }

    /**
     * Cleaning up the object this means no operations on the info provider is legal after calling this method
     * (Calling any non idempotent will result in undefined behaviour).
     * <p/>
     * Calling the method twice is illegal.
     */
    @Override
    public void cleanup() {
        // Nulling object makes any pending postPostPoned timer return without posting.
        object.removeListener(objectListener);
        object = null;
        // Later callbacks still arriving go to the null-object listener instead of the detached
        // view.
        setDataListener(DataListener.NULL_DATA_LISTENER);
        clearCachedFeatureSources();

        // Drops any search still queued for this model so its result is not delivered.
        UpdateManagerFactory.getUpdateManager().invalidateUpdates(this);
    }

    public void setDataListener(DataListener dataListener) {
        if (dataListener == null) {
            throw new IllegalArgumentException("Datalistener cannot be null");
        }

        this.dataListener = dataListener;
    }

    /**
     * Returns the sequences to search plus a flag that is true when a list has more than
     * MotifUpdate.NUMBERS_THRESHOLD entries; in that case the list part is empty and no sequences
     * are read.
     */
    Pair<List<Sequence>, Boolean> getSequences() {
        List<Sequence> sequences;
        boolean sequenceListTooBig = false;

        if (object instanceof Sequence) {
            sequences = Collections.singletonList((Sequence) object);
        } else if (object instanceof SequenceList) {
            SequenceList list = (SequenceList) object;
            sequences = new ArrayList<Sequence>(list.size());
            if (list.size() > MotifUpdate.NUMBERS_THRESHOLD) {
                sequenceListTooBig = true;
            } else {
                for (MovableSequenceIterator it = list.getSequenceIterator(); it.hasNext(); ) {
                    sequences.add(it.next());
                }
            }
        } else {
            // Only Sequence and SequenceList are expected here, matching the comment on the object
            // field.
            throw new AssertionError("Unknown ClcObject " + object);
        }

        return Pair.of(sequences, sequenceListTooBig);
    }

    /**
     * Returning true iff the graph should be showing by default
     */
    public boolean showGraphByDefault() {
        // For a single sequence, length 19999 returns true and 20000 returns false.
        return isSmallerThan(SHOW_BY_DEFAULT_THRESHOLD);
    }

    /**
     * For lists the summed length is checked after each sequence, so with lengths 15000 and 6000
     * the running total 21000 reaches a threshold of 20000 and the loop stops with false.
     */
    private boolean isSmallerThan(int threshold) {
        if (object instanceof Sequence) {
            return ((Sequence) object).getLength() < threshold;
        } else if (object instanceof SequenceList) {
            int totalLength = 0;
            for (MovableSequenceIterator it = ((SequenceList) object).getSequenceIterator(); it.hasNext(); ) {
                Sequence sequence = it.next();
                totalLength += sequence.getLength();
                if (threshold <= totalLength) {
                    return false;
                }
            }
            return true;
        } else {
            // Any other object type counts as not small.
            return false;
        }
    }

    /**
     * This and the following accessors forward to the state model chosen for the current sequence
     * type.
     */
    public int getMotifListLength() {
        return currentModel.getMotifListLength();
    }

    public String getMotif(int i) {
        return currentModel.getMotif(i);
    }

    public String getMotifDescription(int i) {
        return currentModel.getMotifDescription(i);
    }

    public String getMotifName(int i) {
        return currentModel.getMotifName(i);
    }

    public void setSelectedFromPersistenceModel(PersistenceStructure[] selectedFromPersistenceModel) {
        currentModel.setSelectedFromPersistenceModel(selectedFromPersistenceModel);
    }

    public PersistenceStructure[] getSelectedFromPersistenceModel() {
        return currentModel.getSelectedFromPersistenceModel();
    }

    /**
     * Cached feature sources were built from the previous hits, so they are discarded with them.
     */
    public void setSequenceMotifSearchHits(Map<Sequence, List<SequenceWrapper>[]> sequenceMotifSearchHits) {
        this.sequenceMotifSearchHits = sequenceMotifSearchHits;
        clearCachedFeatureSources();
    }

    /**
     * Sources that are Cleanupable are cleaned up before the map is emptied, so they do not
     * outlive the cache.
     */
    private void clearCachedFeatureSources() {
        for (FeatureSource currentFeatureSource : cachedFeatureSources.values()) {
            if (currentFeatureSource instanceof Cleanupable) {
                Cleanupable cleanupable = (Cleanupable) currentFeatureSource;
                cleanupable.cleanup();
            }
        }

        cachedFeatureSources.clear();
    }

    private void setMotifSearchHits(List<MotifSearchHit>[] motifSearchHits) {
        this.motifSearchHits = motifSearchHits;
    }

    /**
     * The index is a motif index; the returned view cannot be modified by callers.
     */
    public List<MotifSearchHit> getMotifSearchHits(int i) {
        return Collections.unmodifiableList(motifSearchHits[i]);
    }

    public List<Motif> cloneMotifList() {
        return currentModel.cloneMotifList();
    }

    /**
     * Sizes the hit and count arrays to the current motif list length, so getCount and
     * getMotifSearchHits accept every index of the new list before a search result arrives.
     */
    private void clear() {
        sequenceMotifSearchHits = Collections.emptyMap();
        motifSearchHits = new List[currentModel.getMotifListLength()];
        for (int i = 0; i < motifSearchHits.length; i++) {
            motifSearchHits[i] = Collections.emptyList();
        }
        counts = new int[currentModel.getMotifListLength()];
        clearCachedFeatureSources();
    }

    public Map<Sequence, List<SequenceWrapper>[]> getSequenceMotifSearchHits() {
        return sequenceMotifSearchHits;
    }

    public int getTooLargeSequenceCount() {
        return tooLargeSequenceCount;
    }

    public boolean isSequenceListTooBig() {
        return sequenceListTooBig;
    }

    public boolean isTooManyHits() {
        return tooManyHits;
    }

    /**
     * Pending searches are invalidated first so a result computed for the old list cannot land
     * after the arrays are resized; setUpdateResult also rejects results whose count length does
     * not match.
     */
    public void setMotifList(List<Motif> motifList) {
        currentModel.setMotifList(motifList);
        UpdateManagerFactory.getUpdateManager().invalidateUpdates(this);
        clear();
        dataListener.motifListChanged();
        postNewUpdate();
        fireGraphChange();
    }

    public List<Motif> getMotifList() {
        return Collections.unmodifiableList(currentModel.getMotifList());
    }

    /**
     * Showing the graph after a skipped search posts one now; hiding it cancels queued work.
     */
    public void setInterested(boolean interested) {
        this.interested = interested;
        if (interested && updateIgnored) {
            postNewUpdate();
        } else if (!interested) {
            UpdateManagerFactory.getUpdateManager().invalidateUpdates(this);
        }
    }

    /**
     * Any earlier queued search is cancelled first, so at most one is pending for this model.
     */
    public void postNewUpdate() {
        UpdateManagerFactory.getUpdateManager().invalidateUpdates(this);

        if (!interested) {
            // Records that a search was skipped, so setInterested(true) can catch up later.
            updateIgnored = true;
            return;
        }

        final Pair<List<Sequence>, Boolean> sequencesInfo = getSequences();
        final List<Sequence> sequences = sequencesInfo.left();
        boolean sequenceListTooBig = sequencesInfo.right();

        this.postedUpdateCount++;
        // The sequence list is copied, so the update works on its own list.
        UpdateManagerFactory.getUpdateManager().postUpdate(this, new MotifUpdate(new ArrayList<Sequence>(sequences), this, sequenceListTooBig));
    }

    /**
     * Shared immutable empty list; callers must not add to it.
     */
    static List<Motif> createEmptyMotifList() {
        return Collections.emptyList();
    }

    public void setUpdatePending() {
        dataListener.updatePending();
    }

    /**
     * updateIgnored is cleared even when the result is then discarded.
     */
    public void setUpdateResult(MotifSearchResult result) {
        this.updateIgnored = false;
        // A count array of a different length means the result was computed for another motif
        // list, so it is dropped.
        if (result == null || getMotifListLength() != result.counts.length) {
            return;
        }

        if (result != null && result.isPermissionViolation) {
            // The search could not run for lack of permission; the listener is told and a retry is
            // scheduled.
            dataListener.waitingForPermissions();
            postPostPoned();
            return;
        }

        updateModel(result);

        dataListener.dataModelChanged();
        // Uses the graph-change variant that does not count as a user-state change, because search
        // results are derived data.
        fireGraphChangeNotInvolvingUserState();
    }

    private void updateModel(MotifSearchResult result) {
        // Also empties the feature-source cache, so features are rebuilt from the new hits on
        // demand.
        setSequenceMotifSearchHits(result.sequenceMotifSearchHits);
        setMotifSearchHits(result.motifSearchHits);
        setCounts(result.counts);
        this.tooLargeSequenceCount = result.tooLargeSequenceCount;
        this.sequenceListTooBig = result.sequenceListTooBig;
        this.tooManyHits = result.tooManyHits;
    }

    private void setCounts(int[] counts) {
        this.counts = counts;
    }

    public int getCount(int index) {
        return counts[index];
    }

    /**
     * Retries a search once after five seconds on the Swing event thread, unless a newer one was
     * posted.
     */
    public void postPostPoned() {
        final int oldPostedUpdateCount = this.postedUpdateCount;
        Timer timer = new Timer(5000, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (object == null) {
                    return;
                }
                // if no further update has been posted, we are responsible for posting the next one
                if (postedUpdateCount == oldPostedUpdateCount) {
                    postNewUpdate();
                }
            }
        });
        timer.setRepeats(false);
        timer.start();
    }

    /**
     * Only selected motifs contribute. The loop runs over the hit array for this sequence, so a
     * sequence with no entry yields an EmptyFeatureSource.
     */
    public FeatureSource getFeatures(Sequence sequence) {
        List<FeatureSource> motifFeatureSources = new ArrayList<FeatureSource>();
        List<SequenceWrapper>[] hitsPerMotif = getHits(sequence);
        for (int i = 0; i < hitsPerMotif.length; i++) {
            if (isSelected(i)) {
                Pair<Integer, Sequence> motifAndSequence = Pair.of(i, sequence);
                FeatureSource currentFeatureSource = cachedFeatureSources.get(motifAndSequence);
                if (currentFeatureSource == null) {
                    currentFeatureSource = createFeatureSource(motifAndSequence);
                    cachedFeatureSources.put(motifAndSequence, currentFeatureSource);
                }
                motifFeatureSources.add(currentFeatureSource);
            }
        }

        if (motifFeatureSources.isEmpty()) {
            return new EmptyFeatureSource();
        } else {
            // Several motifs' sources are combined into one view for the renderer.
            return new FlattenFeatureSources(motifFeatureSources);
        }
    }

    public boolean isSelected(int i) {
        return currentModel.isSelected(i);
    }

    /**
     * Builds one motif's features for one sequence in a container sized to the sequence length.
     */
    private FeatureSource createFeatureSource(Pair<Integer, Sequence> motifAndSequence) {
        Integer motifIndex = motifAndSequence.left();
        Sequence sequence = motifAndSequence.right();

        int sequenceLength = sequence.getLength();

        Motif currentMotif = currentModel.getMotifObject(motifIndex);

        final FeatureContainer featureContainer = featureContainerFactory.createFeatureContainer(sequenceLength);
        ContainerFeatureSource featureSource = new ContainerFeatureSource(featureContainer, sequenceLength);
        List<SequenceWrapper> list = getHits(sequence)[motifIndex];

        if (Null.isEmpty(list)) {
            // This empty source is cached by getFeatures like any other, until the hits change.
            return new EmptyFeatureSource();
        }

        List<SequenceWrapper> currentSequenceWrappers = list;
        for (SequenceWrapper sequenceWrapper : currentSequenceWrappers) {
            // Hit start and end become the feature region; reverse-strand hits get the MINUS
            // strand.
            Feature feature = new Feature(currentMotif.getName(), new Region(sequenceWrapper.getStartPosition(), sequenceWrapper.getEndPosition(), sequenceWrapper.isReverse() ? Region.Strand.MINUS : Region.Strand.PLUS)
            );

            // The type ends with the 1-based list index, which getColor(String) parses back; motif
            // index 2 gives a type ending in "list index: 3".
            StringBuffer stringBuffer = new StringBuffer("/motif=");
            stringBuffer.append(currentMotif.getMotif());
            stringBuffer.append(", list index: ");
            stringBuffer.append(Integer.toString(motifIndex + 1));
            feature.setType(stringBuffer.toString());

            // Motif type name and description travel with each feature as annotations.
            feature.addAnnotation("type", currentMotif.getType().getName());
            feature.addAnnotation("description", currentMotif.getDescription());
            featureContainer.add(feature);
        }

        return featureSource;
    }

    /**
     * Takes the trailing digits of a type built by createFeatureSource and subtracts one, so "list
     * index: 3" maps to motif index 2.
     */
    public Color getColor(String type) {
        String captureMotifIndex = StringTools.find(type, "\\d+$");
        int motifIndex = Integer.parseInt(captureMotifIndex) - 1;
        return getColor(motifIndex);
    }

    /**
     * Returns the shared empty array both before any result and for sequences absent from the hit
     * map.
     */
    public List<SequenceWrapper>[] getHits(Sequence sequence) {
        if (getSequenceMotifSearchHits() == null) {
            return EMPTY_ARRAY_OF_SEQUENCE_WRAPPER_LISTS;
        }
        final List<SequenceWrapper>[] lists = getSequenceMotifSearchHits().get(sequence);
        return lists == null ? EMPTY_ARRAY_OF_SEQUENCE_WRAPPER_LISTS : lists;
    }

    public void setIncludeNegativeStrand(boolean includeNegativeStrand) {
        // Unchanged values return early, so no needless search is posted.
        if (currentModel.isIncludeNegativeStrand() == includeNegativeStrand) {
            return;
        }

        currentModel.setIncludeNegativeStrand(includeNegativeStrand);
        dataListener.searchOptionsChanged();
        postNewUpdate();
    }

    public boolean isIncludeNegativeStrand() {
        return currentModel.isIncludeNegativeStrand();
    }

    public void setExcludeUnknownRegions(boolean excludeUnknownRegions) {
        // Same early return as setIncludeNegativeStrand; a real change re-runs the search.
        if (currentModel.isExcludeUnknownRegions() == excludeUnknownRegions) {
            return;
        }

        currentModel.setExcludeUnknownRegions(excludeUnknownRegions);
        dataListener.searchOptionsChanged();
        postNewUpdate();
    }

    public boolean isExcludeUnknownRegions() {
        return currentModel.isExcludeUnknownRegions();
    }


    public NameMode getNameMode() {
        return currentModel.getNameMode();
    }

    /**
     * Name mode only affects labels, so it redraws without a new search.
     */
    public void setNameMode(NameMode nameMode) {
        if (currentModel.getNameMode() != nameMode) {
            currentModel.setNameMode(nameMode);
            dataListener.nameModeChanged();
            fireGraphChange();
        }
    }

    public Set<NameMode> getNameModes() {
        return nameModes;
    }

    /**
     * The argument must be non-empty; its first element becomes the current mode, and
     * iterator().next() throws NoSuchElementException on an empty set.
     */
    public void setNameModes(Set<NameMode> nameModes) {
        this.nameModes.clear();
        this.nameModes.addAll(nameModes);
        setNameMode(nameModes.iterator().next());
        fireGraphChange();
    }

    public Sequence getSelectedSequence() {
        return selectedSequence;
    }

    /**
     * Notifies listeners and redraws without posting a search.
     */
    public void setSelectedSequence(Sequence sequence) {
        this.selectedSequence = sequence;
        dataListener.dataModelChanged();
        fireGraphChangeNotInvolvingUserState();
    }

    public Color getColor(int motifIndex) {
        return currentModel.getColor(motifIndex);
    }

    /**
     * An unchanged selection returns early without notifying or redrawing.
     */
    public void setSelection(int i, boolean selected) {
        if (selected == currentModel.isSelected(i)) {
            return;
        }

        currentModel.setSelection(i, selected);
        dataListener.selectionChanged(i, selected);
        fireGraphChange();
    }

    public void setColor(int i, Color color) {
        currentModel.setColor(i, color);
        fireGraphChange();
    }

    /**
     * Selection changes redraw only; hits for every motif are already stored.
     */
    public void selectAll() {
        currentModel.selectAll();
        dataListener.selectionsChanged();
        fireGraphChange();
    }

    public void deselectAll() {
        currentModel.deselectAll();
        dataListener.selectionsChanged();
        fireGraphChange();
    }

    /**
     * Saved state holds both state models, so both are loaded regardless of which one is current.
     */
    @Override
    public void loadModelInternal(final State model) {
        super.loadModelInternal(model);
        modelUpdate(new Runnable() {
            @Override
            public void run() {
                nucleotideStateModel.loadModel(model);
                proteinStateModel.loadModel(model);
            }
        });
    }

    @Override
    public State saveModelInternal() {
        // Both state models write into the same State returned by the superclass.
        State fullMap = super.saveModelInternal();
        nucleotideStateModel.saveModel(fullMap);
        proteinStateModel.saveModel(fullMap);
        return fullMap;
    }

    /**
     * Resets both state models through modelUpdate, so listeners get one consistent round of
     * notifications.
     */
    protected void setToFactoryInternal() {
        modelUpdate(new Runnable() {
            @Override
            public void run() {
                nucleotideStateModel.setToDefault();
                proteinStateModel.setToDefault();
            }
        });
    }

    /**
     * Sums the per-motif counts; counts {2, 0, 5} give 7.
     */
    public int getTotalCount() {
        int sum = 0;
        for (int i = 0; i < counts.length; i++) {
            int count = counts[i];
            sum += count;
        }
        return sum;
    }

    /**
     * The null-object listener is swapped in while r runs and setMotifList reapplies the list,
     * silencing their notifications; the finally block restores the saved listener even if r
     * throws.
     */
    private void modelUpdate(Runnable r) {
        DataListener dataListener = this.dataListener;
        setDataListener(DataListener.NULL_DATA_LISTENER);
        try {
            r.run();
            setMotifList(currentModel.getMotifList());
        } finally {
            setDataListener(dataListener);
        }

        // The saved listener gets one round of notifications after the bulk change; postNewUpdate
        // cancels the search that setMotifList already posted and queues a new one.
        dataListener.nameModeChanged();
        dataListener.searchOptionsChanged();
        postNewUpdate();
        fireGraphChange();
    }

    /**
     * Graph visibility drives whether searches are posted.
     */
    public void showGraphChanged(boolean shown) {
        setInterested(shown);
    }

    public ChildDrawingNode getSequenceNode(PositionProvider letterPositionProvider, PositionProvider linePositionProvider, ChildSizeTracker childSizeTracker, SequenceTypeCanvasRendererContext canvasRendererContext, Sequence sequence, double sequenceDistance, FeatureStrandMode strandMode, boolean isSimple) {
        // The node reads the sequence through a provider fixed to the given sequence.
        MotifNode motifNode = new MotifNode(
                this,
                canvasRendererContext,
                letterPositionProvider,
                linePositionProvider,
                createSequenceProvider(sequence), strandMode);
        return motifNode.getSequentialChildNode();
    }

    public ChildDrawingNode getCircularNode(PositionProvider radiusProvider, SequenceTypeCanvasRendererContext canvasRendererContext, Sequence sequence) {
        CircularMotifNode circularMotifNode = new CircularMotifNode(this, canvasRendererContext, createSequenceProvider(sequence), radiusProvider);
        return circularMotifNode.getChildDrawingNode();
    }

    /**
     * The provider always returns the sequence captured at creation.
     */
    private static SequenceProvider createSequenceProvider(final Sequence sequence) {
        return () -> sequence;
    }

}
