// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.components;

import com.zalvevio.api.free.workbench.WorkbenchManager;

import javax.swing.JComponent;

/** Advice shown next to an input selection (e.g. a link to what is supported). */
public interface SelectionAdviceProvider {
    String getTooltipText();

    boolean isClickable();

    void click(ClickInput clickInput);

    /** Where the advice was clicked. */
    final class ClickInput {
        private final JComponent ownerComponent;
        private final WorkbenchManager manager;

        public ClickInput(JComponent ownerComponent, WorkbenchManager manager) {
            this.ownerComponent = ownerComponent;
            this.manager = manager;
        }

        public JComponent getOwnerComponent() {
            return ownerComponent;
        }

        public WorkbenchManager getManager() {
            return manager;
        }
    }
}
