/*
 * Shows a modal dialog, opened from the file location actions, that lists the custom attributes of
 * the persistence model behind the first current object. An administrator can add, remove and
 * reorder attributes there, and can edit the valid values of enumeration attributes. execute
 * checks permission, creates mainView and calls updateAttributeView. That call has
 * initAttributeView build the list panel once per dialog, then refills the list model in sorted
 * order and redraws the info panel through updateAttributeDefinition. Every edit writes through
 * the persistence model and then rebuilds the view the same way, so the Swing fields always
 * describe the latest opened dialog.
 */
package com.zalvevio.progene.actions.attribute;

import com.zalvevio.api.base.attribute_custom.CustomAttribute;
import com.zalvevio.api.base.attribute_custom.CustomEnumAttribute;
import com.zalvevio.api.base.attribute_custom.CustomNumberAttribute;
import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.base.persistence.accesscontrol.Authenticator;
import com.zalvevio.api.base.persistence.model.PersistenceModel;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.actions.framework.DefaultClcAction;
import com.zalvevio.api.free.actions.framework.StaticActionGroupDefinitions;
import com.zalvevio.api.free.datatypes.project.LocationObject;
import com.zalvevio.api.free.framework.currentobject.CurrentObjectsContainer;
import com.zalvevio.api.free.framework.navigation.PersistenceNavigator;
import com.zalvevio.api.free.gui.CLCStyles;
import com.zalvevio.api.free.gui.StandardLayout;
import com.zalvevio.api.free.gui.components.ObjectMoveable;
import com.zalvevio.api.free.gui.components.ObjectMoveableComponent;
import com.zalvevio.api.free.gui.dialog.ClcDialog;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.ClcIconSize;
import com.zalvevio.api.free.gui.icon.ClcIconType;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.slf4j.Logger;

/**
 * init registers the action in the file location group and disables it; appliesTo decides when it
 * applies. The Swing fields below are replaced each time execute opens a new dialog.
 */
public class AttributeAction extends ClcAction {

    public static final String PLUGIN_GROUP = "progene";

    private static final Logger LOGGER = ClcLogger.getLogger(ClcLogger.UserInterface, "AttributeAction");
    private static final long serialVersionUID = 1998042665434756352L;
    /**
     * Null means the attribute list panel must be built again. execute clears it so each dialog
     * gets new components bound to its own persistence model.
     */
    private JComponent attributeView = null;
    /**
     * BorderLayout container holding the attribute list panel on the west and the info panel in
     * the centre.
     */
    private JComponent mainView = null;
    private JList<CustomAttribute> attributeList;
    private JComponent attributeDefinition;
    private AttributeMoveablePanel attributeComp;
    /**
     * Emptied and refilled on every updateAttributeView call, so it never holds stale attributes
     * after an edit.
     */
    private DefaultListModel<CustomAttribute> attributeListModel;
    private ClcDialog attDialog;
    /**
     * Read from the look and feel once, when the class loads, and used by ListRenderer for the
     * even rows and the focused selection.
     */
    private static final Color BACKGROUND = UIManager.getColor("Table.background");
    private static final Color SELECTION = UIManager.getColor("Table.selectionBackground");

    /**
     * Holds the attribute list and its add and remove buttons. Its move methods reorder attributes
     * by rewriting every sort key and storing each attribute again.
     */
    private class AttributeMoveablePanel extends JPanel implements ObjectMoveable {
        private static final long serialVersionUID = -5619265182422684648L;

        @Override
        public void moveSelectedDown() {
            moveSelection(true);
        }

        /**
         * Moves the selected attributes one place as a single block. A selection with gaps is
         * gathered together: in A,B,C,D with B and D selected, moving up gives B,D,A,C with rows 0
         * and 1 selected.
         */
        private void moveSelection(boolean isDown) {
            int[] selectedIndices = attributeList.getSelectedIndices();
            // With nothing selected there is nothing to move.
            if (selectedIndices.length == 0) return;
            // A block already at the end it would move towards stays put. This check also keeps
            // the insert index below within the shortened list.
            if ((isDown && selectedIndices[selectedIndices.length - 1] == (attributeList.getModel().getSize() - 1)) ||
                    (!isDown && selectedIndices[0] == 0)) return;

            // Uses the same model source as execute: the persistence model of the first current
            // object.
            PersistenceModel apm = getManager().getWorkspaceManager().getCurrentObjectsContainer()
                    .getCurrentObjects()[0].getPersistenceModel();
            // Get a list of the current objects
            List<CustomAttribute> currentOrder = new ArrayList<>();
            for (int i = 0; i < attributeList.getModel().getSize(); i++) {
                currentOrder.add(attributeList.getModel().getElementAt(i));
            }
            List<CustomAttribute> selectedList = attributeList.getSelectedValuesList();
            // The first selected item's old position anchors where the block lands.
            int firstSelectedIndex = currentOrder.indexOf(selectedList.get(0));
            currentOrder.removeAll(selectedList);

            // The index is counted in the list after the selection was removed. For A,B,C,D with B
            // moving down, the anchor is 1, the list becomes A,C,D, and inserting at 2 gives
            // A,C,B,D.
            currentOrder.addAll(firstSelectedIndex + (isDown ? 1 : -1), selectedList);

            // Every attribute, not only the moved ones, gets a new key from 0 to n-1 in the new
            // list order and is written back.
            int sortKey = 0;
            for (CustomAttribute customAttribute : currentOrder) {
                customAttribute.setSortKey(sortKey++);

                try {
                    // A failed store is logged, and the loop goes on with the remaining
                    // attributes.
                    apm.insertAttribute(customAttribute);
                } catch (PersistenceException e) {
                    LOGGER.error("", e);
                }
            }
            // Rebuilding empties and refills the list model, which loses the selection. That is
            // why the new positions of the block are selected again below.
            updateAttributeView(apm);

            // reselect
            for (int i = 0; i < selectedIndices.length; i++) {
                // The new rows are contiguous from the anchor plus or minus one, whatever gaps the
                // old selection had. The old index array is reused because it has the right
                // length.
                selectedIndices[i] = firstSelectedIndex + (isDown ? 1 : -1) + i;
            }

            attributeList.setSelectedIndices(selectedIndices);
        }

        @Override
        public void moveSelectedUp() {
            moveSelection(false);
        }

    }

    /**
     * Applies only when exactly one type is given and it is a LocationObject type. The current
     * objects container must also be a PersistenceNavigator whose current model is non-null and
     * active. Every other case, including a null array, returns false.
     */
    @Override
    public boolean appliesTo(Class<?>[] typeList) {
        if (typeList == null) {
            return false;
        }
        if (typeList.length == 1 && LocationObject.class.isAssignableFrom(typeList[0])) {
            CurrentObjectsContainer currentObjectsContainer = manager.getWorkspaceManager().getCurrentObjectsContainer();
            PersistenceModel currentPersistenceModel;
            if (currentObjectsContainer instanceof PersistenceNavigator) {
                currentPersistenceModel = ((PersistenceNavigator) currentObjectsContainer).getCurrentPersistenceModel();
                if (currentPersistenceModel != null)
                    return currentPersistenceModel.isActive();
            }
        }
        return false;
    }

    /**
     * Get the name of the action
     */
    @Override
    public String getName() {
        return "Attribute Manager";
    }

    /**
     * Get the requested location in the menu
     */
    @Override
    public int getPreferredMenuLocation() {
        return 100;
    }

    /**
     * Should the action be in the toolbar
     */
    @Override
    public boolean isInToolBar() {
        return false;
    }

    /**
     * Does the action open a dialog
     */
    @Override
    public boolean invokesDialog() {
        return true;
    }

    /**
     * Should the action be in the menu
     */
    @Override
    public boolean isInMenu() {
        return true;
    }

    /**
     * Execute the action
     */
    @Override
    protected void execute(ActionEvent e) throws Exception {
        // The admin check runs only when the model and its authenticator are both non-null;
        // otherwise the dialog opens without it.
        PersistenceModel apm = getManager().getWorkspaceManager().getCurrentObjectsContainer()
                .getCurrentObjects()[0].getPersistenceModel();
        if (apm != null && apm.getAuthenticator() != null) {
            Authenticator auth = apm.getAuthenticator();
            try {
                // A refused permission shows an error and returns before any component is built.
                auth.checkAdminPermission();
            } catch (PersistenceException e2) {
                ClcMessages.showError(manager.getCurrentMainFrame(), "Missing Administrator Privileges", e2.getMessage());
                return;
            }
        }

        mainView = new JPanel();
        // Clearing this makes initAttributeView build new components. It must come after mainView
        // exists, because initAttributeView adds the info panel straight to mainView.
        attributeView = null;
        mainView.setLayout(new BorderLayout());
        // After this call attributeView is non-null, the list is filled and the info panel is
        // drawn, so it can be placed.
        updateAttributeView(apm);
        mainView.add(attributeView, BorderLayout.WEST);

        attDialog = new ClcDialog(manager.getCurrentMainFrame(), "Close", null, "Help");
        manager.getHelpBroker().enableHelpOnButton(attDialog.getHelpButton(), "Customized_attributes_on_data_locations",
                manager.getHelpBroker().getHelpSet());
        attDialog.setTitle("Manage attributes");
        attDialog.setComponent(mainView);
        attDialog.setModal(true);
        attDialog.setSize(640, 480);
        attDialog.setLocationRelativeTo(manager.getCurrentMainFrame());
        attDialog.setVisible(true);
    }

    @Override
    public double getVersion() {
        return 1.0;
    }

    @Override
    public String getClassKey() {
        return "attribute.manager";
    }

    /**
     * Kept as a field because updateAttributeDefinition enables it only while an attribute is
     * selected.
     */
    private ClcAction removeAttAction;
    private ClcAction addAttAction;

    @Override
    public void init(WorkbenchManager manager) {
        super.init(manager);
        StaticActionGroupDefinitions.FILE_LOCATION_ACTIONS_GROUP.addAction(this);
        setEnabled(false);
    }

    /**
     * Builds the list panel, its buttons and the info panel only while attributeView is null. It
     * always empties the list model, so callers must refill it afterwards.
     */
    private void initAttributeView(PersistenceModel apm) {
        if (attributeView == null) {
            attributeView = new JPanel();
            attributeView.setBorder(BorderFactory.createTitledBorder("Attributes"));

            attributeView.setLayout(new BorderLayout(5, 2));
            attributeListModel = new DefaultListModel<CustomAttribute>();
            attributeList = new JList<CustomAttribute>(attributeListModel);
            attributeList.setCellRenderer(new ListRenderer());
            attributeComp = new AttributeMoveablePanel();
            attributeComp.setLayout(new BorderLayout());
            attributeComp.add(new JScrollPane(attributeList), BorderLayout.CENTER);

            JPanel butPanel = new JPanel();
            butPanel.setLayout(new FlowLayout());
            // The add button opens CreateAttributeDialog. A non-null latest attribute afterwards
            // means one was created, so the list is rebuilt and the new entry selected and
            // scrolled into view.
            addAttAction = new DefaultClcAction() {
                private static final long serialVersionUID = 6587696090418740981L;

                @Override
                public String getName() {
                    return "Add Attribute";
                }

                @Override
                protected void execute(ActionEvent e) throws Exception {
                    CreateAttributeDialog d = new CreateAttributeDialog(attDialog, apm);
                    if (d.getLatestAttribute() != null) {
                        AttributeAction.this.updateAttributeView(apm);
                        attributeList.setSelectedValue(d.getLatestAttribute(), true);
                    }
                }

                @Override
                public String getClassKey() {
                    return "kj";
                }

                @Override
                public ClcIcon createIcon() {
                    return new DefaultClcIcon("buttons/blue_plus");
                }
            };
            addAttAction.init(manager);
            removeAttAction = new DefaultClcAction() {
                private static final long serialVersionUID = 5951730942611852104L;

                @Override
                public String getName() {
                    return "Remove Attribute";
                }

                @Override
                protected void execute(ActionEvent e) throws Exception {
                    // The selection is captured before removing anything, because each rebuild
                    // below empties the list model and so clears the selection.
                    List<CustomAttribute> attribs = attributeList.getSelectedValuesList();
                    if (attribs != null) {
                        int ans = ClcMessages.showConfirm(attDialog,
                                "Are you sure you want to remove selected attributes? This operation cannot be undone.",
                                "Remove Attributes", 1);
                        if (ans == 1) {
                            for (CustomAttribute attrib : attribs) {
                                try {
                                    // A failed removal is logged and the loop continues with the
                                    // next attribute; the list is rebuilt after every removal.
                                    apm.removeAttribute(attrib);
                                } catch (PersistenceException e1) {
                                    LOGGER.error("", e1);
                                }
                                AttributeAction.this.updateAttributeView(apm);

                            }
                        }
                    }
                }

                @Override
                public String getClassKey() {
                    return "kj";
                }

                @Override
                public ClcIcon createIcon() {
                    return new DefaultClcIcon("buttons/blue_minus");
                }
            };
            removeAttAction.init(manager);

            JButton addBut = new JButton(addAttAction);
            JButton remBut = new JButton(removeAttAction);
            butPanel.add(addBut);
            butPanel.add(remBut);
            attributeComp.add(butPanel, BorderLayout.SOUTH);
            // The panel is passed on as the ObjectMoveable, the interface whose move methods
            // reorder the attributes.
            attributeView.add(new ObjectMoveableComponent(manager, attributeComp), BorderLayout.WEST);

            attributeDefinition = new JPanel();
            attributeDefinition.setBorder(BorderFactory.createTitledBorder("Attribute info"));
            attributeDefinition.setLayout(new GridBagLayout());
            // Every selection change redraws the info panel. This includes the selection being
            // cleared when the model is emptied.
            attributeList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                @Override
                public void valueChanged(ListSelectionEvent e) {
                    updateAttributeDefinition(apm);
                }
            });
            // The info panel goes straight into mainView's centre, not into attributeView, which
            // is why mainView must exist first.
            mainView.add(attributeDefinition, BorderLayout.CENTER);
        }
        attributeListModel.removeAllElements();

    }

    /**
     * If getAllAttributes fails, the empty array keeps the list empty and the failure is logged.
     * The array is sorted by CustomAttribute's natural order before it is added.
     */
    private void updateAttributeView(PersistenceModel apm) {
        initAttributeView(apm);

        CustomAttribute[] atts = new CustomAttribute[0];
        try {
            atts = apm.getAllAttributes();
        } catch (PersistenceException e) {
            LOGGER.error("", e);
        }
        Arrays.sort(atts);
        for (int i = 0; i < atts.length; i++) {
            CustomAttribute att = atts[i];
            attributeListModel.addElement(att);
        }
        // After a refill nothing is selected, so this shows the "No attributes are selected" note
        // and disables removal until a caller or the user selects something.
        updateAttributeDefinition(apm);
    }

    /**
     * Rebuilds the info panel from scratch in a grid. Row 0 holds the attribute details; row 1
     * holds the value list or an empty filler; row 2 holds the value buttons for enumerations.
     */
    private void updateAttributeDefinition(PersistenceModel apm) {
        CustomAttribute att = attributeList.getSelectedValue();
        attributeDefinition.removeAll();

        // Row 0 starts with weighty 0 so the detail block keeps its natural height at the top.
        GridBagConstraints defCon = new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0);

        // Depends on initAttributeView having created removeAttAction first, which
        // updateAttributeView guarantees.
        removeAttAction.setEnabled(att != null);

        if (att != null) {
            StandardLayout attInfo = new StandardLayout();
            attInfo.setLeftAlignWest();

            JLabel descField = new JLabel();
            descField.setText(att.getDescription());
            JLabel descLabel = new JLabel("Name:");
            JLabel typeLabel = new JLabel("Type:");
            JLabel derivableLabel = new JLabel("Values are inheritable:");
            JCheckBox derivableCheckbox = new JCheckBox();
            derivableCheckbox.setSelected(att.isDerivable());
            // Shown read-only; inheritability is not edited in this dialog.
            derivableCheckbox.setEnabled(false);
            JLabel typeDefLabel = new JLabel(att.getAttributeType());
            attInfo.addComps(typeLabel, typeDefLabel);
            attInfo.addComps(descLabel, descField, StandardLayout.FILL_ACROSS);
            attInfo.addComps(derivableLabel, derivableCheckbox);
            // For the two bounded number types the attribute is read as a CustomNumberAttribute to
            // show its minimum and maximum.
            if (att.getAttributeType() == "Bounded number" || att.getAttributeType() == "Bounded decimal number") {
                attInfo.addComps(new JLabel("Minimum Value:"),
                        new JLabel(((CustomNumberAttribute) att).getMinimumValue().toString()));
                attInfo.addComps(new JLabel("Maximum Value:"),
                        new JLabel(((CustomNumberAttribute) att).getMaximumValue().toString()));
            }
            attributeDefinition.add(attInfo, defCon);
            // Later rows get weighty 1 and fill both ways, so they take the remaining height below
            // the details.
            defCon.weighty = 1;
            defCon.fill = GridBagConstraints.BOTH;
            defCon.gridy++;

            // Enumeration attributes get their valid values listed, with buttons to add or remove
            // one.
            if (att instanceof CustomEnumAttribute) {
                Serializable[] values = ((CustomEnumAttribute) att).getValidValues();
                DefaultListModel<Serializable> valueModel = new DefaultListModel<Serializable>();

                for (int i = 0; i < values.length; i++) {
                    Serializable value = values[i];
                    valueModel.addElement(value);
                }
                final JList<Serializable> valueList = new JList<Serializable>(valueModel);
                valueList.setCellRenderer(new ListRenderer());
                attributeDefinition.add(new JScrollPane(valueList), defCon);

                // An empty or cancelled input adds no value. The attribute is then stored and the
                // panel redrawn, which rebuilds this value list from the attribute.
                ClcAction addAction = new DefaultClcAction() {
                    private static final long serialVersionUID = 5580267225208227943L;

                    @Override
                    public String getName() {
                        return "Add Value";
                    }

                    @Override
                    protected void execute(ActionEvent e) throws Exception {
                        String val = ClcMessages.showInputDialog(attDialog, "Enter new value", "New value");
                        if (val != null && !val.equals("")) {
                            ((CustomEnumAttribute) att).addValueDefinition(val);
                        }
                        try {
                            apm.insertAttribute(att);
                        } catch (PersistenceException e1) {
                            LOGGER.error("", e1);
                        }
                        updateAttributeDefinition(apm);
                    }

                    @Override
                    public String getClassKey() {
                        return "abekat";
                    }

                    @Override
                    public ClcIcon createIcon() {
                        return new DefaultClcIcon("buttons/blue_plus");
                    }
                };
                addAction.init(manager);
                ClcAction removeAction = new DefaultClcAction() {
                    private static final long serialVersionUID = -6463934476755763779L;

                    @Override
                    public String getName() {
                        return "Remove Value";
                    }

                    @Override
                    protected void execute(ActionEvent e) throws Exception {
                        // With no value selected nothing happens. Otherwise the value is removed
                        // from the attribute, the attribute is stored, and the panel redrawn.
                        String selVal = (String) valueList.getSelectedValue();
                        if (selVal != null) {
                            ((CustomEnumAttribute) att).removeValueDefinition(selVal);

                            try {
                                apm.insertAttribute(att);
                            } catch (PersistenceException e1) {
                                LOGGER.error("", e1);
                            }
                            updateAttributeDefinition(apm);
                        }
                    }

                    @Override
                    public String getClassKey() {
                        return "abekat";
                    }

                    @Override
                    public ClcIcon createIcon() {
                        return new DefaultClcIcon("buttons/blue_minus");
                    }

                };
                removeAction.init(manager);
                JButton addValueBut = new JButton(addAction);
                final JButton remValueBut = new JButton(removeAction);
                remValueBut
                        .setDisabledIcon(new DefaultClcIcon("buttons/blue_minus").deriveIconVariant(ClcIconSize.size16,
                                ClcIconType.DISABLED));
                // Starts disabled because the freshly built value list has no selection; the
                // listener enables it while a row is selected.
                remValueBut.setEnabled(false);
                valueList.addListSelectionListener(new ListSelectionListener() {
                    @Override
                    public void valueChanged(ListSelectionEvent e) {
                        remValueBut.setEnabled(valueList.getSelectedIndex() >= 0);
                    }
                });

                // Moves the button panel to row 2, below the value list.
                defCon.gridy++;
                defCon.fill = GridBagConstraints.BOTH;
                JPanel butPanel = new JPanel();
                butPanel.setLayout(new FlowLayout());
                butPanel.add(addValueBut);
                butPanel.add(remValueBut);

                attributeDefinition.add(butPanel, defCon);

                defCon.gridx = 0;
                defCon.gridy++;
            } else {
                // An empty filler takes the stretching row so the detail block stays at the top.
                attributeDefinition.add(new JPanel(), defCon);
            }
        } else {
            defCon.weighty = 1;
            defCon.fill = GridBagConstraints.BOTH;
            // With no selection the note fills the whole panel.
            attributeDefinition.add(new JLabel("No attributes are selected"), defCon);
        }
        // Components were removed and added, so the layout must be recomputed and repainted to
        // show the new panel.
        mainView.revalidate();
        mainView.repaint();
    }

    /**
     * Used for both the attribute list and the enumeration value list.
     */
    public static class ListRenderer extends DefaultListCellRenderer {
        private static final long serialVersionUID = -6906839223783882573L;

        @Override
        public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
                boolean cellHasFocus) {
            Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            // The component is reused for every cell, so the border is set again on each call
            // after the superclass sets its own.
            setBorder(new EmptyBorder(1, 2, 1, 2));

            // Alternating row colours, with a different selection colour depending on focus
            if (!cellHasFocus) {
                // Without focus, a selected row takes the inactive selection colour. Unselected
                // rows alternate: even rows get the table background, odd rows the second colour.
                // Row 3 unselected gets COLOR_TABLE_BACKGROUND_2.
                if (isSelected) {
                    c.setBackground(CLCStyles.COLOR_TABLE_SELECTED_INACTIVE);
                } else {
                    if (index % 2 == 0) {
                        c.setBackground(BACKGROUND);
                    } else {
                        c.setBackground(CLCStyles.COLOR_TABLE_BACKGROUND_2);
                    }
                }
            } else {
                // With focus the unselected rows alternate the same way, and a selected row takes
                // the look and feel's selection colour instead.
                if (isSelected) {
                    c.setBackground(SELECTION);
                } else {
                    if (index % 2 == 1) {
                        c.setBackground(CLCStyles.COLOR_TABLE_BACKGROUND_2);
                    } else {
                        c.setBackground(BACKGROUND);
                    }
                }
            }

            return c;
        }
    }
}
