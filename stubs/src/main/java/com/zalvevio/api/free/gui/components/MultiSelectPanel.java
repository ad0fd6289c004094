// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.components;

import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.framework.navigation.Navigator;
import com.zalvevio.api.free.framework.workspace.Workspace;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Picks input objects: the objects the workbench holds (opened in the workspace or shown by the current
 * navigator) on the left, the selection on the right. The restrictor decides what may be added.
 */
public class MultiSelectPanel extends JPanel {
    private static final long serialVersionUID = 1L;

    /** Lets the user give the selection a workflow role. */
    public interface RoleSelector {
        String getSelectedRole();

        void setSelectedRole(String role);

        JComponent getWidget();

        boolean isValidSelection();

        void setWidth(int width);

        void disableRoles(Collection<String> roles);

        void addRoleSelectorListener(RoleSelectorListener listener);

        void setToolTipText(String toolTip);
    }

    /** Told when the role of a RoleSelector changes. */
    public interface RoleSelectorListener {
        void onRoleChanged();
    }

    protected final WorkbenchManager manager;
    private final MultiSelectSettings settings;
    private final DefaultListModel<ClcObject> available = new DefaultListModel<>();
    private final DefaultListModel<ClcObject> selected = new DefaultListModel<>();
    private final JList<ClcObject> availableList = new JList<>(available);
    private final JList<ClcObject> selectedList = new JList<>(selected);
    private final JLabel warningLabel = new JLabel(" ");
    private final List<ChangeListener> changeListeners = new ArrayList<>();

    public MultiSelectPanel(WorkbenchManager manager, MultiSelectSettings settings) {
        super(new BorderLayout(4, 4));
        this.manager = manager;
        this.settings = settings;
        DefaultListCellRenderer renderer = new DefaultListCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
                    boolean cellHasFocus) {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value instanceof ClcObject) {
                    setText(((ClcObject) value).getName());
                }
                return this;
            }
        };
        availableList.setCellRenderer(renderer);
        selectedList.setCellRenderer(renderer);
        JButton add = new JButton("\u2192");
        add.addActionListener(e -> addObjects(availableList.getSelectedValuesList()));
        JButton remove = new JButton("\u2190");
        remove.addActionListener(e -> {
            for (ClcObject o : selectedList.getSelectedValuesList()) {
                selected.removeElement(o);
            }
            selectionChanged();
        });
        JPanel buttons = new JPanel(new GridLayout(2, 1, 2, 2));
        buttons.add(add);
        buttons.add(remove);
        JPanel lists = new JPanel(new BorderLayout(4, 4));
        JScrollPane left = new JScrollPane(availableList);
        left.setBorder(BorderFactory.createTitledBorder("Available"));
        JScrollPane right = new JScrollPane(selectedList);
        right.setBorder(BorderFactory.createTitledBorder("Selected"));
        lists.add(left, BorderLayout.WEST);
        JPanel middle = new JPanel();
        middle.add(buttons);
        lists.add(middle, BorderLayout.CENTER);
        lists.add(right, BorderLayout.EAST);
        if (settings.getDescription() != null && !settings.getDescription().isEmpty()) {
            add(new JLabel(settings.getDescription()), BorderLayout.NORTH);
        }
        add(lists, BorderLayout.CENTER);
        warningLabel.setForeground(new Color(0xa0, 0x40, 0x00));
        add(warningLabel, BorderLayout.SOUTH);
        updateRestrictor();
    }

    /** The objects the workbench holds: those opened in the current workspace and those its navigator shows. */
    public static List<ClcObject> getAvailableObjects(WorkbenchManager manager) {
        Set<ClcObject> objects = new LinkedHashSet<>();
        Workspace workspace = manager == null ? null : manager.getWorkspaceManager().getCurrentWorkspace();
        if (workspace != null) {
            objects.addAll(workspace.getOpenedObjects());
            Navigator navigator = workspace.getCurrentNavigator();
            if (navigator != null && navigator.getCurrentObjects() != null) {
                for (ClcObject o : navigator.getCurrentObjects()) {
                    if (o != null) {
                        objects.add(o);
                    }
                }
            }
        }
        return new ArrayList<>(objects);
    }

    public MultiSelectSettings getSettings() {
        return settings;
    }

    public MultiSelectRestrictor getRestrictor() {
        return settings.getRestrictor();
    }

    /** Refills the list of available objects with those the restrictor shows. */
    public void updateRestrictor() {
        available.clear();
        MultiSelectRestrictor restrictor = getRestrictor();
        for (ClcObject o : getAvailableObjects(manager)) {
            if (restrictor == null || restrictor.persistenceStructureSelected(o)) {
                available.addElement(o);
            }
        }
    }

    private void addObjects(List<ClcObject> candidates) {
        MultiSelectRestrictor restrictor = getRestrictor();
        for (ClcObject candidate : candidates) {
            if (selected.contains(candidate)) {
                continue;
            }
            if (restrictor == null || restrictor.canAddObject(getSelectedObjects(), candidate)) {
                selected.addElement(candidate);
            } else if (restrictor instanceof MultiSelectClassRestrictor
                    && !((MultiSelectClassRestrictor) restrictor).getLastRefusals().isEmpty()) {
                showWarning(((MultiSelectClassRestrictor) restrictor).getLastRefusals().get(0));
            } else {
                showWarning("Cannot add " + candidate.getName());
            }
        }
        selectionChanged();
    }

    public ClcObject[] getSelectedObjects() {
        ClcObject[] objects = new ClcObject[selected.size()];
        selected.copyInto(objects);
        return objects;
    }

    public void setSelectedObjects(ClcObject[] objects) {
        selected.clear();
        if (objects != null) {
            for (ClcObject o : objects) {
                if (o != null) {
                    selected.addElement(o);
                }
            }
        }
        selectionChanged();
    }

    /** Selects the objects with the given ids: available ones, else stored ones (unknown ids are skipped). */
    public void setSelectedObjects(String[] ids) {
        List<ClcObject> found = new ArrayList<>();
        List<ClcObject> available = getAvailableObjects(manager);
        for (String id : ids) {
            if (id == null) {
                continue;
            }
            ClcObject match = null;
            for (ClcObject o : available) {
                if (id.equals(o.getId())) {
                    match = o;
                    break;
                }
            }
            if (match == null) {
                match = fetchStored(id);
            }
            if (match != null) {
                found.add(match);
            }
        }
        setSelectedObjects(found.toArray(new ClcObject[0]));
    }

    /** The object of the stored element with the id, in any data location; null when there is none. */
    private static ClcObject fetchStored(String id) {
        try {
            com.zalvevio.api.base.persistence.model.PersistenceStructure s =
                    com.zalvevio.api.base.persistence.model.PersistenceModelManager.getInstance().fetch(id);
            return s == null ? null : s.getObject();
        } catch (com.zalvevio.api.base.persistence.PersistenceException e) {
            return null;
        }
    }

    public boolean verifySelection() {
        MultiSelectRestrictor restrictor = getRestrictor();
        ClcObject[] objects = getSelectedObjects();
        return restrictor == null ? objects.length > 0 : restrictor.verifySelection(objects);
    }

    public void showWarning(String warning) {
        warningLabel.setText(warning == null || warning.isEmpty() ? " " : warning);
    }

    public void addChangeListener(ChangeListener listener) {
        changeListeners.add(listener);
    }

    /** Called whenever the selection changes; tells the change listeners. */
    protected void selectionChanged() {
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener l : new ArrayList<>(changeListeners)) {
            l.stateChanged(event);
        }
    }

    protected boolean canBeInIteratedMode() {
        return false;
    }

    protected boolean isInIteratedMode() {
        return false;
    }

    /** Starts following the workbench (navigator changes); the stand-in refreshes the available objects. */
    public void register() {
        updateRestrictor();
    }

    public void deRegister() {
    }

    public void setNavigatorUserStateFromCurrentWorkspace() {
    }

    public void storeNavigatorStates() {
    }

    public void cleanup() {
        changeListeners.clear();
    }
}
