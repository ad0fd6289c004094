/*
 * Compact, read-only display of an object parameter's current data and workflow role: a type icon,
 * a text summary and a clickable setup icon. The state lives in two fields, the selected objects
 * and the role. The setters replace these fields and refresh the display without notifying anyone.
 * Clicking the setup icon opens a WorkflowObjectParameterDialog seeded with the current state.
 * Only when the user confirms and the objects or role actually differ does the selector adopt the
 * new values, refresh and notify its listeners.
 */
package com.zalvevio.progene.workflow.manager.configure;

import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;
import com.zalvevio.api.base.algorithm.parameter.keys.ClcObjectKey;
import com.zalvevio.api.base.util.Null;
import com.zalvevio.api.free.actions.framework.DefaultClcAction;
import com.zalvevio.api.free.actions.framework.toolbar.ActionIconLabel;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;
import com.zalvevio.api.free.gui.dialog.ClcDialog;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.ClcIconSize;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.workflow.execution.refdata.WorkflowReferenceUrlUtils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

class WorkflowObjectParameterSelector extends JPanel {


    private static final long serialVersionUID = 1L;
    /**
     * Null, so when nothing is selected the type label shows no icon.
     */
    private static final Icon ICON_NO_SELECTION = null;

    private final ClcObjectKey key;
    private final WorkbenchManager manager;
    private final MultiSelectRestrictor restrictor;

    /**
     * Holds the user's current choice; null and an empty array both mean nothing is selected.
     */
    private final JLabel typeIconLabel = new JLabel(ICON_NO_SELECTION);
    private final JTextField selectionField = new JTextField();
    private final SetupAction setupAction = new SetupAction();
    private final ActionIconLabel setupLabel = new ActionIconLabel(setupAction, ClcIconSize.size16);

    private final Collection<Listener> listeners = new ArrayList<>();

    private ClcObject[] currentObjects;
    private String role;


    public WorkflowObjectParameterSelector(ClcObjectKey key, WorkbenchManager manager, MultiSelectRestrictor restrictor) {
        this.key = key;
        this.manager = manager;
        this.restrictor = restrictor;
        init();
    }


    private void init() {
        selectionField.setColumns(32);
        selectionField.setEditable(false);

        setupAction.init(manager);
        // Pinning the minimum size to the preferred size stops GridBagLayout from shrinking the
        // setup icon to nothing when space is tight.
        setupLabel.setMinimumSize(setupLabel.getPreferredSize());
        setLayout(new GridBagLayout());

        final GridBagConstraints constraints = new GridBagConstraints();
        // Layout order is icon, text field and setup icon, and only the text field takes extra
        // horizontal space.
        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridx = 0;
        constraints.gridy = 0;

        add(typeIconLabel, constraints);
        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        add(selectionField, constraints);
        constraints.gridx++;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        add(setupLabel, constraints);

        // The icon and text share the action's name as a tooltip to hint that editing happens
        // through the setup icon.
        final String toolTipText = setupAction.getName();
        typeIconLabel.setToolTipText(toolTipText);
        selectionField.setToolTipText(toolTipText);
    }

    public ClcObject[] getSelectedObjects() {
        // Returns the stored array itself, not a copy.
        return currentObjects;
    }

    public void setSelectedObjects(ClcObject[] objects) {
        currentObjects = objects;
        updateFields();
    }

    public void setRole(String role) {
        this.role = role;
        updateFields();
    }

    public String getRole() {
        return role;
    }

    public List<ClcUrlBean> getSelectedUrlsTryResolveToReferences() {
        // A null or empty selection gives an immutable empty list.
        if (currentObjects == null || currentObjects.length == 0) {
            return Collections.emptyList();
        }

        // Returns one bean per selected object, in selection order, with each object resolved to a
        // reference URL where possible.
        final List<ClcUrlBean> result = new ArrayList<>(currentObjects.length);
        for (ClcObject o: currentObjects) {
            final ClcUrlBean urlBean = WorkflowReferenceUrlUtils.tryResolveToReferenceUrl(o);
            result.add(urlBean);
        }
        return result;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }


    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        typeIconLabel.setEnabled(enabled);
        selectionField.setEnabled(enabled);
        // Disabling the action also stops the dialog from being opened while the selector is
        // disabled.
        setupAction.setEnabled(enabled);
    }


    /**
     * Builds the summary text: a non-null role becomes "<role R>", then a space and either the
     * names or a count. For example, role "ref" with objects A and B gives "<role ref> A, B", and
     * five objects give "<role ref> Selected 5 elements". Without a role the text starts with the
     * space, as in " A, B".
     */
    private void updateFields() {
        final StringBuilder sb = new StringBuilder();
        if (role != null) {
            sb.append("<role ").append(role).append(">");
        }
        if (!Null.isEmpty(currentObjects)) {
            sb.append(" ");
            // The icon is taken from the first selected object only.
            typeIconLabel.setIcon(currentObjects[0].getIcon());
            typeIconLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 2));
            // More than three objects are summarised by count to keep the field short, and up to
            // three are listed by name.
            if (currentObjects.length > 3) {
                sb.append("Selected ").append(currentObjects.length).append(" elements");
            } else {
                for (int i = 0; i < currentObjects.length; i++) {
                    if (i > 0) {
                        sb.append(", ");
                    }
                    final ClcObject obj = currentObjects[i];
                    sb.append(obj.getName());
                }
            }
        } else {
            // Clears both the icon and its spacing border so the text field sits flush when
            // nothing is selected.
            typeIconLabel.setIcon(ICON_NO_SELECTION);
            typeIconLabel.setBorder(BorderFactory.createEmptyBorder());
        }
        selectionField.setText(sb.toString());
    }

    private void notifyListeners() {
        // Runs in registration order, and only when the dialog changes the state, not when the
        // setters are called.
        for (Listener listener: listeners) {
            listener.onSelectionChanged();
        }
    }

    private class SetupAction extends DefaultClcAction {
        private static final long serialVersionUID = 1L;

        @Override
        public String getClassKey() {
            return "WorkflowObjectParameterSelectorSetup";
        }

        @Override
        public String getName() {
            return "Configure default data and/or workflow role";
        }

        public ClcIcon createIcon() {
            return new DefaultClcIcon("actions/reference_config");
        }

        protected void execute(ActionEvent e) throws Exception {
            // Any component inside this panel resolves to the same window, which becomes the owner
            // of the dialog.
            final JComponent anyComponent = selectionField;
            final Window owner = SwingUtilities.getWindowAncestor(anyComponent);
            final WorkflowObjectParameterDialog dialog = new WorkflowObjectParameterDialog(owner, key, manager, restrictor);
            dialog.setSelectedObjects(currentObjects);
            dialog.setSelectedRole(role);
            // Blocks here until the dialog closes, because the dialog is modal.
            dialog.open();
            if (ClcDialog.USER_CONFIRMED == dialog.getLastUserResponse()) {
                final ClcObject[] newCurrentObjects = dialog.getSelectedObjects();
                final String newRole = dialog.getSelectedRole();
                // Arrays.equals compares the arrays element by element, so confirming the dialog
                // with identical data and role sends no notification.
                if (!Arrays.equals(newCurrentObjects, currentObjects) || !Objects.equals(newRole, role)) {
                    currentObjects = newCurrentObjects;
                    role = newRole;
                    // Fields are updated and the display refreshed before listeners run, so
                    // listeners that read getSelectedObjects or getRole see the new values.
                    updateFields();
                    notifyListeners();
                }
            }
        }
    }

    public interface Listener {
        void onSelectionChanged();
    }
}
