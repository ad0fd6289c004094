/*
 * A clickable selection hint that opens CombinableReportsDialog to show which reports are
 * supported. The two shared instances differ only in whether the combine and sample report tools
 * are included in the list.
 */
package com.zalvevio.progene.actions.report;

import com.zalvevio.api.free.gui.components.SelectionAdviceProvider;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class CombinableReportsSelectionAdviceProvider implements SelectionAdviceProvider {
    public static final SelectionAdviceProvider INCLUDE_COMBINED = new CombinableReportsSelectionAdviceProvider(true);
    public static final SelectionAdviceProvider EXCLUDE_COMBINED = new CombinableReportsSelectionAdviceProvider(false);

    /**
     * Passed unchanged to each dialog that a click creates.
     */
    private final boolean includeCombined;

    public CombinableReportsSelectionAdviceProvider(boolean includeCombined){
        this.includeCombined = includeCombined;
    }

    @Override
    public String getTooltipText() {
        return "Click to see supported reports";
    }

    @Override
    public boolean isClickable() {
        return true;
    }

    @Override
    public void click(ClickInput clickInput) {
        JComponent ownerComponent = clickInput.getOwnerComponent();
        // The dialog is owned by, and centred on, the window that contains the clicked component;
        // every click builds a new dialog.
        Window owner = SwingUtilities.getWindowAncestor(ownerComponent);
        WorkbenchManager manager = clickInput.getManager();
        CombinableReportsDialog dialog = new CombinableReportsDialog(owner, manager, includeCombined);
        dialog.open();
    }

}
