// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui.binding;

import com.zalvevio.api.base.util.Mapper;
import java.awt.Component;
import java.util.Arrays;
import java.util.List;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;

/** A combo box over a list of values, optionally shown through a mapper. */
public class ComboBoxSelectionWidget<T> extends SelectionWidget<T> {
    private final JComboBox<T> comboBox;

    @SuppressWarnings("unchecked")
    protected ComboBoxSelectionWidget(WidgetId id, Class<T> type, List<T> items, Mapper<T, String> mapper) {
        super(id, type);
        comboBox = new JComboBox<>((T[]) items.toArray());
        applyTooltip(comboBox);
        if (mapper != null) {
            comboBox.setRenderer(new DefaultListCellRenderer() {
                private static final long serialVersionUID = 1L;

                @Override
                public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus) {
                    return super.getListCellRendererComponent(list, mapper.getMappingOf((T) value), index, selected, focus);
                }
            });
        }
        comboBox.setSelectedItem(null);
        comboBox.addActionListener(e -> getSelectedItemProperty().setValue((T) comboBox.getSelectedItem()));
        getSelectedItemProperty().addChangeListener(e -> {
            if (comboBox.getSelectedItem() != getSelectedItemProperty().getValue()) {
                comboBox.setSelectedItem(getSelectedItemProperty().getValue());
            }
        });
    }

    public static <T> ComboBoxSelectionWidget<T> createForList(WidgetId id, Class<T> type, List<T> items) {
        return new ComboBoxSelectionWidget<>(id, type, items, null);
    }

    public static <T> ComboBoxSelectionWidget<T> createForList(WidgetId id, Class<T> type, List<T> items, Mapper<T, String> mapper) {
        return new ComboBoxSelectionWidget<>(id, type, items, mapper);
    }

    public static <T extends Enum<T>> ComboBoxSelectionWidget<T> createForEnum(WidgetId id, Class<T> type, Mapper<T, String> mapper) {
        return new ComboBoxSelectionWidget<>(id, type, Arrays.asList(type.getEnumConstants()), mapper);
    }

    @Override
    public JComponent getComponent() {
        return comboBox;
    }
}
