/*
 * Builds a search side panel with a text field, a Find button and a status label. Both widgets
 * share one listener, which searches the workflow's elements by case-insensitive name substring
 * and selects the matches in the graph editor one at a time. The listener keeps its state between
 * calls in currentSearchTerm, matchedElements and currentIndex. A new term rebuilds the match list
 * and selects the first match. Repeating the same term steps to the next match and wraps to the
 * first after the last.
 */
package com.zalvevio.progene.workflow.editor.sidepanel;

import com.zalvevio.api.base.util.CreateList;
import com.zalvevio.api.base.util.StringTools;
import com.zalvevio.api.clc.gui.binding.ButtonWidget;
import com.zalvevio.api.clc.gui.binding.TextFieldWidget;
import com.zalvevio.api.clc.gui.binding.WidgetId;
import com.zalvevio.api.free.editors.framework.sidepanel.SidePanelModel;
import com.zalvevio.api.free.editors.framework.sidepanel.SidePanelView;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;
import com.zalvevio.progene.workflow.editor.graph.WorkflowGraphEditor;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class WorkflowEditorSearchView extends SidePanelView {

    private static final long serialVersionUID = 5146626393016010037L;

    private JComponent layout;

    private TextFieldWidget searchTextFieldWidget;

    private final WorkflowGraphEditor workflowGraphEditor;

    private final EditableWorkflow workflow;

    /**
     * Last term that was searched. Each action compares the field text with it to choose between a
     * fresh search and stepping to the next match.
     */
    private String currentSearchTerm = "";

    /**
     * Matches in the order that workflow.getAllElements() yields them; each fresh search replaces
     * the list with a new one.
     */
    private List<EditableWorkflowElement> matchedElements;

    /**
     * Index of the match to select on the next action. It is post-incremented after each
     * selection, so it can reach matchedElements.size(), which the wrap check resets.
     */
    private int currentIndex = 0;

    private JLabel searchStatusLabel;

    public WorkflowEditorSearchView(final SidePanelModel model, final EditableWorkflow workflow,
                                    final WorkflowGraphEditor workflowGraphEditor) {
        super(model);
        this.workflow = workflow;
        this.workflowGraphEditor = workflowGraphEditor;
        // Starts empty so that stepping before any search has nothing to select.
        this.matchedElements = CreateList.of();
    }

    @Override
    protected void init(final SidePanelModel model) {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(Box.createVerticalStrut(3));

        WidgetId searchTextFieldWidgetId = com.zalvevio.api.clc.gui.binding.WidgetId.of("SearchText", "SearchText");
        ActionListener searchActionListener = new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                final String value = (String) searchTextFieldWidget.getTextProperty().getValue();

                // If search term has changed since previous search
                if (!currentSearchTerm.equals(value)) {
                    currentSearchTerm = value;
                    matchedElements = CreateList.of();
                    // Search through elements
                    for (EditableWorkflowElement workflowElement : workflow.getAllElements()) {
                        // Both sides are lower-cased, so the term "Map" matches the names "Read
                        // Mapper" and "remap".
                        if (workflowElement.getName().toLowerCase().contains(value.toLowerCase())) {
                            matchedElements.add(workflowElement);
                        }
                    }
                    currentIndex = 0;
                }
                // If search term has not changed since previous search so go to next match
                // unless we have reached the last match in which case re-start at first match
                else if (currentIndex > matchedElements.size() - 1) {
                    currentIndex = 0;
                }

                // The label shows the total number of matches, not the position of the selected
                // one.
                searchStatusLabel.setText(StringTools.getCountString(matchedElements.size(), "element"));

                if (!matchedElements.isEmpty()) {
                    // Selects the current match, then advances the index for the next press.
                    workflowGraphEditor.setSelection(matchedElements.get(currentIndex++));
                }
            }
        };
        // The field gets the same listener as the Find button, so either widget runs the search or
        // steps to the next match.
        searchTextFieldWidget = TextFieldWidget.create(searchTextFieldWidgetId, true, searchActionListener, 8);

        WidgetId searchButtonWidgetId = com.zalvevio.api.clc.gui.binding.WidgetId.of("Find", "Find", "Find next");
        ButtonWidget searchButtonWidget = ButtonWidget.create(searchButtonWidgetId, searchActionListener);

        JPanel searchWidgetsPanel = new JPanel();
        searchWidgetsPanel.setLayout(new BoxLayout(searchWidgetsPanel, BoxLayout.LINE_AXIS));
        searchWidgetsPanel.add(Box.createHorizontalStrut(3));
        searchWidgetsPanel.add(searchTextFieldWidget.getComponent());
        searchWidgetsPanel.add(Box.createHorizontalStrut(3));
        searchWidgetsPanel.add(searchButtonWidget.getComponent());
        searchWidgetsPanel.add(Box.createHorizontalStrut(3));

        panel.add(searchWidgetsPanel);
        panel.add(Box.createVerticalStrut(3));

        // A single space gives the label text height in the layout before the first search sets a
        // real status.
        searchStatusLabel = new JLabel(" ");
        JPanel searchStatusPanel = new JPanel(new GridBagLayout());
        // Anchors the label east, fills horizontally with weight 1.0 and uses 3-pixel left and
        // right insets.
        searchStatusPanel.add(searchStatusLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 3, 0, 3), 0, 0));
        panel.add(searchStatusPanel);

        // getComponent returns this panel, so it is null until init has run.
        layout = panel;
    }

    @Override
    public JComponent getComponent() {
        return layout;
    }

    /**
     * Nothing in the model drives this view; it changes only through its own listener.
     */
    @Override
    public void updateUI(SidePanelModel model) {
    }

}
