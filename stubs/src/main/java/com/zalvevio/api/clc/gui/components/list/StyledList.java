// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui.components.list;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/** A vertical list of entry panels, one selected at a time, filled by doPopulate(). */
public abstract class StyledList extends JPanel {
    private static final long serialVersionUID = 1L;
    public static final Color BACKGROUND_COLOR = Color.WHITE;
    private static final Color SELECTED_COLOR = new Color(200, 220, 245);

    protected final Map<String, StyledListEntry> entries = new LinkedHashMap<>();
    private StyledListEntry selected;
    private JComponent emptyComponent;
    private JComponent loadingComponent;
    protected Color baseColor = BACKGROUND_COLOR;
    protected Color hoverColor = new Color(235, 242, 250);

    protected StyledList() {
        super(new GridBagLayout());
        setBackground(BACKGROUND_COLOR);
    }

    /** Adds the entries (call addEntry for each). */
    protected abstract void doPopulate() throws Exception;

    /** Clears the list on the event thread (after the event being handled there), then refills it. */
    public void populate() {
        String selectedId = selected == null ? null : selected.getId();
        entries.clear();
        selected = null;
        runOnEdtAndWait(() -> {
            removeAll();
            if (loadingComponent != null) {
                add(loadingComponent);
            }
            revalidate();
        });
        try {
            doPopulate();
        } catch (Exception e) {
            throw new IllegalStateException("Could not fill the list", e);
        }
        runOnEdtAndWait(this::layoutEntries);
        if (selectedId != null && entries.containsKey(selectedId)) {
            select(selectedId);
        }
    }

    /** Refills the list in a background thread. */
    public void populateInThread() {
        Thread t = new Thread(this::populate, "styled-list-populate");
        t.setDaemon(true);
        t.start();
    }

    public void addEntry(StyledListEntry entry) {
        entries.put(entry.getId(), entry);
    }

    public void setEmptyComponent(JComponent emptyComponent) {
        this.emptyComponent = emptyComponent;
    }

    /** Shown instead of the entries while populate() runs. */
    public void setLoadingComponent(JComponent loadingComponent) {
        this.loadingComponent = loadingComponent;
    }

    private void layoutEntries() {
        removeAll();
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTH;
        if (entries.isEmpty() && emptyComponent != null) {
            add(emptyComponent, c);
            c.gridy++;
        }
        for (StyledListEntry e : entries.values()) {
            add(e, c);
            c.gridy++;
        }
        c.weighty = 1;
        JPanel filler = new JPanel();
        filler.setOpaque(false);
        add(filler, c);
        revalidate();
        repaint();
    }

    public void select(String id) {
        StyledListEntry e = entries.get(id);
        if (e != null) {
            e.select();
        }
    }

    void entrySelected(StyledListEntry entry) {
        if (selected != null && selected != entry) {
            selected.unselect();
        }
        selected = entry;
    }

    public StyledListEntry getSelectedEntry() {
        return selected;
    }

    public Color getSelectedColor() {
        return SELECTED_COLOR;
    }

    public Color getBaseColor() {
        return baseColor;
    }

    public Color getHoverColor() {
        return hoverColor;
    }

    protected static void runOnEdtAndWait(Runnable r) {
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(r);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        }
    }
}
