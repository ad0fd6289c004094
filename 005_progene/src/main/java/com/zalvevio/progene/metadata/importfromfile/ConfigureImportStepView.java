/*
 * Builds the Swing form for the file step: a file browser limited to tabular files, date format
 * widgets, a preview of the parsed table and a warning label. Edits flow straight into the model
 * through listeners and shared holders, while updateUI pulls the model's current file, formats,
 * table and load error back into the widgets. The preview and date format widgets read the model
 * through inner subclasses rather than holding copies.
 */
package com.zalvevio.progene.metadata.importfromfile;

import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;
import com.zalvevio.api.base.io.ClcFileFilter;
import com.zalvevio.api.clc.gui.components.WarningLabel;
import com.zalvevio.api.free.gui.components.FileBrowser;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepLayout;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import com.zalvevio.progene.base.metadata.importsource.ImportableTable;
import com.zalvevio.progene.base.tabular.TabularLoader;
import com.zalvevio.progene.metadata.importsource.ImportableTablePreviewWidget;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JPanel;

class ConfigureImportStepView extends ClcWizardStepView {
		
	private final ClcWizardStepLayout contents = new ClcWizardStepLayout();
	
	private final FileBrowser fileBrowser;
	private final MetadataFileDateFormatWidgets dateFormatWidgets;
	private final ImportableTablePreviewWidget previewWidget;
	private final WarningLabel warningLabel = WarningLabel.create();	
	
	/**
	 * Fields are created in the order they are laid out, so the groups appear as file, formats,
	 * preview, then the warning.
	 */
	public ConfigureImportStepView(ConfigureImportStepModel model) {
		super(model);

		ClcFileFilter fileFilter = TabularLoader.TABULAR_FILE_FILTER;
		this.fileBrowser = new FileBrowser(FileBrowser.SelectionMode.FILES_ONLY, fileFilter);		
		fileBrowser.setRemoteAndUpdate(false);
		// Every browser change pushes the URL into the model at once, which is why commit has
		// nothing left to copy.
		fileBrowser.addChangeListener(e -> {			
			ClcUrlBean selectedUrl = this.fileBrowser.getSelectedUrl();
			model.setSelectedUrl(selectedUrl);
		});
		contents.addComponentGroup("File with metadata", fileBrowser, 2);
		
		this.dateFormatWidgets = new NewMetadataFromFileDateFormatWidgets(model.getDateFormatHolder());
		// The date format widgets add themselves to this panel using the constraints set up here,
		// starting at column 0, row 0.
		JPanel formatsPanel = new JPanel(new GridBagLayout());
		GridBagConstraints formatsConstraints = new GridBagConstraints();
		formatsConstraints.gridx = 0;
		formatsConstraints.gridy = 0;
		formatsConstraints.insets = new Insets(0, 5, 5, 5);
		formatsConstraints.fill = GridBagConstraints.HORIZONTAL;
		dateFormatWidgets.addTo(formatsPanel, formatsConstraints);
		contents.addComponentGroup("Formats", formatsPanel, 2);
		
		this.previewWidget = new FromFileImportableTablePreviewWidget();
		JComponent previewComponent = previewWidget.getComponent();
		
		// The preview group gets a different last argument from the file and format groups.
		contents.addComponentGroup("Preview", previewComponent, 1);

		contents.addSingleComponent(warningLabel);		
	}
	
	public ConfigureImportStepModel getModel() {
		return (ConfigureImportStepModel) super.getModel();
	}

	
	@Override
	public boolean commit() {		
		// Always succeeds; all input already lives in the model.
		return true;
	}

	@Override
	public void updateUI() {
		// Refreshes file selection, formats and preview in that order from the model.
		ConfigureImportStepModel model = getModel();
		updateFileSelection(model);
		updateFormats(model);
		updatePreviewTable(model);
	}
	
	private void updateFileSelection(ConfigureImportStepModel model) {
		ClcUrlBean selectedUrl = model.getSelectedUrl();
		fileBrowser.setSelectedUrl(selectedUrl);
	}
		
	private void updateFormats(ConfigureImportStepModel model) {
		dateFormatWidgets.update();
	}	

	private void updatePreviewTable(ConfigureImportStepModel model) {
		// If this update loads a new table through getOrCreateImportableTable, the error read on
		// the next line already reflects it; a null error clears the label.
		previewWidget.update();
		String fileContentsError = model.getImportableTableError();
		warningLabel.setOrClearMessage(fileContentsError);
	}
		
	
	@Override
	public JComponent getUI() {
		return contents;
	}
	
	/**
	 * Supplies the preview with the model's cached table instead of loading the file again.
	 */
	private class FromFileImportableTablePreviewWidget extends ImportableTablePreviewWidget {
		public ImportableTable getImportableTable() {
			return ConfigureImportStepView.this.getModel().getOrCreateImportableTable();
		}
	}	
	
	private class NewMetadataFromFileDateFormatWidgets extends MetadataFileDateFormatWidgets {

		public NewMetadataFromFileDateFormatWidgets(MetadataFileDateFormatHolder dateFormatHolder) {
			super(dateFormatHolder);
		}
		
		@Override
		protected File getSelectedFile() {
			return ConfigureImportStepView.this.getModel().getSelectedFile();
		}
	}
	
}
