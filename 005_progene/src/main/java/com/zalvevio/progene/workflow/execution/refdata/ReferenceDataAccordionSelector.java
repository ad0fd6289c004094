package com.zalvevio.progene.workflow.execution.refdata;

import com.zalvevio.api.base.math.misc.Pair;
import com.zalvevio.api.base.process.NullActivity;
import com.zalvevio.api.clc.gui.listing.StyledListEntryModel;
import com.zalvevio.api.clc.referencedata.ReferenceDataElement;
import com.zalvevio.api.clc.referencedata.ReferenceDataItem;
import com.zalvevio.framework.components.listing.EntryAsStyledListEntry;
import com.zalvevio.framework.components.listing.GroupedStyledList;
import com.zalvevio.framework.components.listing.GroupedStyledListSelectionListener;

import java.awt.Point;
import java.awt.Rectangle;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Wraps the {@link GroupedStyledList} to provide
 * the convenience methods and
 * custom rendering of {@link WorkflowReferenceDataSet}s.
 */
class ReferenceDataAccordionSelector extends
GroupedStyledList<ReferenceDataStyledListGroupModel, ReferenceDataStyledListEntryModel> {

    private static final long serialVersionUID = -7535615886455468662L;

    /**
     * The same provider is given to the superclass. It is kept here to map entries to data sets
     * and back.
     */
    private final ReferenceDataGroupedStyledListContentsProvider contentsProvider;

    public ReferenceDataAccordionSelector(
	    ReferenceDataGroupedStyledListContentsProvider contentsProvider,
	    GroupedStyledListSelectionListener<ReferenceDataStyledListEntryModel> listener
	    ) {
	super (contentsProvider);
	this.contentsProvider = contentsProvider;
	addListener (listener);
    }

    //
    // Convenience accessors
    //
    WorkflowReferenceDataSet getSelectedDataSet() {
	StyledListEntryModel entry = getSelectedEntryModel();
	return contentsProvider.getDataSetForEntry(entry);
    }

    //
    // Convenience modifiers
    //
    void updateData(Collection<WorkflowReferenceDataSetGroup> dataSetGroups) {
	contentsProvider.updateGroups(dataSetGroups);
	populate();
    }

    /**
     * A data set with no entry leaves the current selection unchanged.
     */
    void setSelectedDataSet(WorkflowReferenceDataSet selection) {
	ReferenceDataStyledListEntryModel entry = contentsProvider.findEntry(selection);
	if (entry != null) {
	    selectEntry(entry);
	}
    }

    void expandFirstRow () {
	selectFirstGroup ();
    }

    void refresh () {
	rebuildList ();
    }

    /**
     * Broadcasts an entry event with the changed groups corresponding to the given reference data elements.<br/>
     * 
     * <p>This method should be called when certain acquired elements are available.
     * 
     * Looks through all {@link ReferenceDataStyledListEntryModel}s and notifies the view
     * to update the UI rendering of each {@link ReferenceDataSelectionListEntryPanel}
     * with the respective {@link WorkflowReferenceDataSet} that has acquired any of the 
     * given {@link ReferenceDataElement}s. 
     * 
     * @param acquiredElements a Collection of ReferenceDataElements for which the UI should be refreshed
     */
    public void updateHavingElements(Collection<? extends ReferenceDataElement> acquiredElements) {
	// An entry is added at most once, thanks to the break after its first relevant element. A data
	// set listed in several groups gets an entry per group.
	Collection<ReferenceDataStyledListEntryModel> changed = new ArrayList<ReferenceDataStyledListEntryModel>();
	Collection<? extends ReferenceDataStyledListGroupModel> groups = contentsProvider.getGroups();
	for (ReferenceDataStyledListGroupModel group : groups) {
	    Collection<ReferenceDataStyledListEntryModel> entriesInGroup = group.getEntries();
	    for (ReferenceDataStyledListEntryModel entryInGroup : entriesInGroup) {
		WorkflowReferenceDataSet dataset = entryInGroup.getDataset();
		for (ReferenceDataElement acquiredElement : acquiredElements) {
		    if (dataset.isElementRelevant(acquiredElement)) {
			changed.add(entryInGroup);
			break;
		    }
		}
	    }
	}

	// No event is sent when nothing matched, including for an empty input collection.
	if (changed.size() > 0) {
	    Collection<Pair<ReferenceDataStyledListGroupModel,ReferenceDataStyledListEntryModel>> added = Collections.emptySet();
	    Collection<ReferenceDataStyledListEntryModel> deleted = Collections.emptySet();
	    ReferenceDataGroupedStyledListEvent event = new ReferenceDataGroupedStyledListEvent(added, deleted, changed);
	    onEntryEvent(event);
	}
    }

    /**
     * Broadcasts an entry event with a single {@link ReferenceDataStyledListEntryModel}'s
     * corresponding {@link ReferenceDataSelectionListEntryPanel} to reflect the state
     * of the given {@link WorkflowReferenceDataSet}.
     * 
     * Looks through all {@link ReferenceDataStyledListEntryModel}s to find
     * the entry whose model contains the given WorkflowReferenceDataSet.
     * 
     * Notifies the view to update the UI rendering of the single entry ({@link ReferenceDataSelectionListEntryPanel})
     * that is represented by the model. 
     * 
     * @param dataSet a WorkflowReferenceDataSet for which to refresh its respective entry
     */
    public void refreshDataSet(WorkflowReferenceDataSet dataSet) {
	// Matches by identity and refreshes only the first entry found, even if the data set appears
	// in several groups. An unknown data set causes no event.
	Collection<? extends ReferenceDataStyledListGroupModel> groups = contentsProvider.getGroups();
	for (ReferenceDataStyledListGroupModel group : groups) {
	    Collection<ReferenceDataStyledListEntryModel> entriesInGroup = group.getEntries();
	    for (ReferenceDataStyledListEntryModel entryInGroup : entriesInGroup) {
		WorkflowReferenceDataSet curDataSet = entryInGroup.getDataset();
		if (dataSet == curDataSet) {
		    Collection<Pair<ReferenceDataStyledListGroupModel, ReferenceDataStyledListEntryModel>> added = Collections.emptySet();
		    Collection<ReferenceDataStyledListEntryModel> deleted = Collections.emptySet();
		    Collection<ReferenceDataStyledListEntryModel> changed = Collections.singleton(entryInGroup);
		    ReferenceDataGroupedStyledListEvent event = new ReferenceDataGroupedStyledListEvent(added, deleted, changed);
		    onEntryEvent(event);
		    return;
		}
	    }
	}
    }

    //
    // Custom rendering of entries
    //
    @Override
    protected EntryAsStyledListEntry createEntryAsStyledListEntry (
	    ReferenceDataStyledListEntryModel entryModel,
	    int groupIndex,
	    int entryIndex
	    ) {
	return new ReferenceEntryAsStyledListEntry (entryModel, groupIndex, entryIndex);
    }

    /**
     * Entry showing a tooltip that lists the elements of its data set.
     */
    class ReferenceEntryAsStyledListEntry extends EntryAsStyledListEntry {

	private static final long serialVersionUID = 1L;

	public ReferenceEntryAsStyledListEntry (
		ReferenceDataStyledListEntryModel entryModel,
		int curGroupIndex,
		int curEntryIndex
		) {
	    super (entryModel, ReferenceDataAccordionSelector.this, curGroupIndex, curEntryIndex);
	    WorkflowReferenceDataSet dataset = entryModel.getDataset ();
	    String toolTipText = createTooltipText (dataset);
	    setToolTipText (toolTipText);
	}

	public boolean isMouseOver (Point p) {
	    // convertPointFromScreen changes its argument in place, so the caller's point is copied
	    // first. p must be in screen coordinates.
	    Point relative = new Point (p.x, p.y);
	    SwingUtilities.convertPointFromScreen (relative, this);
	    Rectangle bounds = getBounds ();
	    // Both edges count as inside, e.g. with width 100 a relative x of 100 is over the entry.
	    return 0 <= relative.x  && relative.x <= bounds.width &&
		0 <= relative.y && relative.y <= bounds.height;
	}
    }

    /**
     * Builds a two-column HTML table: an optional "Version:" row, left out when the version is
     * empty, then one row per relevant element, sorted by role.
     */
    private static String createTooltipText (WorkflowReferenceDataSet dataset) {
	Collection<ReferenceDataElement> relevantElements = dataset.getRelevantElements();
	List<ReferenceDataElement> ordered = new ArrayList<ReferenceDataElement>(relevantElements);
	Collections.sort (ordered, ByRoleComparator.INSTANCE);
	StringBuilder sb = new StringBuilder ();
	sb.append("<html><table>");
	String libraryVersion = dataset.getReferenceDataSet().getLibraryVersion();
	if (!libraryVersion.isEmpty ()) {
	    sb.append ("<tr><td>Version:</td>");
	    sb.append ("<td>").append (libraryVersion).append ("</td></tr>");
	}
	for (ReferenceDataElement element : ordered) {
	    sb.append("<tr><td>").append(element.getRole()).append(":</td>");
	    String itemDescription = describeItems (element);
	    sb.append("<td>").append(itemDescription).append("</td></tr>");
	}
	sb.append("</table></html>");
	return sb.toString();
    }

    private static String describeItems(ReferenceDataElement rde) {
	// Items are fetched once per element each time a tooltip is built, that is, on every entry
	// creation.
	Collection<? extends ReferenceDataItem> items = rde.getItems (NullActivity.INSTANCE);
	if (items.isEmpty()) {
	    return "None";
	}
	if (items.size() == 1) {
	    ReferenceDataItem item = items.iterator().next();
	    return item.getName();
	}
	ReferenceDataItem anyItem = items.iterator().next();
	// With three items this gives "<first name> (+ 2)". Which name comes first depends on the
	// collection's iteration order.
	return anyItem.getName() + " (+ " + (items.size() - 1) + ")";
    }

    private static class ByRoleComparator implements Comparator<ReferenceDataElement> {

	/*PRIVATE*/ private ByRoleComparator() {
	    super ();
	}

	public static final ByRoleComparator INSTANCE = new ByRoleComparator ();

	/*COMPARATOR*/ public int compare(ReferenceDataElement o1, ReferenceDataElement o2) {
	    // Compares roles with the default locale's collation rules rather than plain string order.
	    return Collator.getInstance().compare(o1.getRole(), o2.getRole());
	}

    }

}
