// Stand-in for the absent workbench host.
package com.zalvevio.framework.components.listing;

import com.zalvevio.api.clc.gui.listing.GroupedStyledListContentsProvider;
import com.zalvevio.api.clc.gui.listing.GroupedStyledListEvent;
import com.zalvevio.api.clc.gui.listing.StyledListEntryModel;
import com.zalvevio.api.clc.gui.listing.StyledListGroupModel;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/** A list of entries under group captions, from a contents provider; one entry may be selected. */
public class GroupedStyledList<G extends StyledListGroupModel, E extends StyledListEntryModel> extends JPanel {
    private static final long serialVersionUID = 1L;
    private final GroupedStyledListContentsProvider<G, E> contentsProvider;
    private final List<GroupedStyledListSelectionListener<E>> listeners = new ArrayList<>();
    private final JPanel rows = new JPanel();
    private final List<EntryAsStyledListEntry> entries = new ArrayList<>();
    private final List<E> entryModels = new ArrayList<>();
    private int selected = -1;

    public GroupedStyledList(GroupedStyledListContentsProvider<G, E> contentsProvider) {
        super(new BorderLayout());
        this.contentsProvider = contentsProvider;
        rows.setLayout(new BoxLayout(rows, BoxLayout.PAGE_AXIS));
        JPanel top = new JPanel(new BorderLayout());
        top.add(rows, BorderLayout.NORTH);
        add(new JScrollPane(top), BorderLayout.CENTER);
        setFocusable(true);
    }

    public void addListener(GroupedStyledListSelectionListener<E> listener) {
        listeners.add(listener);
    }

    /** Reads the groups and entries from the provider again; the selected entry stays selected if still there. */
    public void populate() {
        E before = getSelectedEntryModel();
        rows.removeAll();
        entries.clear();
        entryModels.clear();
        selected = -1;
        List<? extends G> groups = contentsProvider.getGroups();
        for (int g = 0; g < groups.size(); g++) {
            G group = groups.get(g);
            if (!contentsProvider.isSingletonGroup()) {
                JLabel header = new JLabel(group.getCaption());
                header.setFont(header.getFont().deriveFont(Font.BOLD));
                header.setBorder(BorderFactory.createEmptyBorder(4, 2, 2, 2));
                rows.add(header);
            }
            List<? extends E> groupEntries = contentsProvider.getEntries(group);
            for (int i = 0; i < groupEntries.size(); i++) {
                E model = groupEntries.get(i);
                EntryAsStyledListEntry row = createEntryAsStyledListEntry(model, g, i);
                entries.add(row);
                entryModels.add(model);
                rows.add(row);
                if (before != null && before.isSameAs(model)) {
                    selected = entryModels.size() - 1;
                    row.setSelected(true);
                }
            }
        }
        revalidate();
        repaint();
    }

    public void rebuildList() {
        populate();
    }

    protected EntryAsStyledListEntry createEntryAsStyledListEntry(E entryModel, int groupIndex, int entryIndex) {
        return new EntryAsStyledListEntry(entryModel, this, groupIndex, entryIndex);
    }

    /** Applies the changes of the event: added or deleted entries rebuild the list, changed ones are redrawn. */
    public void onEntryEvent(GroupedStyledListEvent<G, E> event) {
        if (!event.getAddedEntries().isEmpty() || !event.getDeletedEntries().isEmpty()) {
            populate();
            return;
        }
        for (E changed : event.getChangedEntries()) {
            int i = entryModels.indexOf(changed);
            if (i >= 0) {
                entries.get(i).refresh();
            }
        }
    }

    public E getSelectedEntryModel() {
        return selected >= 0 && selected < entryModels.size() ? entryModels.get(selected) : null;
    }

    public void selectEntry(E entry) {
        int i = entryModels.indexOf(entry);
        if (i >= 0) {
            select(i);
        }
    }

    void selectAt(int groupIndex, int entryIndex) {
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).getGroupIndex() == groupIndex && entries.get(i).getEntryIndex() == entryIndex) {
                select(i);
                return;
            }
        }
    }

    public void selectFirstGroup() {
        if (entries.isEmpty()) {
            populate();
        }
        selectFirst();
    }

    public void selectFirst() {
        if (!entries.isEmpty()) {
            select(0);
        }
    }

    public void selectNext() {
        if (selected + 1 < entries.size()) {
            select(selected + 1);
        }
    }

    public SelectPreviousOutcome selectPrevious() {
        if (selected < 0) {
            return SelectPreviousOutcome.NOTHING_SELECTED;
        }
        if (selected == 0) {
            return SelectPreviousOutcome.ALREADY_AT_FIRST;
        }
        select(selected - 1);
        return SelectPreviousOutcome.SELECTED;
    }

    public void clearSelection() {
        select(-1);
    }

    public void requestFocusToReceiveKeyboardPresses() {
        requestFocusInWindow();
    }

    private void select(int index) {
        if (selected >= 0 && selected < entries.size()) {
            entries.get(selected).setSelected(false);
        }
        selected = index;
        E model = getSelectedEntryModel();
        if (model != null) {
            EntryAsStyledListEntry row = entries.get(index);
            row.setSelected(true);
            row.scrollRectToVisible(row.getBounds());
        }
        for (GroupedStyledListSelectionListener<E> l : new ArrayList<>(listeners)) {
            if (model == null) {
                l.onNoEntrySelected();
            } else {
                l.onEntrySelected(model);
            }
        }
    }
}
