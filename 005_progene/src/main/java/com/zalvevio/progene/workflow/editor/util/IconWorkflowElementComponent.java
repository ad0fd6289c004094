package com.zalvevio.progene.workflow.editor.util;

import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;
import com.zalvevio.progene.workflow.editor.graph.design.WorkflowElementUiSettings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The box drawn for one workflow element: its icon and name in the middle and, for inputs that
 * carry a rank, the rank (such as "[1]") on the left. Font and colours set on the box apply to
 * both texts.
 */
public class IconWorkflowElementComponent extends JPanel {
    private static final long serialVersionUID = 1L;

    private final JLabel label;
    private final JLabel leftLabel;

    public IconWorkflowElementComponent(EditableWorkflowElement element, WorkflowElementUiSettings settings) {
        super(new BorderLayout());
        label = new JLabel(element.getName(), SwingConstants.CENTER);
        leftLabel = new JLabel();
        leftLabel.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));
        leftLabel.setVisible(false);
        WorkflowGraphTool.setIcon(element.getIcon(), settings, label);
        add(label, BorderLayout.CENTER);
        add(leftLabel, BorderLayout.WEST);
        setOpaque(true);
        setFont(label.getFont().deriveFont(Font.PLAIN, settings.getFontSize()));
        setForeground(settings.getForeground());
        setBackground(settings.getBackground());
    }

    public JLabel getLabel() {
        return label;
    }

    /** Shows a text left of the name, or hides it for an empty text. */
    public void setLeftText(String text) {
        leftLabel.setText(text);
        leftLabel.setVisible(text != null && !text.isEmpty());
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        // The labels do not exist yet while the panel's super constructor runs.
        if (label != null) {
            label.setFont(font);
            leftLabel.setFont(font);
        }
    }

    @Override
    public void setForeground(Color color) {
        super.setForeground(color);
        if (label != null) {
            label.setForeground(color);
            leftLabel.setForeground(color);
        }
    }
}
