/*
 * Swing panel for choosing how one workflow input gets its data: objects from the Navigation Area,
 * or files fed through a chosen on-the-fly importer, plus a batch check box. Radio buttons decide
 * which view sits in a single holder slot: the object selector, the import view, or a label when
 * neither source is allowed. Every change to the importer or radio choice is forwarded to the step
 * model through selectionChanged. The constructor needs createPanel to run first, because the
 * later enable and disable checks use the buttons it creates.
 */
package com.zalvevio.progene.workflow.execution;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.clc.base.workflow.control.input.AutoImportersSelection;
import com.zalvevio.api.clc.base.workflow.control.input.WorkflowInputConfiguredRestrictions;
import com.zalvevio.api.clc.gui.components.WarningLabel;
import com.zalvevio.api.clc.gui.metadata.MetadataInputFacadeImpl;
import com.zalvevio.api.clc.workflow.execution.BatchPermissibleCheck;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.gui.components.MetadataInputFacade;
import com.zalvevio.api.free.gui.components.MultiSelectPanel;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.progene.workflow.autoimport.AutoImportEntry;
import com.zalvevio.progene.workflow.util.WorkflowWorkbenchTool;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

class WorkflowInputSelectPanel {

    /**
     * Icons shown next to the batch warning text, chosen by the batch check's severity.
     */
    private static final ClcIcon BATCH_INFO_ICON = new DefaultClcIcon("messages/info");
    private static final ClcIcon BATCH_DISALLOW_ICON = new DefaultClcIcon("messages/alert_or_warning_1");

    private final WorkflowInputSelectStepModel model;
    private final MultiSelectPanel objectSelectorView;
    private final BatchPermissibleCheck batchPermissibleCheck;
    private final boolean allowFromPersistence;
    private final boolean allowFromAutoImport;
    private final List<? extends AutoImportEntry> autoImportEntries;
    private final MetadataInputFacade metadataInputFacade = new MetadataInputFacadeImpl();

    /**
     * Shown in place of any selector when both input sources are unusable.
     */
    private final JLabel noSelectorEnabledView = new JLabel("No input selection allowed");
    private final JPanel panel;
    private JPanel viewHolder;
    private JComponent importView;
    private JComboBox<AutoImportEntry> importAlgoField;
    private WarningLabel autoImportWarningLabel;

    private JRadioButton selectInNavAreaButton;
    private JRadioButton useRawDataButton;
    private JCheckBox batchBox;
    private JLabel batchWarningLabel;

    public WorkflowInputSelectPanel(WorkflowInputSelectStepModel model,
            final MultiSelectPanel objectSelectorView,
            BatchPermissibleCheck batchPermissibleCheck,
            AutoImportersSelection<AutoImportEntry> supportedImporters, AlgoParameters algoParameters) {
        this.model = model;
        this.objectSelectorView = objectSelectorView;
        this.batchPermissibleCheck = batchPermissibleCheck;
        // Empty placeholder until setImportView supplies the real import view.
        importView = new JPanel();

        // These flags and the importer list must be set before createPanel, because selecting the
        // nav-area button there already fires radioButtonsChanged, which reads them through
        // updateView.
        allowFromPersistence = WorkflowInputConfiguredRestrictions.isAllowFromPersistence(algoParameters);
        allowFromAutoImport = WorkflowInputConfiguredRestrictions.isAllowFromAutoImport(algoParameters);
        autoImportEntries = supportedImporters.getSupportedImporters();
        panel = createPanel(supportedImporters);
        if (!allowFromPersistence) {
            selectInNavAreaButton.setToolTipText("Inputting from the Navigation Area has been disallowed");
            selectInNavAreaButton.setEnabled(false);
        }
        // Import stays disabled either when it is forbidden outright or when no importer fits. The
        // two cases get different tooltips.
        if (!allowFromAutoImport) {
            useRawDataButton.setToolTipText("Inputting from on-the-fly imports has been disallowed");
            useRawDataButton.setEnabled(false);
        } else if (autoImportEntries.isEmpty()) {
            useRawDataButton.setToolTipText("No compatible on-the-fly importers");
            useRawDataButton.setEnabled(false);
        }
        // Disabling a radio button does not deselect it. When only import is usable, the selection
        // is moved there explicitly. If both are disabled, nav-area stays selected.
        if (!selectInNavAreaButton.isEnabled() && useRawDataButton.isEnabled()) {
            useRawDataButton.setSelected(true);
        }
        updateRestrictor();
    }

    /**
     * The new view appears at once only if the panel is in IMPORT mode. Otherwise it is kept for a
     * later switch.
     */
    public void setImportView(JComponent importView) {
        this.importView = importView;
        updateView();
    }

    public JPanel getView() {
        return panel;
    }

    private JPanel createPanel(AutoImportersSelection<AutoImportEntry> supportedImporters) {

        // user select between: select from navigation area and select files which should be imported
        // combo box to select an import algorithm

        importAlgoField = new JComboBox<>(autoImportEntries.toArray(new AutoImportEntry[0]));
        // Changing the chosen importer notifies the model just as a radio change does.
        importAlgoField.addItemListener(e -> selectionChanged());

        useRawDataButton = new JRadioButton("Select files for import:");
        useRawDataButton.setMnemonic('E');

        selectInNavAreaButton = new JRadioButton("Select from Navigation Area");
        selectInNavAreaButton.setMnemonic('S');

        viewHolder = new JPanel(new BorderLayout());

        batchBox = createBatchBox();
        batchBox.addActionListener(new BatchButtonListener());
        batchWarningLabel = createWarningLabel();
        Box batchAndWarningBox = Box.createHorizontalBox();
        batchAndWarningBox.add(batchBox);
        batchAndWarningBox.add(batchWarningLabel);

        ItemListener listener = e -> radioButtonsChanged();
        useRawDataButton.addItemListener(listener);
        selectInNavAreaButton.addItemListener(listener);

        ButtonGroup bg = new ButtonGroup();
        bg.add(useRawDataButton);
        bg.add(selectInNavAreaButton);

        // This fires the item listener, so radioButtonsChanged and updateView first run here,
        // before autoImportWarningLabel exists.
        selectInNavAreaButton.setSelected(true);

        // Grid rows: nav-area button; import button with a combo that takes the spare width; an
        // optional warning row over two columns; the view holder, which takes all spare height;
        // and the batch row with a bottom inset.
        JPanel mainPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridy = 0;
        gbc.gridx = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(5, 5, 0, 0);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        mainPanel.add(selectInNavAreaButton, gbc);
        gbc.gridwidth = 1;
        gbc.gridy++;
        mainPanel.add(useRawDataButton, gbc);
        gbc.gridx++;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        gbc.insets.right = 5;
        mainPanel.add(importAlgoField, gbc);
        gbc.weightx = 0;

        String autoImportWarning = createAutoImportWarning(supportedImporters);
        // A null warning means no warning row is added, so autoImportWarningLabel stays null.
        if (autoImportWarning != null) {
            gbc.gridy++;
            gbc.gridx = 0;
            gbc.gridwidth = 2;
            autoImportWarningLabel = WarningLabel.create();
            autoImportWarningLabel.setMessage(autoImportWarning);
            mainPanel.add(autoImportWarningLabel, gbc);
            gbc.gridwidth = 1;
        }

        gbc.gridy++;
        gbc.gridx = 0;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weighty = 1;
        mainPanel.add(viewHolder, gbc);
        gbc.weighty = 0;

        gbc.gridy++;
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets.bottom = 5;
        mainPanel.add(batchAndWarningBox, gbc);

        return mainPanel;
    }

    private void updateView() {
        // The holder has at most one child, so index 0 is the component currently shown.
        Component currentComp = viewHolder.getComponentCount() != 0 ? viewHolder.getComponent(0) : null;
        JComponent newComp;
        // Example: navigation input forbidden, on-the-fly import allowed but no importers gives
        // the label, because neither source can be used.
        if (!allowFromPersistence && (!allowFromAutoImport || autoImportEntries.isEmpty())) {
            newComp = noSelectorEnabledView;
        } else {
            WorkflowInputSelectStep.InputMode inputMode = getInputMode();
            // METADATA and OBJECTS both show the object selector. Only IMPORT swaps in the import
            // view.
            newComp = switch (inputMode) {
                case IMPORT -> importView;
                case METADATA -> objectSelectorView;
                case OBJECTS -> objectSelectorView;
            };
        }
        // The null check is needed because the first call comes from createPanel before the label
        // is created. The importer warning is hidden while objects are being selected.
        if (autoImportWarningLabel != null) {
            autoImportWarningLabel.setVisible(newComp != objectSelectorView);
        }
        // The holder is rebuilt only when the shown component actually changes, which avoids
        // needless relayout on every selection event.
        if (currentComp != newComp) {
            viewHolder.removeAll();
            viewHolder.add(newComp);
            viewHolder.validate();
            viewHolder.repaint();
        }
    }

    private JCheckBox createBatchBox() {
        JCheckBox b = new JCheckBox("Batch");
        b.setName("batch.option");
        // The check's details serve as the tooltip when a check is present. Otherwise a generic
        // explanation is shown.
        if (batchPermissibleCheck != null) {
            b.setToolTipText(batchPermissibleCheck.getDetails());
        } else {
            b.setToolTipText("<html>Choose this option to run the analysis once per selected batch unit.<br>The batch units can be configured in a later step.</html>");
        }
        return b;
    }

    private JLabel createWarningLabel() {
        JLabel l = new JLabel();
        l.setFont(l.getFont().deriveFont(Font.BOLD));
        l.setForeground(Color.DARK_GRAY);
        return l;
    }

    /**
     * Order matters here: the combo's enabled state and the view are updated before the model is
     * told, so the model sees the final state.
     */
    private void radioButtonsChanged() {
        importAlgoField.setEnabled(useRawDataButton.isSelected());
        updateView();
        selectionChanged();
    }

    private void selectionChanged() {
        model.selectionChanged();
    }

    /**
     * Matches by command id with Objects.equals, so a null id matches an entry whose id is also
     * null. The first match is selected and switches the panel to import. With no match nothing
     * changes.
     */
    public void setImportAlgo(String algoCommand) {
        ComboBoxModel<AutoImportEntry> importAlgoModel = importAlgoField.getModel();
        for (int i = 0; i < importAlgoModel.getSize(); i++) {
            AutoImportEntry importAlgoEntry = importAlgoModel.getElementAt(i);
            String curAlgoCommand = importAlgoEntry.getCommandId();
            if (Objects.equals(algoCommand, curAlgoCommand)) {
                importAlgoField.setSelectedIndex(i);
                useRawDataButton.setSelected(true);
                break;
            }
        }
    }

    /**
     * Keeps only the descriptions of importers whose reason calls for a visible warning, then
     * joins them into one message.
     */
    private String createAutoImportWarning(AutoImportersSelection<AutoImportEntry> supportedImporters) {
        Collection<String> relevantMessages = new ArrayList<>();
        Collection<AutoImportersSelection.DisallowedImporter<AutoImportEntry>> disallowedImporters = supportedImporters.getDisallowedImporters();
        for (AutoImportersSelection.DisallowedImporter<?> disallowedImporter : disallowedImporters) {
            AutoImportersSelection.DisallowedReasonType reasonType = disallowedImporter.getReasonType();
            if (isShowAutoImportWarning(reasonType)) {
                relevantMessages.add(disallowedImporter.getDescription());
            }
        }
        return WorkflowWorkbenchTool.toSingleMessageOrNull(relevantMessages);
    }

    /**
     * Only a preconfigured channel-type mismatch is shown. Any reason value not listed here
     * throws, so a new reason constant must be added to this switch.
     */
    private static boolean isShowAutoImportWarning(AutoImportersSelection.DisallowedReasonType reasonType) {
        return switch (reasonType) {
            case CHANNEL_TYPE_MISMATCH -> false;
            case CHANNEL_TYPE_MISMATCH_PRECONFIGURED -> true;
            case NOT_ALLOWED_IN_PRECONFIGURE -> false;
            default -> throw new IllegalArgumentException("Unexpected disallow-reason " + reasonType);
        };
    }

    public AutoImportEntry getAutoImportEntry() {
        return (AutoImportEntry)importAlgoField.getSelectedItem();
    }

    /**
     * The import button alone yields IMPORT. Otherwise the metadata facade decides from the
     * model's restrictor and the current object selection whether the choice counts as METADATA or
     * OBJECTS.
     */
    public WorkflowInputSelectStep.InputMode getInputMode() {
        if (useRawDataButton.isSelected()) {
            return WorkflowInputSelectStep.InputMode.IMPORT;
        } else {
            if (metadataInputFacade.isMetadataSelection(model.getRestrictor(), getSelectedObjects())) {
                return WorkflowInputSelectStep.InputMode.METADATA;
            }
            return WorkflowInputSelectStep.InputMode.OBJECTS;
        }
    }

    public boolean isInBatchMode() {
        return batchBox.isSelected();
    }

    public final ClcObject[] getSelectedObjects() {
        if (useRawDataButton.isSelected()) {
            // An empty array, not null, so callers can iterate without checking.
            return new ClcObject[0]; // When importing, no objects are selected.
        }
        return objectSelectorView.getSelectedObjects();
    }

    private class BatchButtonListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            // The restrictor is refreshed before the label so the selector reflects the new batch
            // state.
            updateRestrictor();
            // A message and icon appear only when batching is on and a check exists. Unchecking
            // always clears both.
            if (batchBox.isSelected() && batchPermissibleCheck != null) {
                batchWarningLabel.setText(batchPermissibleCheck.getMessage());
                BatchPermissibleCheck.Severity severity = batchPermissibleCheck.getSeverity();
                switch (severity) {
                    case DISALLOW:
                        batchWarningLabel.setIcon(BATCH_DISALLOW_ICON);
                        break;
                    case INFO:
                        batchWarningLabel.setIcon(BATCH_INFO_ICON);
                        break;
                }
            } else {
                batchWarningLabel.setText(null);
                batchWarningLabel.setIcon(null);
            }
        }
    }

    /**
     * Called once at construction and on every batch toggle.
     */
    private void updateRestrictor() {
        objectSelectorView.updateRestrictor();
    }

}
