/*
 * Builds a wizard step that collects author details, organization, workflow name, version,
 * description and icon for installing a workflow. updateUI fills the fields from the workflow and
 * from user settings, and any edit to the organization or the name recomputes the read-only ID
 * field. commit validates the required fields, asks for confirmation before a version downgrade,
 * then stores the vendor data in both user settings and the installation data. It also writes the
 * ID, description and version back to the workflow, saving it only if something changed, and hands
 * a resized icon and the trimmed name to the step model. getUI must run first, because it creates
 * every field the other methods read.
 */
package com.zalvevio.progene.workflow.editor;

import com.zalvevio.api.base.io.ClcFileFilter;
import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.base.util.CreateMap;
import com.zalvevio.api.base.util.FileUtil;
import com.zalvevio.api.base.util.StringTools;
import com.zalvevio.api.base.util.clcurl.ClcUrlFactory;
import com.zalvevio.api.base.workflow.WorkflowIdClassification;
import com.zalvevio.api.clc.base.workflow.export.WorkflowInstallationData;
import com.zalvevio.api.free.actions.framework.FileBrowserField;
import com.zalvevio.api.free.framework.usersettings.UserSettingsManager;
import com.zalvevio.api.free.gui.StandardLayout;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepLayout;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.base.workflow.export.WorkflowExporter;
import com.zalvevio.progene.workflow.editor.WorkflowInstallerModel.WorkflowExportMetaDataModel;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;

import net.coobird.thumbnailator.Thumbnails;

import org.apache.commons.io.FilenameUtils;

class WorkflowInstallerMetaDataView extends ClcWizardStepView {

    /**
     * The %s is filled with the label of the field that failed, and the list of rejected
     * characters is appended once, when the class loads.
     */
    private final static String ILLEGAL_CHARACTERS = "The %s contains some illegal characters. The following characters are not accepted:\n\n"
            + FileUtil.getIllegalFileNameCharactersString();

    private final static String NO_PROVIDER_GIVEN = "Please provide information about the %s.";

    private ClcWizardStepLayout component;
    private JTextField nameField;
    private JTextField emailField;
    private JTextField homepageField;
    private JTextArea descriptionField;
    private JTextField workflowNameField;
    private JTextField organizationField;
    private JTextField uniqueIdField;
    private FileBrowserField iconField;

    private JSpinner majorSpinner;
    private JSpinner minorSpinner;

    private final WorkbenchManager workbenchManager;
    private final EditableWorkflow workflow;

    private final WorkflowInstallationData installationData;

    WorkflowInstallerMetaDataView(ClcWizardStepModel model, WorkbenchManager workbenchManager,
            EditableWorkflow workflow, WorkflowInstallationData installationData) {
        super(model);
        this.workbenchManager = workbenchManager;
        this.workflow = workflow;
        this.installationData = installationData;
    }

    /**
     * Checks run in a fixed order: organization empty, name empty, organization illegal, name
     * illegal. The first failure shows an error, focuses that field and returns false, which keeps
     * the wizard on this step. No settings or workflow changes happen until all checks and the
     * version confirmation have passed.
     */
    public boolean commit() {
        if (StringTools.isEmptyOrNull(this.organizationField.getText())) {
            ClcMessages.showError(component, "Missing data", String.format(NO_PROVIDER_GIVEN, "organization"));
            this.organizationField.requestFocusInWindow();
            return false;
        }
        if (StringTools.isEmptyOrNull(this.workflowNameField.getText())) {
            ClcMessages.showError(component, "Missing data", String.format(NO_PROVIDER_GIVEN, "workflow name"));
            this.workflowNameField.requestFocusInWindow();
            return false;
        }
        if (FileUtil.checkForIllegalCharacters(this.organizationField.getText())) {
                ClcMessages.showError(component, "Invalid input",
                        String.format(ILLEGAL_CHARACTERS, "organization"));
            this.organizationField.requestFocusInWindow();
            return false;
        }
        if (FileUtil.checkForIllegalCharacters(this.workflowNameField.getText())) {
                ClcMessages.showError(component, "Invalid input",
                    String.format(ILLEGAL_CHARACTERS, "workflow name"));
            this.workflowNameField.requestFocusInWindow();
            return false;
        }
        // Settings are stored before the workflow is changed. If saving the workflow then throws,
        // the settings have already been written.
        if (this.checkVersion()) {
            this.storeSettings();
            this.changeWorkflowInfo();
            WorkflowExportMetaDataModel model = (WorkflowExportMetaDataModel)this.getModel();
            // This resized copy replaces the raw file that the browser's objectsSelected already
            // put in the model.
            model.setIconFile(getIconFile());
            // The model receives the trimmed name, while storeSettings keeps the field's raw text.
            model.setWorkflowName(this.workflowNameField.getText().trim());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only the first selected file is used, and null means no icon. The copy is scaled to fit
     * within 16x16 while keeping its aspect ratio, so a 64x32 image becomes 16x8. If an
     * IOException occurs, it is logged and null is returned, so commit still succeeds without an
     * icon.
     */
    private File getIconFile() {
        File[] iconFiles = this.iconField.getSelectedFiles();
        File iconFile = null;
        if (iconFiles != null && iconFiles.length > 0) {
        	iconFile = iconFiles[0];
        }
        if (iconFile == null) {
            return null;
        } else {
            // resize the given icon file to 16x16
            File tempFile;
            try {
            	tempFile = FileUtil.getTempFile(FileUtil.getTempDir(), iconFile.getName(),
                            FilenameUtils.getExtension(iconFile.getName()));
                Thumbnails.of(iconFile).size(16, 16)
                .toFile(tempFile);
                // delete file again when not needed anymore
                tempFile.deleteOnExit();
                return tempFile;
            } catch (IOException e) {
                ClcLogger.Workflow.error("Could not retrieve icon file for workflow", e);
                return null;
            }
        }
    }

    /**
     * Uses |= rather than || so that all three setters run. A short-circuit would skip the
     * description and version updates once the ID had changed. The workflow is saved only when at
     * least one of them reports a change.
     */
    private void changeWorkflowInfo() {
        boolean changed = this.setWorkflowId();
        changed |= this.setDescription();
        changed |= this.setWorkflowVersion();
        if (changed) {
            this.saveWorkflowObject();
        }
    }

    private boolean setDescription() {
        String text = this.descriptionField.getText();
        if (!text.equals(this.workflow.getDescription())) {
            this.workflow.setDescription(text);
            return true;
        }
        return false;
    }

    /**
     * The field holds the ID derived by setUniqueId, never text the user typed.
     */
    private boolean setWorkflowId() {
        String theId = this.uniqueIdField.getText();
        if (!theId.equals(this.workflow.getUniqueId())) {
            this.workflow.setUniqueId(theId);
            return true;
        }
        return false;
    }

    /**
     * setVersion's return value serves as the changed flag that decides whether the workflow is
     * saved.
     */
    private boolean setWorkflowVersion() {
        Integer major = (Integer)this.majorSpinner.getValue();
        Integer minor = (Integer)this.minorSpinner.getValue();
        return this.workflow.setVersion(major, minor);
    }

    /**
     * The dirty flag is cleared only when save reports success. A PersistenceException marks the
     * workflow dirty and is rethrown unchecked, so commit ends with that exception instead of
     * returning.
     */
    private void saveWorkflowObject() {
        try {
            if (this.workflow.save()) {
                this.workflow.setDirty(false);
            }
        } catch (PersistenceException e) {
            this.workflow.setDirty(true);
            throw new RuntimeException(e);
        }
    }

    /**
     * Each vendor field is saved under its own settings key and mirrored into the installation
     * data, with the organization text becoming the vendor id.
     */
    private void storeSettings() {
        UserSettingsManager userSettings = this.workbenchManager.getUserSettingsManager();
        userSettings.putObject("workflow_export_email_key", this.emailField.getText());
        this.installationData.setVendorEmail(this.emailField.getText());
        userSettings.putObject("workflow_export_homepage_key", this.homepageField.getText());
        this.installationData.setVendorHomepage(this.homepageField.getText());
        userSettings.putObject("workflow_export_name_key", this.nameField.getText());
        this.installationData.setVendor(this.nameField.getText());
        userSettings.putObject("workflow_export_orga_key", this.organizationField.getText());
        this.installationData.setVendorId(this.organizationField.getText());
        // Export names are kept in one map keyed by the workflow's object URL, so each workflow
        // remembers its own name. An existing map is copied and updated, while a stored value that
        // is not a map is replaced.
        Object object = userSettings.getObject("workflow_export_workflow_name_key");
        Map<String, String> names = CreateMap.of();
        if (object instanceof Map<?, ?>) {
            names.putAll((Map<String, String>)object);
        }
        names.put(ClcUrlFactory.getObjectUrl(this.workflow).asString(), this.workflowNameField.getText());
        userSettings.putObject("workflow_export_workflow_name_key", names);
    }


    /**
     * @return true if version is equal or larger than the current one or when
     *         the user agreed to proceed
     */
    private boolean checkVersion() {
        // Compares versions major first, then minor. For example, with a current version of 2.3,
        // entering 2.1 asks for confirmation, while 3.0 or an equal 2.3 passes without asking.
        Integer major = (Integer)this.majorSpinner.getValue();
        Integer minor = (Integer)this.minorSpinner.getValue();
        int workflowMajor = this.workflow.getMajorVersion();
        int workflowMinor = this.workflow.getMinorVersion();
        if (major < workflowMajor || major == workflowMajor && minor < workflowMinor) {
            int confirm = ClcMessages.showConfirm(
                    this.component,
                    "New version of "
                            + this.workflow.getName()
                            + " is smaller than the current version: "
                            + WorkflowExporter.formatVersion(major, minor) + " - "
                            + WorkflowExporter.formatVersion(workflowMajor, workflowMinor) + "\nDo you want to proceed?",
                    "Same version", 0);
            // Only a confirm result of 3 (yes) proceeds; any other answer cancels the step.
            if (confirm != 3) {
                return false;
            }
        }
        return true;
    }

    /**
     * The name field starts with the workflow's own name and is replaced by the remembered export
     * name for this workflow's URL, if one exists. Setting the text fires the document listener,
     * and setUniqueId runs again at the end so the ID reflects the organization loaded afterwards.
     */
    public void updateUI() {
        Object object = this.workbenchManager.getUserSettingsManager().getObject(
                "workflow_export_workflow_name_key");
        this.workflowNameField.setText(this.workflow.getName());
        if (object instanceof Map<?, ?>) {
            String asString = ClcUrlFactory.getObjectUrl(this.workflow).asString();
            Map<?, ?> map = (Map<?, ?>)object;
            if (map.containsKey(asString)) {
                this.workflowNameField.setText((String)map.get(asString));
            }
        }
        // The spinners start at the current version, so checkVersion asks only when the user
        // lowers it.
        this.majorSpinner.setValue(this.workflow.getMajorVersion());
        this.minorSpinner.setValue(this.workflow.getMinorVersion());

        this.descriptionField.setText(this.workflow.getDescription());
        // Moves the caret to the start so the scroll pane shows the beginning of the description
        // rather than its end.
        this.descriptionField.setCaretPosition(0);
        this.setTextFromSettings(this.nameField, "workflow_export_name_key");
        this.setTextFromSettings(this.emailField, "workflow_export_email_key");
        this.setTextFromSettings(this.homepageField, "workflow_export_homepage_key");
        this.setTextFromSettings(this.organizationField, "workflow_export_orga_key");
        this.setUniqueId();
    }

    private void setTextFromSettings(JTextField textField, String key) {
        this.setTextFromSettings(textField, key, "");
    }

    /**
     * A missing setting yields the default value. A stored value that is not a String throws
     * ClassCastException.
     */
    private void setTextFromSettings(JTextField textField, String key, String defaultValue) {
        String value = (String)this.workbenchManager.getUserSettingsManager().getObject(key);
        textField.setText(value == null ? defaultValue : value);
    }

    /**
     * Builds the component on first call only; later calls return the same instance.
     */
    @Override
    public JComponent getUI() {
        if (this.component == null) {
            this.init();
        }
        return this.component;
    }

    private void init() {
        this.component = new ClcWizardStepLayout();
        this.initFields();
        this.arrangeFields();
    }

    private void arrangeFields() {
        StandardLayout layout = new StandardLayout();
        layout.addComps(new JLabel("Author name"), this.nameField, 2);
        layout.addComps(new JLabel("Author email"), this.emailField, 2);
        layout.addComps(new JLabel("Author homepage"), this.homepageField, 2);
        layout.addComps(new JLabel("Organization"), this.organizationField, 2);
        layout.addComps(new JLabel("Workflow name"), this.workflowNameField, 2);
        layout.addComps(new JLabel("ID"), this.uniqueIdField, 2);
        layout.addComps(new JLabel("Workflow icon"), this.iconField, 2);
        JPanel versionPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 5, 0));
        Dimension preferredSize = majorSpinner.getPreferredSize();
        // Widens each spinner by 10 pixels beyond its preferred width.
        preferredSize.width += 10;
        majorSpinner.setPreferredSize(preferredSize);
        versionPanel.add(majorSpinner);
        preferredSize = minorSpinner.getPreferredSize();
        preferredSize.width += 10;
        minorSpinner.setPreferredSize(preferredSize);
        versionPanel.add(minorSpinner);
        layout.addComps(new JLabel("Workflow version"), versionPanel, 2);
        layout.addComp(new JLabel("Workflow description:"), 2);
        JScrollPane comp = new JScrollPane(this.descriptionField);
        // Uses the text area's preferred size (10 rows by 20 columns) as the minimum, so the
        // layout cannot shrink the description box below that.
        comp.setMinimumSize(this.descriptionField.getPreferredSize());
        layout.addComp(comp, 1);
        this.component.addComponentGroup("Workflow data", layout);
    }

    private void initFields() {
        this.nameField = new JTextField();
        this.emailField = new JTextField();
        this.homepageField = new JTextField();
        this.workflowNameField = new JTextField();
        // One listener serves both the name and the organization fields. changedUpdate only
        // reports attribute changes, which do not affect the ID.
        DocumentListener listener = new DocumentListener() {

            @Override
            public void removeUpdate(DocumentEvent e) {
                setUniqueId();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                setUniqueId();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
            }
        };
        this.workflowNameField.getDocument().addDocumentListener(listener);
        this.uniqueIdField = new JTextField();
        // The ID can only come from setUniqueId, never from typing.
        this.uniqueIdField.setEditable(false);
        this.uniqueIdField.setEnabled(false);
        this.organizationField = new JTextField();
        this.organizationField.setName("organization");
        this.organizationField.getDocument().addDocumentListener(listener);
        // Both spinners start at 0, never go below 0, have no upper bound and step by 1. Their
        // values are Integers, which the casts in checkVersion and setWorkflowVersion rely on.
        this.majorSpinner = new JSpinner(new SpinnerNumberModel(0, 0, null, 1));
        this.minorSpinner = new JSpinner(new SpinnerNumberModel(0, 0, null, 1));
        this.descriptionField = new JTextArea();
        this.descriptionField.setRows(10);
        this.descriptionField.setColumns(20);
        this.descriptionField.setWrapStyleWord(true);
        this.descriptionField.setAutoscrolls(true);
        this.descriptionField.setFont(this.emailField.getFont());
        // The chooser allows a single file and offers only the PNG/GIF filter, with no all-files
        // option.
        this.iconField = new FileBrowserField(this.workbenchManager) {
        	
			private static final long serialVersionUID = 1L;

			protected void initFileChooser(JFileChooser fc) {
				fc.setAcceptAllFileFilterUsed(false);
				fc.setMultiSelectionEnabled(false);
			}
			
            // Puts the raw file in the model as soon as it is chosen. commit later replaces it
            // with the resized copy.
            public void objectsSelected(File[] selectedFiles) {
                ((WorkflowExportMetaDataModel)WorkflowInstallerMetaDataView.this.getModel()).setIconFile(selectedFiles[0]);
            }
        	
        	protected FileFilter getFileFilter() {
        		return new ClcFileFilter(new String[] {
        			"png", "PNG", "gif", "GIF"
        		}, "icon formats (.png, .gif)");
        	}
        };

    }

    /**
     * The ID is derived only from the organization and name texts, so it updates on every edit to
     * either field.
     */
    private void setUniqueId() {
        String workflowOrganization = this.organizationField.getText();
        String workflowName = this.workflowNameField.getText();
        String simplePluginId = WorkflowIdClassification.createWorkflowSimplePluginId(workflowOrganization,
                workflowName);
        this.uniqueIdField.setText(simplePluginId);
    }
}
