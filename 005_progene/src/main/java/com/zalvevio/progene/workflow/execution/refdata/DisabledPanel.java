/*
 * Shows a component with a translucent layer over it while disabled. The panel is a layered pane
 * with an OverlayLayout, so two children fill the same area: the content sits on the default
 * layer, and the Glass sits above it on the palette layer. setEnabled flips the whole content tree
 * and shows the Glass only while disabled. The Glass paints the current disabledColor and eats
 * mouse events, so clicks never reach the content below. isOptimizedDrawingEnabled returns false
 * so Swing knows the children overlap and repaints both.
 */
package com.zalvevio.progene.workflow.execution.refdata;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.OverlayLayout;

/**
 * Holds a component; when disabled, it lays a translucent colour over the component and swallows
 * the mouse, so the component is seen but cannot be used.
 */
public class DisabledPanel extends JLayeredPane {

    private static final long serialVersionUID = 1L;

    private final JComponent content;
    private final Glass glass = new Glass();
    /**
     * Mid grey with alpha 100 of 255, so the content stays readable through the layer.
     */
    private Color disabledColor = new Color(128, 128, 128, 100);

    public DisabledPanel(JComponent content) {
        this.content = content;
        setLayout(new OverlayLayout(this));
        // PALETTE_LAYER is above DEFAULT_LAYER, so the glass is painted over the content and gets
        // mouse events first.
        add(glass, JLayeredPane.PALETTE_LAYER);
        add(content, JLayeredPane.DEFAULT_LAYER);
        // Hidden at first, so a new panel shows its content enabled and usable.
        glass.setVisible(false);
    }

    public void setDisabledColor(Color disabledColor) {
        this.disabledColor = disabledColor;
        // Only the glass paints this colour, so repainting it is enough; while the glass is hidden
        // this draws nothing.
        glass.repaint();
    }

    public Color getDisabledColor() {
        return disabledColor;
    }

    public JComponent getContent() {
        return content;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Container.setEnabled does not reach child components, so each child is disabled one by
        // one. This also stops keyboard input, which the glass alone cannot block.
        setEnabledDeep(content, enabled);
        glass.setVisible(!enabled);
        repaint();
    }

    /**
     * Depth first over the whole tree. For a panel holding a text field and a button, the panel,
     * the field and the button are each set.
     */
    private static void setEnabledDeep(Component component, boolean enabled) {
        component.setEnabled(enabled);
        if (component instanceof java.awt.Container) {
            for (Component child : ((java.awt.Container) component).getComponents()) {
                setEnabledDeep(child, enabled);
            }
        }
    }

    @Override
    public boolean isOptimizedDrawingEnabled() {
        // False tells Swing the children overlap, so a repaint of the content also repaints the
        // glass above it.
        return false;
    }

    private class Glass extends JPanel {

        private static final long serialVersionUID = 1L;

        Glass() {
            setOpaque(false);
            // The adapter does nothing, but any registered listener makes the glass the target for
            // mouse and motion events. Those events then stop here instead of passing to the
            // content below.
            MouseAdapter swallow = new MouseAdapter() {
            };
            addMouseListener(swallow);
            addMouseMotionListener(swallow);
        }

        @Override
        protected void paintComponent(Graphics g) {
            g.setColor(disabledColor);
            // Fills the whole glass each time it paints. The colour is read from the outer panel's
            // field, so a new colour shows on the next paint.
            g.fillRect(0, 0, getWidth(), getHeight());
        }
    }
}
