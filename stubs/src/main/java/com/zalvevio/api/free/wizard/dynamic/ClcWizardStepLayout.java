// Stand-in for the absent workbench host.
package com.zalvevio.api.free.wizard.dynamic;

import com.zalvevio.api.free.gui.StandardLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

/** The body of a wizard step: titled groups of components stacked from the top. */
public class ClcWizardStepLayout extends JPanel {
    private static final long serialVersionUID = 1L;

    private int row;

    public ClcWizardStepLayout() {
        super(new GridBagLayout());
    }

    public void addComponentGroup(String title, Component comp) {
        addComponentGroup(title, comp, StandardLayout.FILL_ACROSS);
    }

    public void addComponentGroup(String title, Component comp, int fill) {
        addGroup(title, comp, fill, row++);
    }

    /** Adds a group above all others. */
    public void addComponentGroupAbove(String title, Component comp) {
        Component[] existing = getComponents();
        removeAll();
        row = 0;
        addComponentGroup(title, comp);
        for (Component c : existing) {
            addGroupPanel(c, StandardLayout.FILL_ACROSS, row++);
        }
    }

    public void addSingleComponent(Component comp) {
        addGroupPanel(comp, StandardLayout.FILL_ACROSS, row++);
    }

    private void addGroup(String title, Component comp, int fill, int y) {
        JPanel group = new JPanel(new BorderLayout());
        if (title != null) {
            group.setBorder(BorderFactory.createTitledBorder(title));
        }
        group.add(comp, BorderLayout.CENTER);
        addGroupPanel(group, fill, y);
    }

    private void addGroupPanel(Component comp, int fill, int y) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = y;
        c.weightx = 1.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(2, 2, 2, 2);
        c.fill = fill == StandardLayout.FILL_TO_FIT ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
        c.weighty = fill == StandardLayout.FILL_TO_FIT ? 1.0 : 0.0;
        add(comp, c);
    }

    @Override
    public void removeAll() {
        super.removeAll();
        row = 0;
    }
}
