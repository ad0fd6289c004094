/*
 * Builds a wizard step where the user picks a toolbox action group and enters a help id, help set
 * and workbench icon; the fields are filled from stored user settings and written into the step
 * model on commit. getUI creates the layout lazily through init, and that must happen before
 * updateUI or commit, because both use fields that stay null until then. The combo box lists the
 * groups found by walking the tree below the toolbox top group and shows each one as its
 * slash-joined name path. When the user selects a group, the item listener passes it straight to
 * the model.
 */
package com.zalvevio.progene.workflow.editor;

import com.zalvevio.api.base.util.CreateList;
import com.zalvevio.api.base.util.IterableTools;
import com.zalvevio.api.base.util.Mapper;
import com.zalvevio.api.base.util.Null;
import com.zalvevio.api.free.actions.framework.ActionGroup;
import com.zalvevio.api.free.actions.framework.StaticActionGroupDefinitions;
import com.zalvevio.api.free.actions.publickeys.PublicActionGroupKeys;
import com.zalvevio.api.free.framework.usersettings.UserSettingsManager;
import com.zalvevio.api.free.gui.StandardLayout;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepLayout;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import com.zalvevio.progene.workflow.editor.WorkflowInstallerModel.WorkflowExportMetaCancerDataModel;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Stack;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;

class WorkflowInstallerMetaCancerDataView extends ClcWizardStepView {

	private JTextField helpIdField;
	private JTextField helpSetField;
	private JComboBox<ActionGroup> actionGroupBox;

	private JTextField workbenchIconField;

	private ClcWizardStepLayout component;

	WorkflowInstallerMetaCancerDataView(ClcWizardStepModel model) {
		super(model);
	}

	/**
	 * Help id and help set are copied even when empty, but the icon is set only when its text is
	 * non-empty, so a blank field keeps whatever icon the model already holds. The action group is
	 * not set here because the item listener has already done it. The method always returns true,
	 * so this step never blocks the wizard.
	 */
	public boolean commit() {
		WorkflowExportMetaCancerDataModel model = model();
		model.setHelpId(helpIdField.getText());
		model.setHelpSet(helpSetField.getText());
		String icon = workbenchIconField.getText();
		if (!Null.isEmpty(icon))
			model.setWorkbenchIcon(icon);
		model.storeSettings();
		return true;
	}


	public void updateUI() {
		UserSettingsManager userSettingsManager = getModel().getModel().getManager().getUserSettingsManager();
		// Setting keys are built through the model's formatKey. A missing or empty stored id falls
		// back to the public workflow action group key.
		String actionGroupId = (String)userSettingsManager.getObject(model().formatKey("workflow_toolbox_group"));
		if (Null.isEmpty(actionGroupId))
			actionGroupId = PublicActionGroupKeys.WORKFLOW_ACTIONGROUP_KEY;
		// Linear search by class key, stopping at the first match. If nothing matches, the combo
		// keeps its current selection. setSelectedIndex can fire the item listener, which lets the
		// model follow the stored choice.
		int size = actionGroupBox.getModel().getSize();
		for (int i = 0; i < size; i++)
			if (actionGroupBox.getModel().getElementAt(i).getClassKey().equals(actionGroupId)) {
				actionGroupBox.setSelectedIndex(i);
				break;
			}
		String helpId = (String)userSettingsManager.getObject(model().formatKey("workflow_help_id"));
		helpIdField.setText(Null.valueOf(helpId));
		String helpSet = (String)userSettingsManager.getObject(model().formatKey("workflow_help_set_name"));
		helpSetField.setText(Null.valueOf(helpSet));
		String icon = (String)userSettingsManager.getObject(model().formatKey("workflow_icon"));
		workbenchIconField.setText(Null.valueOf(icon));
	}
	
	/**
	 * Builds the component on first call only; later calls return the same instance.
	 */
	@Override
	public JComponent getUI() {
		if (this.component == null)
			this.init();
		return this.component;
	}

	private void init() {
        this.component = new ClcWizardStepLayout();
        initFields();
        arrangeFields();
    }

	private void arrangeFields() {
		StandardLayout layout = new StandardLayout();
		layout.addComps(new JLabel("Action group"), actionGroupBox, 2);
		layout.addComps(new JLabel("Help id"), helpIdField, 2);
		layout.addComps(new JLabel("Help set"), helpSetField, 2);
		layout.addComps(new JLabel("Workbench icon"), workbenchIconField, 2);
		component.addComponentGroup("Workflow data", layout);
	}

	private void initFields() {
		helpIdField = new JTextField();
		helpSetField = new JTextField();
		workbenchIconField = new JTextField();
		Collection<ActionGroup> all = getAllActionGroups();
		// The item list is fixed at construction, so action groups added later are not offered.
		actionGroupBox = new JComboBox<ActionGroup>(all.toArray(new ActionGroup[all.size()]));
		actionGroupBox.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				// Deselection events are ignored, so the model only ever receives the newly chosen
				// group.
				if (e.getStateChange() == ItemEvent.SELECTED)
					model().setActionGroup((ActionGroup)actionGroupBox.getSelectedItem());
			}
		});
		actionGroupBox.setRenderer(new DefaultListCellRenderer() {
			
			private static final long serialVersionUID = -6643182159613077002L;

			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				JLabel listCellRendererComponent = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				listCellRendererComponent.setText(actionGroupToName((ActionGroup)value));
				return listCellRendererComponent;
			}
			
			// Climbs the parent chain up to, but not including, the toolbox top group, adding each
			// group to the front so the path reads from the top down. For example, group C under B
			// under the top group gives "B/C", and a null value gives an empty path.
			private String actionGroupToName(ActionGroup group) {
				LinkedList<ActionGroup> ll = new LinkedList<ActionGroup>();
				ActionGroup current = group;
				while (current != null && current != StaticActionGroupDefinitions.TOOLBOX_TOP_GROUP) {
					ll.addFirst(current);
					current = current.getParentGroup();
				}
				return IterableTools.toString(ll, "/", new Mapper<ActionGroup, String>() {
					@Override
					public String getMappingOf(ActionGroup source) {
						return source.getName();
					}
				});
			}
		});
	}

	/**
	 * Walks the tree depth-first with an explicit stack, listing every descendant of the top group
	 * but not the top group itself. Because the stack pops the group pushed last, the listing
	 * order is not the children's declared order.
	 */
	private Collection<ActionGroup> getAllActionGroups() {
		Collection<ActionGroup> all = CreateList.of();
		Stack<ActionGroup> groups = new Stack<ActionGroup>();
		groups.addAll(StaticActionGroupDefinitions.TOOLBOX_TOP_GROUP.getChildGroups());
		while (!groups.isEmpty()) {
			ActionGroup pop = groups.pop();
			all.add(pop);
			groups.addAll(pop.getChildGroups());
		}
		return all;
	}

	/**
	 * Throws ClassCastException if this view was constructed with a different model type.
	 */
	private WorkflowExportMetaCancerDataModel model() {
		return (WorkflowExportMetaCancerDataModel) getModel();
	}
}
