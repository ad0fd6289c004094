/*
 * Builds the label shown for one port of a workflow element, with the handler's name centred, or a
 * fallback text when there is no handler, in the font size and colour from the design's port
 * settings. A handler that reports itself modifying also shows one shared icon, drawn once into a
 * 16×16 image when the class loads.
 */
package com.zalvevio.progene.workflow.editor.util;

import com.zalvevio.progene.base.workflow.editor.EditableWorkflowHandler;
import com.zalvevio.progene.workflow.editor.graph.design.WorkflowDesign;
import com.zalvevio.progene.workflow.editor.graph.design.WorkflowElementUiSettings;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * The label drawn for one port (input, output or parameter handler) of a workflow element. A
 * modifying handler, one that changes its input in place, is marked with {@link #MODIFY_ICON}.
 */
public class WorkflowHandlerLabel extends JLabel {
    private static final long serialVersionUID = 1L;

    /** A 16-pixel mark of a modifying handler: two arrows turning round. */
    public static final ImageIcon MODIFY_ICON = new ImageIcon(drawModifyIcon());

    /**
     * Fixed at construction; false when no handler is given.
     */
    private final boolean modifying;

    public WorkflowHandlerLabel(EditableWorkflowHandler handler, String defaultLabel, boolean isOutput, WorkflowDesign design) {
        // A null handler shows defaultLabel instead of a name.
        super(handler != null ? handler.getName() : defaultLabel, SwingConstants.CENTER);
        this.modifying = handler != null && handler.isModifying();
        // Settings are picked by port direction and handler; the handler is passed even when null.
        WorkflowElementUiSettings settings = design.getPortSetting(isOutput, handler);
        setFont(getFont().deriveFont(Font.PLAIN, settings.getFontSize()));
        setForeground(settings.getForeground());
        setOpaque(false);
        // The icon is set only for modifying handlers.
        if (modifying) {
            setIcon(MODIFY_ICON);
            // LEADING puts the text before the icon, so the mark follows the name.
            setHorizontalTextPosition(SwingConstants.LEADING);
        }
    }

    public boolean isModifying() {
        return modifying;
    }

    private static BufferedImage drawModifyIcon() {
        // ARGB keeps the pixels outside the drawing transparent.
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xD07000));
        g.setStroke(new BasicStroke(2f));
        // Two 150-degree arcs starting at 30 and 210 degrees leave two 30-degree gaps, where the
        // two triangles are drawn as arrowheads.
        g.drawArc(3, 3, 10, 10, 30, 150);
        g.drawArc(3, 3, 10, 10, 210, 150);
        g.fillPolygon(new int[] {1, 6, 3}, new int[] {6, 6, 10}, 3);
        g.fillPolygon(new int[] {15, 10, 13}, new int[] {10, 10, 6}, 3);
        g.dispose();
        return image;
    }
}
