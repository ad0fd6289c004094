// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui.wizard;

import com.zalvevio.api.base.algorithm.parameter.ParameterFactoryManager;
import com.zalvevio.api.base.algorithm.parameter.keys.FileKey;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.math.misc.Source;
import com.zalvevio.api.base.util.Mapper;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import com.zalvevio.api.free.gui.components.MultiSelectClassRestrictor;
import java.io.File;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

/** Makes wizard widgets for parameter keys: a registered widget for the key's class, else one by value type. */
public class WizardContentsFactory implements WizardWidgetFactory {
    @Override
    public WizardWidget widget(WizardState state, Key<?> key) {
        WizardWidgetFactory registered = WizardFacade.getInstance().getRegisteredFactory(key);
        WizardWidget w = registered != null ? registered.widget(state, key) : new KeyWizardWidget(state, key);
        if (state instanceof DefaultWizardState) {
            ((DefaultWizardState) state).register(w);
        }
        return w;
    }

    public Browsers browsers(WizardState state) {
        return new Browsers(state);
    }

    public ComboBoxes comboBoxes(WizardState state) {
        return new ComboBoxes(state);
    }

    /** Widgets for choosing one of several values. */
    public class ComboBoxes {
        private final WizardState state;

        ComboBoxes(WizardState state) {
            this.state = state;
        }

        /** A choice among the values the source currently offers, shown through the mapper. */
        public <T> WizardWidget dynamicNamedValues(Key<?> key, Source<? extends Collection<T>> values, Mapper<T, String> mapper) {
            return widget(state, key);
        }
    }

    /** Widgets for choosing data objects. */
    public class Browsers {
        private final WizardState state;

        Browsers(WizardState state) {
            this.state = state;
        }

        /** A choice among the values the source offers, shown through the mapper; the chosen value is put in the key. */
        public <T> WizardWidget pickList(Key<?> key, Source<? extends Collection<T>> values, Mapper<T, String> mapper) {
            return widget(state, key);
        }

        /** A chooser for the key, limited by the restrictor (the stand-in shows the key's value as text). */
        public WizardWidget restricted(Key<?> key, MultiSelectClassRestrictor restrictor) {
            return widget(state, key);
        }
    }

    /** A widget for a key by the type of its value: check box, choice of enum values, or text field (a file key's: the path). */
    public static class KeyWizardWidget implements WizardWidget {
        private final WizardState state;
        private final Key<Object> key;
        private final FileKey fileKey;
        private final JComponent component;

        @SuppressWarnings("unchecked")
        public KeyWizardWidget(WizardState state, Key<?> key) {
            this.state = state;
            this.key = (Key<Object>) key;
            this.fileKey = key instanceof FileKey ? (FileKey) key : null;
            Class<?> type = key.getType();
            if (type == Boolean.class || type == boolean.class) {
                JCheckBox box = new JCheckBox();
                box.addActionListener(e -> state.widgetChanged(this));
                component = box;
            } else if (type != null && type.isEnum()) {
                JComboBox<Object> combo = new JComboBox<>(type.getEnumConstants());
                combo.addActionListener(e -> state.widgetChanged(this));
                component = combo;
            } else {
                JTextField field = new JTextField(20);
                field.addActionListener(e -> state.widgetChanged(this));
                component = field;
            }
            String tip = state.getWizardWidgetConfiguration() == null ? null
                    : state.getWizardWidgetConfiguration().getToolTipStrategy().getTextForTooltip(key);
            component.setToolTipText(tip);
            updateWidget();
        }

        @Override
        public void addTo(WizardWidgetContainer container) {
            container.addLabeled(key.getShortDescription(), component, WizardWidgetContainer.Modifier.NORMAL);
        }

        @Override
        public void updateWidget() {
            Object v = key.get();
            if (component instanceof JCheckBox) {
                ((JCheckBox) component).setSelected(Boolean.TRUE.equals(v));
            } else if (component instanceof JComboBox) {
                ((JComboBox<?>) component).setSelectedItem(v);
            } else {
                // a file key shows the path of its local file
                String text = isMultiValued() ? String.join(", ", key.getAll().stream().map(String::valueOf).toList())
                        : v == null ? "" : fileKey != null ? String.valueOf(fileKey.getLocalFile()) : v.toString();
                if (!text.equals(((JTextField) component).getText())) {
                    ((JTextField) component).setText(text);
                }
            }
            if (state instanceof com.zalvevio.api.progene.workflow.WorkflowWizardState) {
                // a workflow configuration state answers for the key it is asked about
                ((com.zalvevio.api.progene.workflow.WorkflowWizardState) state).setCurrentKey(key);
            }
            component.setEnabled(state.isEnabled());
        }

        @Override
        public void updateParameters(WizardErrorHandler errorHandler) {
            Object value;
            if (component instanceof JCheckBox) {
                value = ((JCheckBox) component).isSelected();
            } else if (component instanceof JComboBox) {
                value = ((JComboBox<?>) component).getSelectedItem();
            } else if (fileKey != null) {
                String path = ((JTextField) component).getText().trim();
                value = path.isEmpty() ? null : ParameterFactoryManager.getParameterFactory().createClcUrl(new File(path), true);
            } else if (isMultiValued()) {
                // a key that takes several values: the field lists them, separated by commas; as for one value,
                // text that is no value of the key's type leaves the key as it is
                List<Object> values = new ArrayList<>();
                for (String each : ((JTextField) component).getText().split(",")) {
                    Object one = parse(each.trim(), key.getType());
                    if (one == null) {
                        return;
                    }
                    if (!each.isBlank()) {
                        values.add(one);
                    }
                }
                key.putAll(values);
                return;
            } else {
                value = parse(((JTextField) component).getText(), key.getType());
            }
            if (value != null || !(component instanceof JTextField)) {
                // a text left blank sets no value
                key.put(value instanceof String && ((String) value).isBlank() ? null : value);
            }
        }

        private boolean isMultiValued() {
            return key.getMultiplicity() != null && key.getMultiplicity().n2 > 1;
        }

        private static Object parse(String text, Class<?> type) {
            String t = text.trim();
            try {
                if (type == Integer.class || type == int.class) {
                    return Integer.valueOf(t);
                }
                if (type == Long.class || type == long.class) {
                    return Long.valueOf(t);
                }
                if (type == Double.class || type == double.class) {
                    return Double.valueOf(t);
                }
                if (type == Float.class || type == float.class) {
                    return Float.valueOf(t);
                }
            } catch (NumberFormatException e) {
                return null;
            }
            return type == null || type == String.class || type == Object.class ? text : null;
        }
    }
}
