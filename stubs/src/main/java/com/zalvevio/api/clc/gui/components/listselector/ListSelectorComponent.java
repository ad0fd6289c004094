// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui.components.listselector;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/** Two lists (available, chosen) with buttons to move items between them. */
public class ListSelectorComponent<T> extends JPanel {
    private static final long serialVersionUID = 1L;
    private final JButton add = new JButton(">");
    private final JButton remove = new JButton("<");

    private ListSelectorComponent(ListSelectorModel<T> model) {
        super(new BorderLayout());
        JList<T> available = new JList<>(model.getAvailableItems());
        JList<T> selected = new JList<>(model.getSelectedItems());
        add.addActionListener(e -> available.getSelectedValuesList().forEach(model::select));
        remove.addActionListener(e -> selected.getSelectedValuesList().forEach(model::deselect));
        JPanel buttons = new JPanel(new GridLayout(2, 1));
        buttons.add(add);
        buttons.add(remove);
        JPanel lists = new JPanel(new GridLayout(1, 2));
        lists.add(new JScrollPane(available));
        lists.add(new JScrollPane(selected));
        add(lists, BorderLayout.CENTER);
        add(buttons, BorderLayout.EAST);
    }

    public static <T> Builder<T> begin() {
        return new Builder<>();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        add.setEnabled(enabled);
        remove.setEnabled(enabled);
    }

    public static class Builder<T> {
        private ListSelectorModel<T> model;

        public Builder<T> selectorModel(ListSelectorModel<T> model) {
            this.model = model;
            return this;
        }

        /** The stand-in has no move up/down buttons anyway. */
        public Builder<T> hideMoveUpDown() {
            return this;
        }

        public ListSelectorComponent<T> finish() {
            return new ListSelectorComponent<>(model);
        }
    }
}
