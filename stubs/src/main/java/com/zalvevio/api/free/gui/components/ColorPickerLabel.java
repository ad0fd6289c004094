// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.components;

import com.zalvevio.api.free.workbench.WorkbenchManager;

import javax.swing.BorderFactory;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** A colour swatch; clicking opens a colour chooser and reports the chosen colour to colorChosen. */
public class ColorPickerLabel extends JLabel {
    private static final long serialVersionUID = 1L;

    public ColorPickerLabel(Color color, String toolTip, WorkbenchManager manager) {
        setOpaque(true);
        setBackground(color);
        setToolTipText(toolTip);
        setBorder(BorderFactory.createLineBorder(Color.GRAY));
        setPreferredSize(new Dimension(16, 16));
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (!isEnabled()) {
                    return;
                }
                Color chosen = JColorChooser.showDialog(ColorPickerLabel.this, toolTip, getBackground());
                if (chosen != null) {
                    setBackground(chosen);
                    colorChosen(chosen);
                }
            }
        });
    }

    /** Called with the colour the user chose; does nothing by default. */
    protected void colorChosen(Color newColor) {
    }
}
