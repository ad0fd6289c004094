/*
 * Builds anonymous guide workflow and registrant objects from fixed values and checks the guide
 * contents tree made from what is registered. The two factory methods are public and static, so
 * GuideLaunchJobsTest registers its workflow the same way. The test registers three registrants in
 * two groups, then flattens the tree into group/caption strings with their info messages, so that
 * order and text are compared in one list.
 */
package com.zalvevio.progene.workflow.guide;

import com.zalvevio.api.clc.workflow.guide.WorkflowGuideExecutable;
import com.zalvevio.api.clc.workflow.guide.WorkflowGuideGroup;
import com.zalvevio.api.clc.workflow.guide.WorkflowGuideRegistrant;
import com.zalvevio.api.clc.workflow.guide.WorkflowGuideRegistry;
import com.zalvevio.api.clc.workflow.guide.WorkflowGuideWorkflow;
import com.zalvevio.api.clc.workflow.guide.refdata.WorkflowGuideReferenceDataSet;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** The guide's browsing tree: what is registered, grouped and ordered, with what the guide changes. */
public class GuideContentsTest {

    /**
     * The id serves as both workflow id and caption. A null reference data set gives the item no
     * info message, as the germline entry shows.
     */
    public static WorkflowGuideWorkflow workflow(String id, WorkflowGuideReferenceDataSet referenceDataSet) {
        return new WorkflowGuideWorkflow() {
            @Override
            public String getWorkflowId() {
                return id;
            }

            @Override
            public String getCaption() {
                return id;
            }

            @Override
            public WorkflowGuideReferenceDataSet getReferenceDataSet() {
                return referenceDataSet;
            }
        };
    }

    /**
     * Each call of getExecutables builds a new unmodifiable list from the varargs array.
     */
    public static WorkflowGuideRegistrant registrant(String caption, WorkflowGuideGroup group, int order, WorkflowGuideExecutable... executables) {
        return new WorkflowGuideRegistrant() {
            @Override
            public String getCaption() {
                return caption;
            }

            @Override
            public WorkflowGuideGroup getGroup() {
                return group;
            }

            @Override
            public List<? extends WorkflowGuideExecutable> getExecutables() {
                return List.of(executables);
            }

            @Override
            public int getOrder() {
                return order;
            }
        };
    }

    @Test
    void registeredWorkflowsAreGroupedOrderedAndTellWhatTheGuideChanges() {
        // The group order numbers put Basics (1) before Panels (2) even though Panels is made
        // first. Within Panels, order 1 puts Germline before Somatic even though Somatic is
        // registered first.
        WorkflowGuideGroup panels = new WorkflowGuideGroup("Panels", 2, null);
        WorkflowGuideGroup basics = new WorkflowGuideGroup("Basics", 1, null);
        WorkflowGuideRegistry.register(registrant("Somatic panel", panels, 2,
                workflow("somatic", new WorkflowGuideReferenceDataSet("hg38", "1.0"))));
        WorkflowGuideRegistry.register(registrant("Germline panel", panels, 1, workflow("germline", null)));
        // A registrant with two workflows still yields a single item, Find motifs.
        WorkflowGuideRegistry.register(registrant("Find motifs", basics, 1, workflow("motifs", null), workflow("motifs-both", null)));

        List<? extends GroupNode> groups = WorkflowGuideContentsCreator.createGuideContents();

        List<String> tree = new ArrayList<>();
        for (GroupNode group : groups) {
            for (WorkflowGuideItem item : group.getItems()) {
                // Each line joins the group caption, item caption and info messages; only the
                // workflow carrying the hg38 reference data set yields a message.
                tree.add(group.getCaption() + "/" + item.getCaption() + " " + item.getInfoMessages());
            }
        }
        assertEquals(List.of("Basics/Find motifs []", "Panels/Germline panel []",
                "Panels/Somatic panel [The reference data set hg38 (1.0) is used]"), tree);
    }
}
