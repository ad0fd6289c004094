/*
 * Builds the notes shown for a guide entry, each a TextInfoMessage wrapping one sentence. Only
 * WorkflowGuideWorkflow entries are checked. They get notes in a set order: preset parameters,
 * then filtered inputs, then the reference data set, then one note per additional reference data
 * role. The dialog later lists these messages through their toString.
 */
package com.zalvevio.progene.workflow.guide;

import com.zalvevio.api.clc.workflow.guide.WorkflowGuideExecutable;
import com.zalvevio.api.clc.workflow.guide.WorkflowGuideWorkflow;
import com.zalvevio.api.clc.workflow.guide.inputelement.InputElementFilter;
import com.zalvevio.api.clc.workflow.guide.populate.WorkflowPopulator;
import com.zalvevio.api.clc.workflow.guide.refdata.WorkflowGuideReferenceDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * What the guide changes when it runs an entry, compared with running the installed workflow from
 * the toolbox: preset inputs, hidden inputs and a fixed reference data set. Single tools get none.
 */
public final class WorkflowGuideItemInfoMessages {

    /**
     * Holds only static members, so it is never instantiated.
     */
    private WorkflowGuideItemInfoMessages() {
    }

    public static List<? extends WorkflowGuideItemInfoMessage> determineInfoMessages(WorkflowGuideExecutable executable) {
        List<TextInfoMessage> result = new ArrayList<>();
        // Any other executable, and null, fails instanceof and gets an empty list.
        if (!(executable instanceof WorkflowGuideWorkflow)) {
            return result;
        }
        WorkflowGuideWorkflow workflow = (WorkflowGuideWorkflow) executable;
        // Compared by identity with the NONE and ALL constants; any other populator or filter adds
        // a note.
        if (workflow.getPopulator() != WorkflowPopulator.NONE) {
            result.add(new TextInfoMessage("Some parameters of the workflow are set by the guide"));
        }
        if (workflow.getInputElementFilter() != InputElementFilter.ALL) {
            result.add(new TextInfoMessage("Not all workflow inputs are offered for selection"));
        }
        WorkflowGuideReferenceDataSet referenceDataSet = workflow.getReferenceDataSet();
        if (referenceDataSet != null) {
            String version = referenceDataSet.getVersion();
            // For a set named "Set A" with version "1.0" this gives "The reference data set Set A
            // (1.0) is used". A null or empty version drops the parentheses: "The reference data
            // set Set A is used".
            result.add(new TextInfoMessage("The reference data set " + referenceDataSet.getName()
                    + (version == null || version.isEmpty() ? "" : " (" + version + ")") + " is used"));
        }
        // One note per role, in the order the workflow returns them; an empty collection adds
        // nothing.
        for (String role : workflow.getAdditionalReferenceDataWorkflowRoles()) {
            result.add(new TextInfoMessage("Additional reference data is used: " + role));
        }
        return result;
    }

    /** A message given as text. */
    public static final class TextInfoMessage implements WorkflowGuideItemInfoMessage {

        private final String text;

        public TextInfoMessage(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
