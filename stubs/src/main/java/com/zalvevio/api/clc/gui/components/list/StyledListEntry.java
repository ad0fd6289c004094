// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui.components.list;

import java.awt.event.MouseListener;
import java.awt.event.MouseEvent;
import javax.swing.JPanel;

/** One entry of a styled list; selected by a click. */
public abstract class StyledListEntry extends JPanel implements MouseListener {
    private static final long serialVersionUID = 1L;
    protected final StyledList parentList;
    protected final String id;
    protected boolean selected;

    protected StyledListEntry(StyledList parentList, String id) {
        this.parentList = parentList;
        this.id = id;
        setBackground(StyledList.BACKGROUND_COLOR);
        addMouseListener(this);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        select();
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    public String getId() {
        return id;
    }

    /** Builds the entry's contents. */
    protected void init() {
    }

    public void select() {
        selected = true;
        parentList.entrySelected(this);
        setBackground(parentList.getSelectedColor());
    }

    public void unselect() {
        selected = false;
        setBackground(StyledList.BACKGROUND_COLOR);
    }

    public boolean isSelected() {
        return selected;
    }
}
