// Stand-in for the absent workbench host.
package com.zalvevio.plugins.persistencemodelnavigator;

import com.zalvevio.api.base.persistence.model.PersistenceModel;
import com.zalvevio.api.base.persistence.model.PersistenceModelManager;
import com.zalvevio.api.base.persistence.model.PersistenceStructure;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.project.LocationObject;
import com.zalvevio.api.free.framework.navigation.PersistenceNavigator;

import java.awt.Component;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.SwingUtilities;

/**
 * The navigation area over the stored data (not rebuilt: a list of the mounted locations). Its
 * selection is a location, which the actions on a location act on.
 */
public abstract class PersistenceModelNavigator extends PersistenceNavigator {
    private final DefaultListModel<PersistenceModel> locations = new DefaultListModel<>();
    private JList<PersistenceModel> component;

    /** Whether the navigator shows the stored data (persistence) rather than a view of its own. */
    protected boolean usesPersistence() {
        return true;
    }

    @Override
    public double getVersion() {
        return 1.0;
    }

    @Override
    public String getClassKey() {
        return getClass().getName();
    }

    @Override
    public String getName() {
        return "Navigation Area";
    }

    @Override
    public JComponent getComponent() {
        if (component == null) {
            component = new JList<>(locations);
            component.setCellRenderer(new DefaultListCellRenderer() {
                private static final long serialVersionUID = 1L;

                @Override
                public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focused) {
                    return super.getListCellRendererComponent(list, ((PersistenceModel) value).getName(), index, selected, focused);
                }
            });
            showLocations();
            PersistenceModelManager.getInstance().addListener(() -> SwingUtilities.invokeLater(this::showLocations));
            component.addListSelectionListener(e -> super.setSelectedStructure(component.getSelectedValue()));
        }
        return component;
    }

    private void showLocations() {
        locations.clear();
        PersistenceModelManager.getInstance().getPersistenceModels().forEach(locations::addElement);
    }

    /** Selects the location (in the list, when shown). */
    @Override
    public void setSelectedStructure(Object structure) {
        super.setSelectedStructure(structure);
        if (component != null && structure instanceof PersistenceModel) {
            component.setSelectedValue(structure, true);
        }
    }

    @Override
    public PersistenceStructure[] getCurrentPersistenceStructures() {
        return getSelectedStructure() instanceof PersistenceStructure
                ? new PersistenceStructure[] {(PersistenceStructure) getSelectedStructure()} : new PersistenceStructure[0];
    }

    /** The selected location as its top folder, or the selected element. */
    @Override
    public ClcObject[] getCurrentObjects() {
        Object selected = getSelectedStructure();
        if (selected instanceof PersistenceModel) {
            PersistenceModel model = (PersistenceModel) selected;
            LocationObject folder = new LocationObject(model.getName(), model);
            folder.setPersistenceModel(model);
            return new ClcObject[] {folder};
        }
        return selected instanceof PersistenceStructure && ((PersistenceStructure) selected).getObject() != null
                ? new ClcObject[] {((PersistenceStructure) selected).getObject()} : new ClcObject[0];
    }
}
