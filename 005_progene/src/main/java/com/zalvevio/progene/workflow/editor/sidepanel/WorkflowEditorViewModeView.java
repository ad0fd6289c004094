/*
 * Side panel of five check boxes, each tied to one flag of WorkflowEditorViewModeModel. Toggling a
 * box calls the matching model setter with whether the box is now selected. updateUI copies all
 * five flags from the model back into the boxes. The model must be a WorkflowEditorViewModeModel,
 * because every listener and updateUI cast to it.
 */
package com.zalvevio.progene.workflow.editor.sidepanel;

import com.zalvevio.api.free.editors.framework.sidepanel.SidePanelModel;
import com.zalvevio.api.free.editors.framework.sidepanel.SidePanelView;
import com.zalvevio.api.free.gui.StandardLayout;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public final class WorkflowEditorViewModeView extends SidePanelView {
    private static final long serialVersionUID = 1L;

    private static final String HIGHLIGHT_USED_ELEMENTS = "Highlight used elements";
    private static final String COLLAPSED = "Collapsed";
    private static final String AUTO_LAYOUT = "Auto Layout";
    private static final String EDGES_IN_BACKGROUND = "Connections to background";
    /**
     * Component name given to the panel.
     */
    private static final String NAME = "workflow editor view mode";
    private static final String RULERS = "Rulers";

    private StandardLayout panel;
    private JCheckBox collapseModeBox;
    private JCheckBox minimalViewBox;
    private JCheckBox rulersBox;
    private JCheckBox autoLayoutBox;
    private JCheckBox edgesInBackgroundBox;

    public WorkflowEditorViewModeView(SidePanelModel model) {
        super(model);
    }

    @Override
    protected void init(final SidePanelModel model) {
        panel = new StandardLayout();
        panel.setName(NAME);
        collapseModeBox = new JCheckBox(COLLAPSED);
        // Each box is named after its label text, so the box can be looked up by that name.
        collapseModeBox.setName(COLLAPSED);
        collapseModeBox.setToolTipText("Collapse the graph");
        collapseModeBox.addItemListener(
                new ItemListener() {
                    @Override
                    public void itemStateChanged(ItemEvent e) {
                        // The listeners fetch the model through getModel on every event instead of
                        // capturing the init parameter.
                        WorkflowEditorViewModeModel model =
                                (WorkflowEditorViewModeModel) getModel();
                        model.setCollapse(e.getStateChange() == ItemEvent.SELECTED);
                    }
                });
        panel.addComp(collapseModeBox);

        // This box drives the model's highlight flag.
        minimalViewBox = new JCheckBox(HIGHLIGHT_USED_ELEMENTS);
        minimalViewBox.setName(HIGHLIGHT_USED_ELEMENTS);
        // Line break in the tool tip is set explicitly
        minimalViewBox.setToolTipText(
                "<html>When enabled, elements and input and output channels with connections<br>"
                        + "remain fully visible, while unconnected elements and channels are greyed"
                        + " out.</html>");
        minimalViewBox.addItemListener(
                new ItemListener() {
                    @Override
                    public void itemStateChanged(final ItemEvent e) {
                        WorkflowEditorViewModeModel model =
                                (WorkflowEditorViewModeModel) getModel();
                        // setHighlight ignores calls that do not change the value.
                        model.setHighlight(e.getStateChange() == ItemEvent.SELECTED);
                    }
                });
        panel.addComp(minimalViewBox);
        // Rulers box; its state maps to setRulersActive.
        rulersBox = new JCheckBox(RULERS);
        rulersBox.setName(RULERS);
        rulersBox.setToolTipText("Show rulers in the workflow editor");
        rulersBox.addItemListener(
                new ItemListener() {
                    @Override
                    public void itemStateChanged(ItemEvent e) {
                        WorkflowEditorViewModeModel model =
                                (WorkflowEditorViewModeModel) getModel();
                        model.setRulersActive(e.getStateChange() == ItemEvent.SELECTED);
                    }
                });
        panel.addComp(rulersBox);
        // Auto layout box; its state maps to setAutoLayout.
        autoLayoutBox = new JCheckBox(AUTO_LAYOUT);
        autoLayoutBox.setName(AUTO_LAYOUT);
        autoLayoutBox.setToolTipText(
                "When active, layout will be performed after each modification of the workflow");
        autoLayoutBox.addItemListener(
                new ItemListener() {
                    @Override
                    public void itemStateChanged(ItemEvent e) {
                        WorkflowEditorViewModeModel model =
                                (WorkflowEditorViewModeModel) getModel();
                        model.setAutoLayout(e.getStateChange() == ItemEvent.SELECTED);
                    }
                });
        panel.addComp(autoLayoutBox);

        // Edges box; its state maps to setEdgesInBackground.
        edgesInBackgroundBox = new JCheckBox(EDGES_IN_BACKGROUND);
        edgesInBackgroundBox.setName(EDGES_IN_BACKGROUND);
        edgesInBackgroundBox.setToolTipText(
                "Forces the connections in the editor to be shown in the background");
        edgesInBackgroundBox.addItemListener(
                new ItemListener() {
                    @Override
                    public void itemStateChanged(ItemEvent e) {
                        WorkflowEditorViewModeModel model =
                                (WorkflowEditorViewModeModel) getModel();
                        model.setEdgesInBackground(e.getStateChange() == ItemEvent.SELECTED);
                    }
                });
        panel.addComp(edgesInBackgroundBox);
    }

    @Override
    public JComponent getComponent() {
        // Null until init has built the panel.
        return panel;
    }

    /**
     * setSelected fires an ItemEvent only when a box's state actually changes, and that event
     * calls the matching model setter again with the same value. For collapse this sends one more
     * CollapseChangeEvent.
     */
    @Override
    public void updateUI(SidePanelModel model) {
        WorkflowEditorViewModeModel theModel = (WorkflowEditorViewModeModel) model;
        collapseModeBox.setSelected(theModel.isCollapse());
        minimalViewBox.setSelected(theModel.isHighlighted());
        rulersBox.setSelected(theModel.isRulersActive());
        autoLayoutBox.setSelected(theModel.isAutoLayout());
        edgesInBackgroundBox.setSelected(theModel.areEdgesInBackground());
    }
}
