// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui.components.list;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;

/** A list whose items can be moved up and down; the new order is handed to setValuesInOrder. */
public abstract class ReorderableListWidget<T> {
    private final DefaultListModel<T> model = new DefaultListModel<>();
    private final JList<T> list = new JList<>(model);
    private final JButton up = new JButton("Up");
    private final JButton down = new JButton("Down");
    private JPanel panel;

    protected abstract boolean isAddUpDownButtons();

    protected abstract ListCellRenderer<? super T> getListCellRenderer();

    protected abstract List<? extends T> getValues();

    protected abstract void setValuesInOrder(List<? extends T> newValues);

    private void move(int delta) {
        int i = list.getSelectedIndex();
        int j = i + delta;
        if (i < 0 || j < 0 || j >= model.size()) {
            return;
        }
        T t = model.remove(i);
        model.add(j, t);
        list.setSelectedIndex(j);
        List<T> values = new ArrayList<>();
        for (int k = 0; k < model.size(); k++) {
            values.add(model.get(k));
        }
        setValuesInOrder(values);
    }

    /** Re-reads the values. */
    public void update() {
        model.clear();
        for (T t : getValues()) {
            model.addElement(t);
        }
    }

    public void setEnabled(boolean enabled) {
        list.setEnabled(enabled);
        up.setEnabled(enabled);
        down.setEnabled(enabled);
    }

    public JComponent getComponent() {
        if (panel == null) {
            panel = new JPanel(new BorderLayout());
            list.setCellRenderer(getListCellRenderer());
            panel.add(new JScrollPane(list), BorderLayout.CENTER);
            if (isAddUpDownButtons()) {
                up.addActionListener(e -> move(-1));
                down.addActionListener(e -> move(1));
                JPanel buttons = new JPanel(new GridLayout(2, 1));
                buttons.add(up);
                buttons.add(down);
                panel.add(buttons, BorderLayout.EAST);
            }
            update();
        }
        return panel;
    }
}
