// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.components;

import com.zalvevio.api.base.persistence.model.PersistenceStructure;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.framework.navigation.NavigatorUsageContext;
import com.zalvevio.api.free.gui.dialog.ClcDialog;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * A field showing the selected objects with a browse button that opens an ObjectSelectorDialog.
 * Subclasses give the restrictor and receive the user's selections.
 */
public abstract class PersistenceMultiStructureBrowser extends JPanel {
    private static final long serialVersionUID = 1L;

    protected final WorkbenchManager manager;
    private final JTextField field = new JTextField(20);
    private final JButton browseButton = new JButton("...");
    private final List<ChangeListener> changeListeners = new ArrayList<>();
    private final MultiSelectPanel.RoleSelector roleSelector;
    private ClcObject[] selectedObjects = new ClcObject[0];
    private String role;

    protected PersistenceMultiStructureBrowser(WorkbenchManager manager) {
        super(new BorderLayout(2, 0));
        this.manager = manager;
        field.setEditable(false);
        add(field, BorderLayout.CENTER);
        add(browseButton, BorderLayout.EAST);
        browseButton.addActionListener(e -> browse());
        roleSelector = createRoleSelector(() -> fireChanged());
        if (roleSelector != null) {
            add(roleSelector.getWidget(), BorderLayout.SOUTH);
        }
    }

    protected abstract MultiSelectRestrictor getMultiSelector();

    /** Called with the user's new selection. */
    public abstract void objectsSelected(PersistenceStructure[] structures);

    /** The role selector shown under the field; none by default. */
    protected MultiSelectPanel.RoleSelector createRoleSelector(MultiSelectPanel.RoleSelectorListener listener) {
        return null;
    }

    protected NavigatorUsageContext getNavigatorUsageContext() {
        return null;
    }

    private void browse() {
        Window window = SwingUtilities.getWindowAncestor(this);
        ObjectSelectorDialog dialog = new ObjectSelectorDialog(window instanceof Frame ? (Frame) window : null, "OK",
                "Cancel", manager, getMultiSelector());
        dialog.setSelectedObjects(selectedObjects);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        if (dialog.getLastUserResponse() == ClcDialog.USER_CONFIRMED) {
            setSelection(dialog.getSelectedObjects());
            objectsSelected(getSelectedObjects());
        }
    }

    private void setSelection(ClcObject[] objects) {
        selectedObjects = objects == null ? new ClcObject[0]
                : Arrays.stream(objects).filter(o -> o != null).toArray(ClcObject[]::new);
        field.setText(Arrays.stream(selectedObjects).map(ClcObject::getName).collect(Collectors.joining(", ")));
        fireChanged();
    }

    public ClcObject[] getSelectedObjects() {
        return selectedObjects.clone();
    }

    public List<ClcObject> getSelectedObjectsAsList() {
        return new ArrayList<>(Arrays.asList(selectedObjects));
    }

    /** Sets the selection (null entries are dropped) and tells the change listeners. */
    public void setSelectedObjects(ClcObject[] objects) {
        setSelection(objects);
    }

    public void addChangeListener(ChangeListener listener) {
        changeListeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        changeListeners.remove(listener);
    }

    private void fireChanged() {
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener l : new ArrayList<>(changeListeners)) {
            l.stateChanged(event);
        }
    }

    public String getRole() {
        return roleSelector != null ? roleSelector.getSelectedRole() : role;
    }

    public void setRole(String role) {
        this.role = role;
        if (roleSelector != null) {
            roleSelector.setSelectedRole(role);
        }
    }

    /** Roles the selected objects have in reference data; the stand-in has no reference data. */
    public Set<String> getRolesBasedOnSelection() {
        return Collections.emptySet();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        field.setEnabled(enabled);
        browseButton.setEnabled(enabled);
    }

    @Override
    public void setToolTipText(String text) {
        super.setToolTipText(text);
        field.setToolTipText(text);
    }
}
