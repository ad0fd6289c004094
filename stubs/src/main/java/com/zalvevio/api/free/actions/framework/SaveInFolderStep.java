// Stand-in for the absent workbench host.
package com.zalvevio.api.free.actions.framework;

import com.zalvevio.api.base.persistence.model.PersistenceContainer;
import com.zalvevio.api.base.persistence.model.PersistenceStructure;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.framework.navigation.Navigator;
import com.zalvevio.api.free.framework.workspace.Workspace;
import com.zalvevio.api.free.gui.components.MultiSelectPanel;
import com.zalvevio.api.free.gui.components.TypeRestrictor;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import java.awt.Component;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The wizard step where the user picks the folder (or element) new objects are saved in. It starts
 * with the current navigator's selection; the list offers the folders of the objects the workbench holds.
 */
public class SaveInFolderStep extends ClcWizardStepModel {
    private TypeRestrictor typeRestrictor = new TypeRestrictor();
    private PersistenceStructure[] selected = new PersistenceStructure[0];

    public SaveInFolderStep() {
        setDescription("Save location for new elements");
        Navigator navigator = currentNavigator();
        if (navigator != null && navigator.getCurrentPersistenceStructures() != null) {
            selected = navigator.getCurrentPersistenceStructures().clone();
        }
    }

    private static Navigator currentNavigator() {
        WorkbenchManager manager = WorkbenchManager.getSharedInstance();
        Workspace workspace = manager == null ? null : manager.getWorkspaceManager().getCurrentWorkspace();
        return workspace == null ? null : workspace.getCurrentNavigator();
    }

    public void setTypeRestrictor(TypeRestrictor typeRestrictor) {
        this.typeRestrictor = typeRestrictor == null ? new TypeRestrictor() : typeRestrictor;
    }

    public TypeRestrictor getTypeRestrictor() {
        return typeRestrictor;
    }

    /** The chosen location(s). */
    public PersistenceStructure[] getCurrentPersistenceStructures() {
        return selected.clone();
    }

    /** The chosen locations that are data objects (a folder object stands for its folder). */
    public ClcObject[] getSelectedObjects() {
        List<ClcObject> objects = new ArrayList<>();
        for (PersistenceStructure s : selected) {
            if (s instanceof ClcObject) {
                objects.add((ClcObject) s);
            } else if (s != null && s.getObject() != null) {
                objects.add(s.getObject());
            }
        }
        return objects.toArray(new ClcObject[0]);
    }

    public void setSelectedStructures(PersistenceStructure[] structures) {
        this.selected = structures == null ? new PersistenceStructure[0] : structures.clone();
        fireModelChanged();
    }

    @Override
    public String getUniqueStepID() {
        return "save_in_folder";
    }

    @Override
    public boolean isCommitable() {
        return selected.length > 0;
    }

    /** The locations offered: the navigator's selection and the folders of the objects the workbench holds. */
    private List<PersistenceStructure> candidates() {
        Set<PersistenceStructure> result = new LinkedHashSet<>();
        for (PersistenceStructure s : selected) {
            result.add(s);
        }
        for (ClcObject o : MultiSelectPanel.getAvailableObjects(WorkbenchManager.getSharedInstance())) {
            PersistenceContainer parent = o.getParent();
            if (parent != null && typeRestrictor.showContainer(parent)) {
                result.add(parent);
            }
        }
        return new ArrayList<>(result);
    }

    @Override
    public ClcWizardStepView getView() {
        return new ClcWizardStepView(this) {
            @Override
            public JComponent getUI() {
                DefaultListModel<PersistenceStructure> model = new DefaultListModel<>();
                candidates().forEach(model::addElement);
                JList<PersistenceStructure> list = new JList<>(model);
                list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                list.setCellRenderer(new DefaultListCellRenderer() {
                    private static final long serialVersionUID = 1L;

                    @Override
                    public Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean isSelected,
                            boolean cellHasFocus) {
                        super.getListCellRendererComponent(l, value, index, isSelected, cellHasFocus);
                        if (value instanceof PersistenceStructure) {
                            setText(((PersistenceStructure) value).getName());
                        }
                        return this;
                    }
                });
                if (selected.length > 0) {
                    list.setSelectedValue(selected[0], true);
                }
                list.addListSelectionListener(e -> {
                    if (!e.getValueIsAdjusting()) {
                        setSelectedStructures(list.getSelectedValuesList().toArray(new PersistenceStructure[0]));
                    }
                });
                return new JScrollPane(list);
            }
        };
    }
}
