/*
 * Replaces the per-key widget layout of its parent with a single multi-source file selector for
 * one FileKey. initComponent only installs an empty panel; updateUI builds the selector from the
 * browser capabilities the wizard state allows and preselects the key's current files. commit
 * writes the selection into the key before running the inherited commit, so it relies on updateUI
 * having created the selector first.
 */
package com.zalvevio.progene.workflow.manager.configure;

import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;
import com.zalvevio.api.base.algorithm.parameter.keys.FileKey;
import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.clc.gui.wizard.WizardContentsFactory;
import com.zalvevio.api.free.gui.components.fileselector.BrowserFilter;
import com.zalvevio.api.free.gui.components.fileselector.FileSelectorFactory;
import com.zalvevio.api.free.gui.components.fileselector.MultiSourceFileSelector;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationMemorizer;
import com.zalvevio.api.progene.workflow.WorkflowWizardState;
import com.zalvevio.framework.components.wizard.FileBrowserWizardWidget;
import com.zalvevio.progene.workflow.manager.configure.validation.WorkflowConfigurationValidator;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JPanel;

final class WorkflowSingleFileKeyConfigurationStepView extends WorkflowSingleConfigurationStepView {

    private final FileKey key;
    private MultiSourceFileSelector fileSelector;
    private JPanel view = new JPanel(new BorderLayout());
    /**
     * Starts as null so the first updateUI always builds a selector.
     */
    private FileBrowserWizardWidget.BrowserCapabilities currentCapabilities = null;

    WorkflowSingleFileKeyConfigurationStepView(FileKey key, WorkflowWizardState wizardState, WorkflowConfigurationValidator validator, WorkflowConfigurationMemorizer memorizer, WizardContentsFactory wizardContentsFactory) {
        // The parent receives only this key and no lock column.
        super(List.of(key), wizardState, validator, memorizer, false, wizardContentsFactory);
        this.key = key;
    }

    @Override
    protected void initComponent() {
        component = view;
    }

    @Override
    public boolean commit(Activity activity, CommitCallback callback) {
        List<ClcUrlBean> selectedFiles = fileSelector.getSelectedFiles();
        // An empty selection is reported through the callback and leaves the key untouched,
        // stopping the commit.
        if (selectedFiles.isEmpty()) {
            callback.onValidationErrors(List.of("No selection was made"));
            return false;
        }
        key.putAll(selectedFiles);

        return super.commit(activity, callback);
    }

    @Override
    public void updateUI() {
        FileBrowserWizardWidget.BrowserCapabilities capabilities = FileBrowserWizardWidget.getBrowserCapabilities(
                wizardState, key);

        // The selector is rebuilt only when capabilities change, so repeated updateUI calls keep
        // the user's current selection; a rebuild reloads the selection from the key's committed
        // values.
        if (!capabilities.equals(currentCapabilities)) {
            BrowserFilter filter = FileSelectorFactory.createFilter()
                    .includeLocalLocations(capabilities.localSelection)
                    .includeServerLocations(capabilities.remoteSelection)
                    .includeCloudLocations(capabilities.cloudSelection)
                    .withRemoteFileAccountRestrictor(capabilities.remoteAccountRestrictor)
                    .withFileFilter(key.getFilter())
                    .build();

            fileSelector = FileSelectorFactory.createMultiSourceFileSelector(filter);
            List<ClcUrlBean> selectedFiles = key.getAll();
            fileSelector.setSelectedFiles(selectedFiles, true);

            view.removeAll();
            view.add(fileSelector.getView(), BorderLayout.CENTER);
            // Revalidation is needed because the view's child was replaced after it may already
            // have been displayed.
            view.revalidate();

            currentCapabilities = capabilities;
        }
    }
}
