/*
 * Provides a wizard input for picking one metadata column. A table browser that accepts a single
 * metadata table sits above a drop-down of that table's columns. Each change in the browser
 * rebuilds the drop-down through refreshColumns and columnItems. Each choice in the drop-down
 * tells the wizard state that the widget changed. updateWidget pushes the key's stored column
 * reference into both controls, and updateParameters writes the selected item's column reference
 * back into the key.
 */
package com.zalvevio.progene.metadata;

import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.algorithm.selection.SelectionAddConstraint;
import com.zalvevio.api.base.persistence.model.PersistenceStructure;
import com.zalvevio.api.base.util.StringTools;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumn;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumnReference;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataTableReference;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataBridge;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.key.MetadataColumnKey;
import com.zalvevio.api.clc.gui.wizard.WizardErrorHandler;
import com.zalvevio.api.clc.gui.wizard.WizardState;
import com.zalvevio.api.clc.gui.wizard.WizardWidgetContainer;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.gui.components.MultiSelectClassRestrictor;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;
import com.zalvevio.api.free.gui.components.PersistenceMultiStructureBrowser;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.framework.components.wizard.AbstractKeyWizardWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A {@link com.zalvevio.api.clc.gui.wizard.WizardWidget} for selection of a metadata column.
 * The user can select a particular metadata column.
 * This widget consists of a table browser and a drop-down menu.
 * The drop-down menu is populated automatically after selecting the metadata
 * table.
 *
 */
final class MetadataColumnWizardWidget extends AbstractKeyWizardWidget<MetadataColumnReference, MetadataColumnKey> {
    /**
     * Used in updateWidget to resolve a stored table reference back into a table object.
     */
    private final WorkbenchManager manager;
    private final PersistenceMultiStructureBrowser tableSelector;
    /**
     * Holds ColumnItem wrappers; its whole model is replaced each time the table selection
     * changes.
     */
    private final JComboBox<ColumnItem> columnSelector;
    private final JPanel panel;
    private final ActionListener columnListener;

    MetadataColumnWizardWidget(WizardState state, MetadataColumnKey key, WorkbenchManager manager) {
        super(state, (Key) key);
        this.manager = Objects.requireNonNull(manager);
        // The restrictor admits only metadata table objects, one element at a time, which matches
        // the cast in selectedTableObject.
        tableSelector = new PersistenceMultiStructureBrowser(manager) {
            private static final long serialVersionUID = 1L;

            public void objectsSelected(PersistenceStructure[] ps) {
            }

            protected MultiSelectRestrictor getMultiSelector() {
                return (new MultiSelectClassRestrictor(new Class[]{MetadataTableObject.class}, "Select metadata table")).allowAddWhen(SelectionAddConstraint.SINGLE_ELEMENT);
            }
        };
        // Any change in the browser rebuilds the column list for the newly selected table, or
        // shows the placeholder when none is selected.
        tableSelector.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                refreshColumns();
            }
        });
        columnSelector = new JComboBox<>();
        panel = new JPanel();
        // Axis value 3 is BoxLayout.PAGE_AXIS, so the browser and drop-down stack vertically, each
        // followed by a 2-pixel strut.
        panel.setLayout(new BoxLayout(panel, 3));
        panel.add(tableSelector);
        panel.add(javax.swing.Box.createVerticalStrut(2));
        panel.add(columnSelector);
        panel.add(javax.swing.Box.createVerticalStrut(2));
        // Component names derive from the key: for a unique key k they are "k.browser" and
        // "k.column".
        tableSelector.setName(key.getUniqueKey() + ".browser");
        columnSelector.setName(key.getUniqueKey() + ".column");
        String textForTooltip = getTextForTooltip((Key) key);
        tableSelector.setToolTipText(StringTools.getTooltipText(textForTooltip + " (table browser)"));
        columnSelector.setToolTipText(StringTools.getTooltipText(textForTooltip + " (column selector)"));
        panel.setToolTipText(StringTools.getTooltipText(textForTooltip));
        // Every drop-down action reports this widget as changed, so the wizard state can read it
        // again.
        columnListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                state.widgetChanged(MetadataColumnWizardWidget.this);
            }
        };
        columnSelector.addActionListener(columnListener);
    }

    public void addTo(WizardWidgetContainer wwc) {
        wwc.addLabeled(key.getShortDescription(), panel, WizardWidgetContainer.Modifier.HORZ_EXPAND);
    }

    public void updateWidget() {
        // A null stored value clears the browser; otherwise the value's table reference is
        // resolved through the bridge and, if found, selected.
        MetadataColumnReference colRef = (MetadataColumnReference) key.get();
        if (colRef == null) {
            tableSelector.setSelectedObjects(new ClcObject[0]);
        } else {
            MetadataTableReference tableRef = colRef.tableReference();
            MetadataTableObject tableObject = MetadataBridge.instance().tableObjectFrom(tableRef, manager);
            // A table that can no longer be resolved is treated the same as no stored value.
            if (tableObject == null) {
                tableSelector.setSelectedObjects(new ClcObject[0]);
            } else {
                tableSelector.setSelectedObjects(new ClcObject[]{tableObject});
                // Linear search for the item whose column reference equals the stored one; if none
                // matches, the drop-down keeps its current selection. The placeholder's null
                // reference never matches, because colRef is non-null here.
                for (int i = 0; i < columnSelector.getItemCount(); ++i) {
                    if (Objects.equals(colRef, columnSelector.getItemAt(i).columnReference())) {
                        columnSelector.setSelectedIndex(i);
                        break;
                    }
                }
            }
        }
    }

    private void refreshColumns() {
        // With no table selected, columnItems returns just the placeholder, so the new model is
        // never empty.
        ColumnItem[] columnItems = columnItems(selectedTableObject());
        columnSelector.setModel(new DefaultComboBoxModel<>(columnItems));
        // Index 0 always exists because columnItems returns at least one item.
        columnSelector.setSelectedIndex(0);
        // The drop-down is disabled exactly when the placeholder shows; an identity check works
        // because columnItems always returns the single shared placeholder instance.
        columnSelector.setEnabled(columnSelector.getSelectedItem() != ColumnItem.NO_COLUMNS_AVAILABLE);
    }

    private MetadataTableObject selectedTableObject() {
        ClcObject[] selectedObjects = tableSelector.getSelectedObjects();
        // Only the first selected object counts; a null or empty selection yields null.
        return selectedObjects != null && selectedObjects.length != 0 ? (MetadataTableObject) selectedObjects[0] : null;
    }

    public ColumnItem[] columnItems(MetadataTableObject tableObject) {
        MetadataBridge bridge = MetadataBridge.instance();
        MetadataTableReference tableRef;
        List<MetadataColumn<?>> columns;
        // A null table falls through to the empty-columns branch, with a null table reference.
        if (tableObject == null) {
            tableRef = null;
            columns = Collections.emptyList();
        } else {
            tableRef = bridge.tableReferenceFrom(tableObject);
            columns = bridge.columnsOf(tableObject);
        }

        // No table, or a table without columns, yields a one-element array holding the shared
        // placeholder.
        if (columns.isEmpty()) {
            return new ColumnItem[]{ColumnItem.NO_COLUMNS_AVAILABLE};
        } else {
            ColumnItem[] result = new ColumnItem[columns.size()];
            int i = 0;

            // One item per column, in the order the bridge returns them, each tied to the same
            // table reference; three columns give three items.
            for (int n = result.length; i < n; ++i) {
                result[i] = new ColumnItem(columns.get(i), tableRef);
            }

            return result;
        }
    }

    public void updateParameters(WizardErrorHandler errorHandler) {
        // When the placeholder is selected, its columnReference is null, so null is stored in the
        // key.
        ColumnItem item = (ColumnItem) columnSelector.getSelectedItem();
        ((MetadataColumnKey) key).put(item.columnReference());
    }

    /**
     * Drop-down entry: toString supplies the shown text, and columnReference turns the wrapped
     * column into a reference within its table.
     */
    private static final class ColumnItem {
        static final ColumnItem NO_COLUMNS_AVAILABLE = new ColumnItem("No columns available");
        private final String name;
        private final MetadataColumn<?> column;
        private final MetadataTableReference tableReference;

        ColumnItem(String name) {
            this.name = name;
            this.column = null;
            this.tableReference = null;
        }

        ColumnItem(MetadataColumn<?> column, MetadataTableReference tableReference) {
            // For a column named "Sample", the shown text is "Column: Sample".
            this.name = "Column: " + column.name();
            this.column = column;
            this.tableReference = tableReference;
        }

        public boolean equals(Object obj) {
            if (!(obj instanceof ColumnItem)) {
                return false;
            } else {
                ColumnItem other = (ColumnItem) obj;
                // Equality covers all three fields, consistent with hashCode below.
                return this.name.equals(other.name) && Objects.equals(this.column, other.column) && Objects.equals(this.tableReference, other.tableReference);
            }
        }

        public int hashCode() {
            return Objects.hash(new Object[]{this.name, this.column, this.tableReference});
        }

        public String toString() {
            return this.name;
        }

        MetadataColumnReference columnReference() {
            // The placeholder has no table reference and returns null; otherwise the reference is
            // built from the table reference and the column's id.
            return this.tableReference == null ? null : this.tableReference.columnReference(this.column.id());
        }
    }
}
