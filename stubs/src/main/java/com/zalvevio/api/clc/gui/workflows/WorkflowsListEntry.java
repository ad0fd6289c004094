// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui.workflows;

import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.clc.gui.components.list.StyledList;
import com.zalvevio.api.clc.gui.components.list.StyledListEntry;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import javax.swing.JLabel;

/** A list entry showing a workflow. */
public abstract class WorkflowsListEntry extends StyledListEntry {
    private static final long serialVersionUID = 1L;
    protected final WorkbenchManager manager;
    protected final Workflow workflow;
    protected final GridBagConstraints gridConstraints = new GridBagConstraints();

    protected WorkflowsListEntry(StyledList parentList, WorkbenchManager manager, Workflow workflow) {
        super(parentList, workflow.getUniqueId());
        this.manager = manager;
        this.workflow = workflow;
    }

    @Override
    protected void init() {
        setLayout(new GridBagLayout());
        gridConstraints.gridx = 0;
        gridConstraints.gridy = 0;
        gridConstraints.anchor = GridBagConstraints.WEST;
        gridConstraints.weightx = 1;
        add(new JLabel(workflow.getName()), gridConstraints);
    }

    /** A flow layout whose preferred height allows for wrapped rows. */
    public static class WrapLayout extends FlowLayout {
        private static final long serialVersionUID = 1L;

        public WrapLayout(int align) {
            super(align);
        }

        public WrapLayout(int align, int hgap, int vgap) {
            super(align, hgap, vgap);
        }

        @Override
        public Dimension preferredLayoutSize(Container target) {
            Dimension d = super.preferredLayoutSize(target);
            int width = target.getWidth();
            if (width > 0 && d.width > width) {
                int rows = (int) Math.ceil(d.width / (double) width);
                return new Dimension(width, d.height * rows);
            }
            return d;
        }
    }
}
