// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui.components.list;

import com.zalvevio.api.base.util.State;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;

/** A list of items shown as a tree: items with children expand and collapse in place. */
public abstract class ExpandableListWidget {
    private final DefaultListModel<ExpandableListNode> model = new DefaultListModel<>();
    protected final JList<ExpandableListNode> list = new JList<>(model);
    private List<? extends ExpandableListItem> topItems = Collections.emptyList();

    protected ExpandableListWidget() {
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setCellRenderer(new ExpandableListWidgetRenderer());
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int i = list.locationToIndex(e.getPoint());
                if (i >= 0 && e.getClickCount() == 2) {
                    ExpandableListNode n = model.get(i);
                    setExpanded(n, !n.isExpanded());
                }
            }
        });
        list.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                onKeyPressed(e);
            }
        });
    }

    public JList<ExpandableListNode> getList() {
        return list;
    }

    public void setTopItems(List<? extends ExpandableListItem> items) {
        topItems = new ArrayList<>(items);
        model.clear();
        for (ExpandableListItem item : topItems) {
            model.addElement(new ExpandableListNode(item, 0));
        }
    }

    public int size() {
        return model.size();
    }

    public boolean isEmpty() {
        return model.isEmpty();
    }

    public ExpandableListNode getNode(int index) {
        return model.get(index);
    }

    public ExpandableListItem getSelectedItem() {
        ExpandableListNode n = list.getSelectedValue();
        return n == null ? null : n.getItem();
    }

    public void setSelectedNode(ExpandableListNode node) {
        list.setSelectedValue(node, true);
    }

    public void setExpanded(ExpandableListNode node, boolean expanded) {
        int index = model.indexOf(node);
        if (index < 0 || !node.isExpandable() || node.isExpanded() == expanded) {
            return;
        }
        if (expanded) {
            int i = index + 1;
            for (ExpandableListItem child : node.getItem().getChildren()) {
                model.add(i++, new ExpandableListNode(child, node.getDepth() + 1));
            }
        } else {
            while (index + 1 < model.size() && model.get(index + 1).getDepth() > node.getDepth()) {
                model.remove(index + 1);
            }
        }
        node.expanded = expanded;
    }

    /** Finds the first item (depth first) satisfying the test, expanding its ancestors and selecting it. */
    public ExpandableListNode tryNavigateToFirstItemSatisfying(Predicate<ExpandableListItem> test) {
        for (int i = 0; i < model.size(); i++) {
            ExpandableListNode n = model.get(i);
            if (test.test(n.getItem())) {
                setSelectedNode(n);
                return n;
            }
            if (n.isExpandable() && !n.isExpanded() && containsMatch(n.getItem(), test)) {
                setExpanded(n, true);
            }
        }
        return null;
    }

    private static boolean containsMatch(ExpandableListItem item, Predicate<ExpandableListItem> test) {
        for (ExpandableListItem c : item.getChildren()) {
            if (test.test(c) || containsMatch(c, test)) {
                return true;
            }
        }
        return false;
    }

    /** The expanded items and the selection. */
    public ExpandableListState takeSnapshot() {
        List<ExpandableListItem> expanded = new ArrayList<>();
        for (int i = 0; i < model.size(); i++) {
            if (model.get(i).isExpanded()) {
                expanded.add(model.get(i).getItem());
            }
        }
        return new ExpandableListState(expanded, getSelectedItem());
    }

    public void applySnapshot(ExpandableListState state) {
        for (int i = 0; i < model.size(); i++) {
            ExpandableListNode n = model.get(i);
            for (ExpandableListItem e : state.expanded) {
                if (n.getItem().isSameAs(e)) {
                    setExpanded(n, true);
                }
            }
        }
        if (state.selected != null) {
            for (int i = 0; i < model.size(); i++) {
                if (model.get(i).getItem().isSameAs(state.selected)) {
                    list.setSelectedIndex(i);
                }
            }
        }
    }

    /** The captions of the expanded items and of the selected one. */
    public State getState() {
        State s = new State();
        ArrayList<String> expanded = new ArrayList<>();
        for (int i = 0; i < model.size(); i++) {
            if (model.get(i).isExpanded()) {
                expanded.add(model.get(i).getItem().getCaption());
            }
        }
        s.put("expanded", expanded);
        ExpandableListItem sel = getSelectedItem();
        s.put("selected", sel == null ? null : sel.getCaption());
        return s;
    }

    @SuppressWarnings("unchecked")
    public void setState(State state) {
        if (state == null) {
            return;
        }
        List<String> expanded = state.get("expanded", List.class, Collections.emptyList());
        for (int i = 0; i < model.size(); i++) {
            ExpandableListNode n = model.get(i);
            if (expanded.contains(n.getItem().getCaption())) {
                setExpanded(n, true);
            }
        }
        String selected = state.get("selected", String.class, null);
        for (int i = 0; i < model.size(); i++) {
            if (model.get(i).getItem().getCaption().equals(selected)) {
                list.setSelectedIndex(i);
            }
        }
    }

    /** Arrow keys move, expand and collapse; the hooks below are called at the edges. */
    protected void onKeyPressed(KeyEvent e) {
        ExpandableListNode n = list.getSelectedValue();
        switch (e.getKeyCode()) {
        case KeyEvent.VK_RIGHT:
            if (n != null && n.isExpandable() && !n.isExpanded()) {
                setExpanded(n, true);
            } else {
                onRightArrowNotExpanding();
            }
            break;
        case KeyEvent.VK_LEFT:
            if (n != null && n.isExpanded()) {
                setExpanded(n, false);
            } else {
                onLeftArrowNotCollapsing();
            }
            break;
        case KeyEvent.VK_UP:
            if (list.getSelectedIndex() <= 0) {
                onUpArrowAlreadyAtFirstItem();
            }
            break;
        default:
            break;
        }
    }

    protected void onRightArrowNotExpanding() {
    }

    protected void onLeftArrowNotCollapsing() {
    }

    protected void onUpArrowAlreadyAtFirstItem() {
    }

    /** A visible row: an item at a depth, expanded or not. */
    public static class ExpandableListNode {
        private final ExpandableListItem item;
        private final int depth;
        private boolean expanded;

        public ExpandableListNode(ExpandableListItem item, int depth) {
            this.item = item;
            this.depth = depth;
        }

        public ExpandableListItem getItem() {
            return item;
        }

        public int getDepth() {
            return depth;
        }

        public boolean isExpandable() {
            return !item.getChildren().isEmpty();
        }

        public boolean isExpanded() {
            return expanded;
        }

        @Override
        public String toString() {
            return item.getCaption();
        }
    }

    /** A snapshot of expansion and selection. */
    public static class ExpandableListState {
        private final List<ExpandableListItem> expanded;
        private final ExpandableListItem selected;

        public ExpandableListState(List<ExpandableListItem> expanded, ExpandableListItem selected) {
            this.expanded = expanded;
            this.selected = selected;
        }
    }

    /** Draws a node as an indented caption with an expand marker. */
    public static class ExpandableListWidgetRenderer extends JLabel implements ListCellRenderer<ExpandableListNode> {
        private static final long serialVersionUID = 1L;

        public ExpandableListWidgetRenderer() {
            setOpaque(true);
        }

        public ExpandableListWidgetRenderer(ExpandableListWidget widget) {
            this();
        }

        @Override
        public Component getListCellRendererComponent(JList<? extends ExpandableListNode> list, ExpandableListNode value, int index,
                boolean isSelected, boolean cellHasFocus) {
            setFont(list.getFont());
            setTextAndForegroundColor(value, isSelected, this);
            setBackgroundColorAndBorder(value, isSelected, cellHasFocus, this);
            return this;
        }

        protected void setTextAndForegroundColor(ExpandableListNode node, boolean isSelected, JLabel label) {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < node.getDepth(); i++) {
                b.append("    ");
            }
            b.append(node.isExpandable() ? (node.isExpanded() ? "\u25BE " : "\u25B8 ") : "  ");
            b.append(node.getItem().getCaption());
            label.setText(b.toString());
            setForegroundColor(node, isSelected, label);
        }

        protected Color getBorderColor() {
            return Color.LIGHT_GRAY;
        }

        protected void setForegroundColor(ExpandableListNode node, boolean isSelected, JLabel label) {
            label.setForeground(isSelected ? UIManager.getColor("List.selectionForeground") : UIManager.getColor("List.foreground"));
        }

        protected void setBackgroundColorAndBorder(ExpandableListNode node, boolean isSelected, boolean hasFocus, JComponent component) {
            component.setBackground(isSelected ? UIManager.getColor("List.selectionBackground") : Color.WHITE);
            component.setBorder(BorderFactory.createEmptyBorder(1, 4, 1, 4));
        }
    }
}
