/*
 * Draws one list row for a workflow element: a bold display name on top and that element's
 * configuration step components stacked below it in a single full-width column. The entry is keyed
 * by the element's unique id, which is the key that selectEntry looks up.
 */
package com.zalvevio.progene.workflow.editor.configurationEditor;

import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.gui.components.list.StyledList;
import com.zalvevio.api.clc.gui.components.list.StyledListEntry;
import com.zalvevio.plugins.workflow.AlgoWorkflowElement;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

final class WorkflowConfigurationEditorListEntry extends StyledListEntry {

	private static final long serialVersionUID = 1L;
	private final WorkflowElement element;
	private final List<JComponent> configurationSteps;


	WorkflowConfigurationEditorListEntry(final StyledList parentList,
			final WorkflowElement element, final List<JComponent> steps) {
		super(parentList, element.getUniqueId());
		this.element = element;
		this.configurationSteps = steps;
		init();
	}

	protected void init() {
		setLayout(new BorderLayout());
		
		JLabel elementName = new JLabel(buildDisplayName(element));
		elementName.setFont(elementName.getFont().deriveFont(Font.BOLD));
		elementName.setBorder(BorderFactory.createEmptyBorder(2, 10, 5, 0));
		add(elementName, BorderLayout.NORTH);

		JPanel configurationPanel = new JPanel();
		configurationPanel.setLayout(new GridBagLayout());

		GridBagConstraints constraints = new GridBagConstraints(0, 0, 1, 1,
				1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 2, 0, 2), 0, 0);
		// Each step goes into the next grid row with its border removed, so the stacked panels
		// show no separate frames.
		for (JComponent each : configurationSteps) {
			// Remove border from all panels.
			each.setBorder(null);
			configurationPanel.add(each, constraints);
			constraints.gridy++;
		}
		add(configurationPanel, BorderLayout.CENTER);

	}

	/**
	 * Shows the algorithm name beside a renamed element. For name "Trim" and algorithm name "Trim
	 * Reads" the result is "<html>Trim <font color='gray'>(Original name: Trim
	 * Reads)</font></html>". When the algorithm name is null or empty, or equals the name after
	 * trimming, the plain name is returned.
	 */
	static String buildDisplayName(WorkflowElement element) {
		String name = element.getName();
		if (element instanceof AlgoWorkflowElement) {
			String algoName = ((AlgoWorkflowElement) element).getAlgoName();
			if (algoName != null && algoName.length() > 0) {
				if (!algoName.trim().equals(name.trim())) {
					name = "<html>" + name
							+ " <font color='gray'>(Original name: " + algoName
							+ ")</font></html>";
				}
			}
		}
		return name;
	}

	WorkflowElement getElement() {
		return element;
	}

}
