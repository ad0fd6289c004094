// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui;

import javax.swing.JPanel;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

/** A panel laying out components in rows: one component, or a label and a component, per row. */
public class StandardLayout extends JPanel {
    private static final long serialVersionUID = 1L;

    public static final int FILL_NONE = 0;
    public static final int FILL_ACROSS = 1;
    public static final int FILL_TO_FIT = 2;

    private static final int INDENT = 16;

    private int row;
    private boolean leftAlignWest;

    public StandardLayout() {
        this(false);
    }

    /** @param leftAlignWest whether rows hug the left edge rather than spreading across */
    public StandardLayout(boolean leftAlignWest) {
        super(new GridBagLayout());
        this.leftAlignWest = leftAlignWest;
    }

    public void setLeftAlignWest() {
        leftAlignWest = true;
    }

    private GridBagConstraints constraints(int x, int width, int fill, int indent) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = x;
        c.gridy = row;
        c.gridwidth = width;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(2, 2 + indent, 2, 2);
        if (fill == FILL_ACROSS) {
            c.fill = GridBagConstraints.HORIZONTAL;
            c.weightx = 1.0;
        } else if (fill == FILL_TO_FIT) {
            c.fill = GridBagConstraints.BOTH;
            c.weightx = 1.0;
            c.weighty = 1.0;
        } else if (!leftAlignWest) {
            c.weightx = 0.0;
        }
        return c;
    }

    public void addComp(Component comp) {
        addComp(comp, FILL_NONE);
    }

    public void addComp(Component comp, int fill) {
        addCompWithIndent(comp, 0, fill);
    }

    public void addCompWithIndent(Component comp, int indentLevel) {
        addCompWithIndent(comp, indentLevel, FILL_NONE);
    }

    public void addCompWithIndent(Component comp, int indentLevel, int fill) {
        add(comp, constraints(0, GridBagConstraints.REMAINDER, fill, indentLevel * INDENT));
        row++;
    }

    public void addComps(Component label, Component comp) {
        addComps(label, comp, FILL_NONE);
    }

    public void addComps(Component label, Component comp, int fill) {
        addCompsWithIndent(label, comp, 0, fill);
    }

    public void addCompsWithIndent(Component label, Component comp, int indentLevel, int fill) {
        add(label, constraints(0, 1, FILL_NONE, indentLevel * INDENT));
        add(comp, constraints(1, GridBagConstraints.REMAINDER, fill, 0));
        row++;
    }

    /** Adds a component that takes the spare height (and width when fillAcross). */
    public void addRubberComp(Component comp, boolean fillAcross) {
        GridBagConstraints c = constraints(0, GridBagConstraints.REMAINDER, FILL_NONE, 0);
        c.weighty = 1.0;
        c.fill = fillAcross ? GridBagConstraints.BOTH : GridBagConstraints.VERTICAL;
        c.weightx = fillAcross ? 1.0 : 0.0;
        add(comp, c);
        row++;
    }

    public void clear() {
        removeAll();
        row = 0;
        revalidate();
        repaint();
    }
}
