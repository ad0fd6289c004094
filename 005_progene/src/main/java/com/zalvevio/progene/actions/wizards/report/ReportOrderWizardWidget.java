/*
 * Lets the user reorder report types, grouped by caption, with a reorderable list that has up and
 * down buttons and with copy and paste. The order is kept as strings under a ReportOrderKey.
 * updateWidget reads the selected reports from the wizard state, loads them into the shared
 * ReportOrderItems, reapplies the stored key order and refreshes the list. updateParameters writes
 * the flattened order back to the key. Edits from the list or from a paste go through
 * ReportOrderItems. Its listener reports them to the wizard state, except while updatingCount
 * shows that a refresh is in progress.
 */
package com.zalvevio.progene.actions.wizards.report;

import com.zalvevio.api.clc.gui.components.list.ReorderableListWidget;
import com.zalvevio.api.clc.gui.wizard.CopyPasteStringKeyHelper;
import com.zalvevio.api.clc.gui.wizard.WizardErrorHandler;
import com.zalvevio.api.clc.gui.wizard.WizardState;
import com.zalvevio.api.clc.gui.wizard.WizardWidgetContainer;
import com.zalvevio.api.clc.util.NonNegativeCount;
import com.zalvevio.framework.components.wizard.AbstractKeyWizardWidget;
import com.zalvevio.progene.base.algo.report.CombinableReportType;
import com.zalvevio.progene.base.algo.report.OrderedReportStrategy;
import com.zalvevio.progene.base.algo.report.ReportOrderKey;
import com.zalvevio.progene.base.algo.report.SameAsInputOrderedReportStrategy;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

public class ReportOrderWizardWidget extends AbstractKeyWizardWidget<String, ReportOrderKey> {
    
    /**
     * The single model shared by the list widget, the paste helper and the key handling.
     */
    private final ReportOrderItems items;
    
    private final ReportOrderListWidget reportOrderListWidget;
    
    private final CopyPasteStringKeyHelper copyPasteHelper;
    
    private final JPanel component;
    
    /**
     * Non-zero only during updateWidget, so model events raised by the refresh itself are not
     * reported as user edits.
     */
    private final NonNegativeCount updatingCount = new NonNegativeCount();
    
    public ReportOrderWizardWidget(final WizardState state, final ReportOrderKey key) { 
        super(state, key);
        items = new ReportOrderItems();
        items.addListener(this::itemOrdersChanged);
        
        component = new JPanel(new GridBagLayout());
        final GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        // The list sits in row 0 and fills both directions with full weight. The button row below
        // gets no vertical weight, so extra height goes to the list.
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weighty = 1;
        
        reportOrderListWidget = new ReportOrderListWidget();
        component.add(reportOrderListWidget.getComponent(), constraints);
        constraints.gridy++;
        
        final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        //
        // CopyPasteHandler
        //
        copyPasteHelper = new ReportOrderCopyPasteHelperImpl();
        copyPasteHelper.addToButtonsPanel(buttonPanel);
        
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weighty = 0;
        component.add(buttonPanel, constraints);
        constraints.gridy++;
        
    }

    @Override
    public void addTo(final WizardWidgetContainer wwc) {
        wwc.add(component, WizardWidgetContainer.Modifier.BOTH_EXPAND);
    }

    @Override
    public void updateWidget() {
        
        // The increment sits before the try so that the finally block always pairs it with one
        // decrement.
        updatingCount.increment();
        try {
            final OrderedReportStrategy orderedReportStrategy = SameAsInputOrderedReportStrategy.SAME_AS_INPUT;
            final List<? extends CombinableReportType> reportTypes = ReportWidgetCommons.
                tryGetReportTypesFromSelectedInput(state, orderedReportStrategy);
            // Null means nothing is selected; an empty list then clears the items.
            if (reportTypes == null) {
                // OK, we may have no input. This is not unexpected.
                items.setReportTypes(Collections.<CombinableReportType>emptyList());
            } else {
                items.setReportTypes(reportTypes);
            }
            // Runs after setReportTypes because setOrderFromStrings regroups from the types just
            // set. Without this step, only the previous caption ranking would survive, not the
            // saved key order.
            final List<String> orderStrings = key.getAll();
            items.setOrderFromStrings(orderStrings);
            // The list does not listen to the model, so it must be refreshed explicitly.
            reportOrderListWidget.update();
            
            // Disabled wizard state blocks both list reordering and paste editing.
            final boolean enabled = state.isEnabled();
            reportOrderListWidget.setEnabled(enabled);
            copyPasteHelper.setEditEnabled(enabled);
            
        } finally {
            updatingCount.decrement();
        }
    }

    @Override
    public void updateParameters(final WizardErrorHandler errorHandler) {
        final List<String> orderStrings = items.getOrderAsStrings();
        key.putAll(orderStrings);
    }
    
    private void itemOrdersChanged() {
        // Events fired from updateWidget are swallowed here; only list moves and pastes reach the
        // wizard state.
        if (updatingCount.isZero()) {
            // Just the state.widgetChanged(this) call. We won't hook
            // into the updateParameters machinery.
            state.widgetChanged(this);
        }
    }

    public static void assertExpandCombined() {
    }
    
    /**
     * Adapts the shared items to the reorderable list. A move calls setOrderedItems, whose event
     * then notifies the wizard.
     */
    private class ReportOrderListWidget extends ReorderableListWidget<ReportOrderItems.ReportOrderItem> {
        @Override
        protected boolean isAddUpDownButtons() {
            return true;
        }

        @Override
        protected ListCellRenderer<? super ReportOrderItems.ReportOrderItem> getListCellRenderer() {
            return new ReportOrderListCellRenderer();
        }

        @Override
        protected List<? extends ReportOrderItems.ReportOrderItem> getValues() {
            return items.getItems();
        }
        
        @Override
        protected void setValuesInOrder(final List<? extends ReportOrderItems.ReportOrderItem> newValues) {
            items.setOrderedItems(newValues);
        }

        private static class ReportOrderListCellRenderer extends DefaultListCellRenderer {
            private static final long serialVersionUID = 1L;
            
            @Override 
            public Component getListCellRendererComponent(
                    final JList<?> list, final Object value, final int index, boolean isSelected, boolean cellHasFocus) {

                // The list only ever holds ReportOrderItem values, and each row shows just the
                // caption.
                final ReportOrderItems.ReportOrderItem item = (ReportOrderItems.ReportOrderItem) value;
                final String caption = item.getCaption();
                return super.getListCellRendererComponent(list, caption, index, isSelected, cellHasFocus);
            }
            
        }
    }
    
    /**
     * Binds the paste helper to the shared items, with the widget's panel as its component.
     */
    private class ReportOrderCopyPasteHelperImpl extends ReportOrderCopyPasteHelper {
        @Override
        protected ReportOrderItems getItems() {
            return items;
        }
        @Override
        public JComponent getComponent() {
            return component;
        }
        @Override
        public PasteResult pasteStrings(final List<? extends String> strings) throws IllegalArgumentException {
            final PasteResult pasted = super.pasteStrings(strings);
            // The model change made by the paste is invisible to the list until this refresh.
            if (pasted.isAnyChanges()) {
                reportOrderListWidget.update();
            }
            return pasted;
        }
    }
}
