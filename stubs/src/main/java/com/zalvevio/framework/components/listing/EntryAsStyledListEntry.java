// Stand-in for the absent workbench host.
package com.zalvevio.framework.components.listing;

import com.zalvevio.api.clc.gui.listing.StyledListEntryModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/** One entry of a grouped list shown as a row: icon, caption and description; a click selects it. */
public class EntryAsStyledListEntry extends JPanel {
    private static final long serialVersionUID = 1L;
    private final StyledListEntryModel entryModel;
    private final int groupIndex;
    private final int entryIndex;
    private final JLabel caption = new JLabel();
    private final JLabel description = new JLabel();

    public EntryAsStyledListEntry(StyledListEntryModel entryModel, GroupedStyledList<?, ?> list, int groupIndex, int entryIndex) {
        super(new BorderLayout(4, 0));
        this.entryModel = entryModel;
        this.groupIndex = groupIndex;
        this.entryIndex = entryIndex;
        setBorder(BorderFactory.createEmptyBorder(2, 12, 2, 4));
        add(caption, BorderLayout.CENTER);
        add(description, BorderLayout.SOUTH);
        refresh();
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                list.selectAt(groupIndex, entryIndex);
            }
        });
    }

    public StyledListEntryModel getEntryModel() {
        return entryModel;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public int getEntryIndex() {
        return entryIndex;
    }

    /** Shows the model's current caption, icon and description. */
    public void refresh() {
        caption.setText(entryModel.getCaption());
        caption.setIcon(entryModel.getIcon());
        caption.setToolTipText(entryModel.getIconToolTip());
        String d = entryModel.getDescription();
        description.setText(d == null ? "" : d);
    }

    public void setSelected(boolean selected) {
        Color bg = selected ? UIManager.getColor("List.selectionBackground") : UIManager.getColor("List.background");
        setOpaque(selected);
        setBackground(bg);
        repaint();
    }

    /** Whether the screen point lies over this entry. */
    public boolean isMouseOver(Point p) {
        Point relative = new Point(p.x, p.y);
        SwingUtilities.convertPointFromScreen(relative, this);
        return contains(relative);
    }
}
