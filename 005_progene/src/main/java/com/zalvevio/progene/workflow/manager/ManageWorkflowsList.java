/*
 * Base Swing list for managing workflows. doPopulate gets workflows through the subclass's
 * getWorkflows, sorts them by name and then unique id, and adds one entry per workflow on the
 * event thread. Each entry reports selection to the outside listener and to this list, which
 * remembers the selected workflow so a later populate can reselect it.
 */
package com.zalvevio.progene.workflow.manager;

import com.zalvevio.api.base.workflow.InstallableWorkflow;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.clc.gui.components.list.StyledList;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.free.workbench.WorkflowManager;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Collection;
import java.util.Comparator;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.JLabel;
import javax.swing.JPanel;

abstract class ManageWorkflowsList extends StyledList implements WorkflowManagerSelectionListener {

    private static final long serialVersionUID = 2499825883201455960L;

    /**
     * Equal names fall back to the unique id, so distinct workflows with the same name are both
     * kept in the TreeSet. Two workflows with the same name and id count as one, and only the
     * first added is kept.
     */
    private static final Comparator<Workflow> BY_NAME = new Comparator<Workflow>() {
        @Override
        public int compare(Workflow o1, Workflow o2) {
            int compareTo = o1.getName().compareTo(o2.getName());
            if (compareTo == 0) {
                return o1.getUniqueId().compareTo(o2.getUniqueId());
            }
            return compareTo;
        }
    };
    protected final WorkbenchManager manager;
    private Workflow selectedWorkflow;
    private final WorkflowManagerSelectionListener selectionListener;

    ManageWorkflowsList(WorkbenchManager manager, WorkflowManagerSelectionListener selectionListener) {
        this.manager = manager;
        this.selectionListener = selectionListener;
        // emptyHeadLine and emptyInfoText are called here, during construction, so their
        // implementations must not rely on subclass fields, which are not yet set.
        setEmptyComponent(createEmptyPanel());
    }

    @Override
    public void select(String id) {
        // Ids with no entry are ignored and never passed to StyledList.select.
        if (entries.containsKey(id)) {
            super.select(id);
        }
    }


    private JPanel createEmptyPanel() {
        JPanel emptyPanel = new JPanel(new GridBagLayout());
        emptyPanel.setOpaque(false);
        GridBagConstraints c = new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0);
        JLabel headline = new JLabel(emptyHeadLine(), JLabel.CENTER);
        headline.setOpaque(false);
        headline.setFont(headline.getFont().deriveFont(Font.BOLD));
        emptyPanel.add(headline, c);
        c.gridy = 1;
        JLabel descr = new JLabel(emptyInfoText(), JLabel.CENTER);
        descr.setOpaque(false);
        descr.setFont(descr.getFont().deriveFont(11f));
        emptyPanel.add(descr, c);
        return emptyPanel;
    }

    protected abstract String emptyInfoText();

    protected abstract String emptyHeadLine();


    protected final void doPopulate() {
        WorkflowManager workflowManager = manager.getWorkflowManager();
        final SortedSet<InstallableWorkflow> wfs = new TreeSet<>(BY_NAME);
        Collection<InstallableWorkflow> workflows = getWorkflows(workflowManager);
        // Workflows are fetched and sorted before the event-thread block; only entry creation and
        // adding run inside runOnEdtAndWait.
        wfs.addAll(workflows);

        runOnEdtAndWait(new Runnable() {
            @Override
            public void run() {
                for (InstallableWorkflow each : wfs) {
                    ManageWorkflowsListEntry entry = createEntry(each);
                    entry.addSelectionListener(selectionListener);
                    entry.addSelectionListener(ManageWorkflowsList.this);
                    addEntry(entry);
                    // Identity check: the remembered workflow is reselected only if getWorkflows
                    // returned that same object, not just an equal one.
                    if (selectedWorkflow == each) {
                        select(selectedWorkflow.getUniqueId());
                    }
                }
            }
        });
    }

    protected abstract Collection<InstallableWorkflow> getWorkflows(WorkflowManager workflowManager);

    protected abstract ManageWorkflowsListEntry createEntry(InstallableWorkflow each);

    @Override
    public final void selected(Workflow workflow) {
        // Every entry calls this, because each one registers this list as a listener. The stored
        // workflow is what doPopulate reselects.
        selectedWorkflow = workflow;
    }

    final void selectEntry(Workflow workflow) {
        // Null means no workflow to select and is ignored.
        if (workflow != null) {
            select(workflow.getUniqueId());
        }
    }

}
