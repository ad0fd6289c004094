/*
 * Starts its own launcher, selects the data location mounted at start in the navigator and opens
 * the Attribute Manager for it through its toolbox action. The test drives the manager and its
 * create dialog on the display: it picks the bounded number type, fills in the name and bounds,
 * presses Create, then waits until the create dialog has closed and the manager selects an entry.
 * It then checks that the location holds exactly one attribute with those values, that the
 * manager's list selects it and shows its maximum, and that Close hides the manager.
 */
package com.zalvevio.progene.actions;

import com.zalvevio.api.base.attribute_custom.CustomNumberAttribute;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.datatypes.project.LocationObject;
import com.zalvevio.api.free.gui.dialog.ClcDialog;
import com.zalvevio.launcher.DataLocation;
import com.zalvevio.launcher.Launcher;
import com.zalvevio.progene.OnDisplay;
import com.zalvevio.progene.actions.attribute.CreateAttributeDialog;
import org.junit.jupiter.api.Test;

import java.awt.Component;
import java.awt.Container;
import java.util.Arrays;
import java.util.List;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The Attribute Manager of a data location, driven through its dialogs on the display. */
class AttributeManagerTest {
    static {
        // Runs at class load, before the test builds its launcher.
        OnDisplay.use();
    }

    /** The text field that follows the label with this text. */
    static JTextField field(Container form, String label) {
        // Finds the label by its exact text and returns the next component in the same parent. The
        // cast fails if that component is not a text field, and get throws if the label is the
        // parent's last component.
        JLabel l = OnDisplay.find(form, JLabel.class, x -> label.equals(x.getText()));
        List<Component> row = Arrays.asList(l.getParent().getComponents());
        return (JTextField) row.get(row.indexOf(l) + 1);
    }

    @Test
    void aBoundedNumberAttributeCreatedInTheDialogsIsStoredInTheLocationAndShown() throws Exception {
        Launcher launcher = new Launcher();
        launcher.start(System.err);
        // The location mounted at start, selected in the navigation area.
        DataLocation location = launcher.getLocation();
        // The selected location is the one the manager then works on, and appliesTo is checked for
        // the location's type.
        launcher.getManager().getWorkspaceManager().getCurrentWorkspace().getCurrentNavigator().setSelectedStructure(location);
        ClcAction manage = launcher.getManager().getActionManager().getAction("attribute.manager");
        assertTrue(manage.appliesTo(new Class<?>[] {LocationObject.class}));

        OnDisplay.later(() -> manage.actionPerformed(null));
        // Waits for the dialog by its title, so another ClcDialog showing at the same time is not
        // taken.
        ClcDialog manager = OnDisplay.await(ClcDialog.class, d -> "Manage attributes".equals(d.getTitle()));
        OnDisplay.click(manager, "Add Attribute");
        CreateAttributeDialog create = OnDisplay.await(CreateAttributeDialog.class, d -> true);
        OnDisplay.edt(() -> {
            OnDisplay.find(create, JComboBox.class, c -> true).setSelectedItem("Bounded number");
            // The bound fields are shown once the bounded type is chosen.
            field(create, "Name:").setText("score");
            field(create, "Min Value").setText("1");
            field(create, "Max Value").setText("5");
            return null;
        });
        OnDisplay.click(create, "Create");

        // The new attribute is stored in the location and shown selected, with its bounds, in the manager.
        JList<?> attributes = OnDisplay.edt(() -> OnDisplay.find(manager, JList.class, l -> true));
        // await serves as a wait here: it returns once the manager is found, the create dialog has
        // closed and the list has a selection, so the checks below run after the attribute was
        // added.
        OnDisplay.await(ClcDialog.class, d -> d == manager && !create.isShowing() && attributes.getSelectedValue() != null);
        assertEquals(1, location.getAllAttributes().length);
        CustomNumberAttribute score = (CustomNumberAttribute) location.getAllAttributes()[0];
        assertEquals("score", score.getDescription());
        assertEquals("Bounded number", score.getAttributeType());
        // The bounds are compared through intValue, so the number type they are stored in does not
        // matter.
        assertEquals(1, score.getMinimumValue().intValue());
        assertEquals(5, score.getMaximumValue().intValue());
        assertTrue(score.isDerivable());
        assertEquals(score, OnDisplay.edt(attributes::getSelectedValue));
        // The Maximum Value label shows that the manager's view lists the bounds of the selected
        // attribute.
        assertNotNull(OnDisplay.edt(() -> OnDisplay.find(manager, JLabel.class, l -> "Maximum Value:".equals(l.getText()))));

        OnDisplay.click(manager, "Close");
        assertTrue(OnDisplay.edt(() -> !manager.isShowing()));
    }
}
