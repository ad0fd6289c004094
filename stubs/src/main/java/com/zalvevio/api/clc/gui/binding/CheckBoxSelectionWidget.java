// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui.binding;

import java.util.Objects;
import javax.swing.JCheckBox;
import javax.swing.JComponent;

/** A check box choosing between two values. */
public class CheckBoxSelectionWidget<T> extends SelectionWidget<T> {
    private final JCheckBox checkBox = new JCheckBox();

    protected CheckBoxSelectionWidget(WidgetId id, Class<T> type, T selectedValue, T unselectedValue) {
        super(id, type);
        applyTooltip(checkBox);
        getSelectedItemProperty().setValue(unselectedValue);
        checkBox.addActionListener(e -> getSelectedItemProperty().setValue(checkBox.isSelected() ? selectedValue : unselectedValue));
        getSelectedItemProperty().addChangeListener(e -> checkBox.setSelected(Objects.equals(getSelectedItemProperty().getValue(), selectedValue)));
    }

    public static <T> CheckBoxSelectionWidget<T> create(WidgetId id, Class<T> type, T selectedValue, T unselectedValue) {
        return new CheckBoxSelectionWidget<>(id, type, selectedValue, unselectedValue);
    }

    @Override
    public JComponent getComponent() {
        return checkBox;
    }
}
