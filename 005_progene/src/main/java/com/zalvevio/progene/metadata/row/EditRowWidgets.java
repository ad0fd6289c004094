/*
 * Builds the Swing form for an EditRowModel, with one widget per column bound to that column's
 * cell property and its enabled state tied to the model's shared cells-enabled property. Widgets
 * are laid out as label and field rows above a warning label that shows the model's current error
 * message. Each cell change recolors its widget red or black by the model's per-column error
 * state. The form scrolls when there are more than ten columns, and selectWidget focuses a field
 * by its column position.
 */
package com.zalvevio.progene.metadata.row;

import com.zalvevio.api.base.util.CreateList;
import com.zalvevio.api.base.util.Mapper;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumn;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumnType;
import com.zalvevio.api.clc.gui.binding.Binder;
import com.zalvevio.api.clc.gui.binding.ComboBoxSelectionWidget;
import com.zalvevio.api.clc.gui.binding.HintedWidget;
import com.zalvevio.api.clc.gui.binding.LabelWidget;
import com.zalvevio.api.clc.gui.binding.Property;
import com.zalvevio.api.clc.gui.binding.SelectionWidget;
import com.zalvevio.api.clc.gui.binding.TextFieldWidget;
import com.zalvevio.api.clc.gui.binding.Widget;
import com.zalvevio.api.clc.gui.binding.WidgetId;
import com.zalvevio.api.clc.gui.components.WarningLabel;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

public class EditRowWidgets {

    private final EditRowModel model;
    /**
     * Kept in column order, so a position in values() equals the column's index in getColumns.
     */
    private final Map<MetadataColumn<?>, Widget> cellWidgets;
    private final WarningLabel errorMessageLabel;
    private final JComponent component;

    public EditRowWidgets(EditRowModel model) {
        this.model = model;

        cellWidgets = new LinkedHashMap<>();

        List<? extends MetadataColumn<?>> columns = model.getColumns();

        Property<Boolean> cellsEnabledProperty = model.getCellsEnabledProperty();

        for (final MetadataColumn<?> column : columns) {
            Property<String> cellProperty = model.getCellProperty(column);

            Widget widget = createCellWidget(column, cellProperty);
            Binder.bind(widget.getEnabledProperty(), cellsEnabledProperty);

            cellWidgets.put(column, widget);

            // The model added its own validating listener to this property in its constructor;
            // colorFor reads the error state that listener records.
            cellProperty.addChangeListener(e -> {
                Color color = colorFor(column);
                List<Widget> atoms = widget.getAtoms();
                for (Widget atom : atoms) {
                    atom.getComponent().setForeground(color);
                }
            });
        }

        JPanel cellContentsPanel = new ScrollablePanel();
        cellContentsPanel.setLayout(new GridBagLayout());
        GridBagConstraints cellContentsConstraints = new GridBagConstraints();
        cellContentsConstraints.gridx = 0;
        cellContentsConstraints.gridy = 0;
        // Every cell gets five pixels of right padding, which separates each label from its field.
        cellContentsConstraints.insets = new Insets(0, 0, 0, 5);
        cellContentsConstraints.fill = GridBagConstraints.HORIZONTAL;
        
        for (Map.Entry<MetadataColumn<?>, Widget> entry : cellWidgets.entrySet()) {
            Widget widget = entry.getValue();
            // Labels take no extra width and fields take all of it, so fields stretch as the
            // dialog widens.
            cellContentsConstraints.weightx = 0;
            cellContentsPanel.add(LabelWidget.createFor(widget).getComponent(), cellContentsConstraints);
            cellContentsConstraints.gridx++;
            cellContentsConstraints.weightx = 1;
            cellContentsPanel.add(widget.getComponent(), cellContentsConstraints);
            // Move to the next row and back to the label column; after three columns, rows 0 to 2
            // are filled and gridy is 3 for the stretch box.
            cellContentsConstraints.gridy++;
            cellContentsConstraints.gridx = 0;
        }

        // Add stretch box
        cellContentsConstraints.fill = GridBagConstraints.BOTH;
        // The glue row alone has vertical weight and spans both columns, so spare height collects
        // below the fields and they stay at the top.
        cellContentsConstraints.weighty = 1;
        cellContentsConstraints.gridwidth = 2;
        cellContentsPanel.add(Box.createHorizontalGlue(), cellContentsConstraints);

        JComponent cellPanel;
        // Eleven or more columns get a scroll pane with a permanent vertical bar and no horizontal
        // bar; ten or fewer are placed directly.
        if (isScrollable()) {
            cellPanel = new JScrollPane(
                    cellContentsPanel,
                    ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, 
                    ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        } else {
            cellPanel = cellContentsPanel;
        }

        component = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1;
        c.fill = GridBagConstraints.BOTH;
        // The cell area takes all spare space, while the warning row below it, with weighty 0,
        // keeps its natural height.
        c.weighty = 1;
        component.add(cellPanel, c);

        c.fill = GridBagConstraints.HORIZONTAL;
        c.weighty = 0;
        ++c.gridy;
        errorMessageLabel = WarningLabel.create();
        Property<String> errorMessageProperty = model.getErrorMessageProperty();
        errorMessageProperty.addChangeListener(e -> updateWarningLabel());
        component.add(errorMessageLabel, c);
    }

    public boolean isScrollable() {
        return cellWidgets.size() > 10;
    }

    public JComponent getComponent() {
        return component;
    }

    public void selectWidgetLater(int columnIndex) {
        // Defers to the Swing event queue so focus is requested after the currently running event
        // finishes.
        SwingUtilities.invokeLater(() -> selectWidget(columnIndex));
    }

    public void selectWidget(int columnIndex) {
        List<Widget> widgets = new ArrayList<>(cellWidgets.values());
        // columnIndex must lie between 0 and the column count minus one, or List.get throws.
        Widget widget = widgets.get(columnIndex);
        JComponent component = widget.getComponent();
        component.requestFocusInWindow(FocusEvent.Cause.ACTIVATION);
    }

    private void updateWarningLabel() {
        Property<String> errorMessageProperty = model.getErrorMessageProperty();
        String value = errorMessageProperty.getValue();
        errorMessageLabel.setOrClearMessage(value);
    }

    private Widget createCellWidget(MetadataColumn<?> column, Property<String> cellProperty) {
        WidgetId widgetId = WidgetId.of(column.id(), column.name(), column.description());

        if (column.type() == MetadataColumnType.BOOLEAN) {
            // Boolean columns use a three-choice box whose items are null, "true" and "false",
            // shown as <not set>, yes and no; the chosen string is bound to the cell property.
            SelectionWidget<String> widget = ComboBoxSelectionWidget.createForList(
                    WidgetId.of(column.id(), column.name(), column.description()),
                    String.class,
                    CreateList.of(null, Boolean.TRUE.toString(), Boolean.FALSE.toString()),
                    new Mapper<String, String>() {
                        @Override
                        public String getMappingOf(String source) {
                            return (source == null) ? "<not set>" : (Boolean.valueOf(source) ? "yes" : "no");
                        }
                    });
            Binder.bind(widget.getSelectedItemProperty(), cellProperty);
            return widget;
        } else {
            // For all other types, use a text field
            TextFieldWidget widget = TextFieldWidget.create(widgetId, cellProperty, true, null, 35);
            // Date and date-time columns wrap the text field with a format hint; other types use
            // the bare field.
            if (column.type() == MetadataColumnType.DATE) {
                return HintedWidget.create(widgetId, widget, "Format: YYYY-MM-DD. Example: 2015-01-15");
            } else if (column.type() == MetadataColumnType.DATE_TIME) {
                return HintedWidget.create(widgetId, widget, "Format: YYYY-MM-DD HH:MM. Example: 2015-01-15 17:51");
            } else {
                return widget;
            }
        }
    }

    private Color colorFor(MetadataColumn<?> column) {
        return model.hasError(column) ? Color.RED : Color.BLACK;
    }

}
