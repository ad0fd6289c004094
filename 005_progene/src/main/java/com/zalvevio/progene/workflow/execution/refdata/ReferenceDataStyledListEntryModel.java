/*
 * Presents one workflow reference data set as a styled list entry. The icon and the tooltip come
 * from the same ordered check: available in the step model first, then currently acquiring,
 * otherwise unavailable. Caption and description are taken from the data set. isSameAs matches
 * entries by the data set's isSameAs, while equals requires the very same data set object.
 */
package com.zalvevio.progene.workflow.execution.refdata;

import com.zalvevio.api.base.icon.IconLoader;
import com.zalvevio.api.clc.gui.listing.StyledListEntryModel;

import javax.swing.Icon;

class ReferenceDataStyledListEntryModel implements StyledListEntryModel {
    /**
     * Icons are loaded once for the class and shared by every entry.
     */
    private static final Icon AVAILABLE_ICON = IconLoader.loadIcon("buttons/refman_uptodate_24_h_p.png");
    private static final Icon ACQUIRING_ICON = IconLoader.loadIcon("buttons/refman_partial_download_24_h_p.png");
    private static final Icon UNAVAILABLE_ICON = IconLoader.loadIcon("buttons/refman_needs_to_be_added_24_h_p.png");

    private static final String AVAILABLE_TEXT = "Available";
    private static final String ACQUIRING_TEXT = "Acquiring";
    private static final String UNAVAILABLE_TEXT = "Unavailable";

    private final WorkflowReferenceDataSet dataset;
    private final WorkflowReferenceDataSetStepModel model;

    /**
     * The model is kept rather than a cached status, so each call to getIcon or getIconToolTip
     * reflects the current availability.
     */
    ReferenceDataStyledListEntryModel(WorkflowReferenceDataSet dataset, WorkflowReferenceDataSetStepModel model) {
        this.dataset = dataset;
        this.model = model;
    }

    public WorkflowReferenceDataSet getDataset() {
        return dataset;
    }

    public boolean isForDataset(WorkflowReferenceDataSet thatDataset) {
        return dataset.isSameAs(thatDataset);
    }

    /**
     * Availability is checked before acquisition, so an available data set shows as available even
     * while it is still acquiring.
     */
    public Icon getIcon() {
        if (model.isDataSetAvailable(dataset)) {
            return AVAILABLE_ICON;
        }
        if (dataset.isCurrentlyAcquiring()) {
            return ACQUIRING_ICON;
        }
        return UNAVAILABLE_ICON;
    }

    /**
     * Uses the same order of checks as getIcon so the tooltip always matches the icon.
     */
    public String getIconToolTip() {
        if (model.isDataSetAvailable(dataset)) {
            return AVAILABLE_TEXT;
        }
        if (dataset.isCurrentlyAcquiring()) {
            return ACQUIRING_TEXT;
        }
        return UNAVAILABLE_TEXT;
    }

    public String getCaption() {
        return dataset.getCaption();
    }

    public String getDescription() {
        return dataset.getReferenceDataSet().getDescription();
    }

    /**
     * Null and non-entry models fail the instanceof test and give false.
     */
    public boolean isSameAs(StyledListEntryModel entry) {
        if (entry instanceof ReferenceDataStyledListEntryModel) {
            ReferenceDataStyledListEntryModel that = (ReferenceDataStyledListEntryModel)entry;
            if (that.isForDataset(dataset)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return dataset.hashCode();
    }

    /**
     * Stricter than isSameAs: two entries are equal only when they wrap the same data set
     * instance. This stays consistent with hashCode, because an identical instance has the same
     * hash.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ReferenceDataStyledListEntryModel) {
            ReferenceDataStyledListEntryModel that = (ReferenceDataStyledListEntryModel)obj;
            return (this.dataset == that.dataset);
        }
        return false;
    }
}
