/*
 * Asks for a file whose header row supplies new column names, along with its text encoding and
 * field separator. The constructor restores the last file location from the user setting
 * METADATA_IMPORT_LOCATION, builds a three-row form and shows the dialog modally, so it blocks
 * until the user closes it. After that the caller reads the choices through getSelectedFile,
 * getSelectedEncoding and getSelectedSeparator. The encoding and separator choices are disabled
 * when MetadataImportTools treats the chosen file as a spreadsheet.
 */
package com.zalvevio.progene.metadata;

import com.zalvevio.api.clc.gui.components.SimpleAction;
import com.zalvevio.api.clc.util.MetadataImportTools;
import com.zalvevio.api.free.gui.components.FileChooserFactory;
import com.zalvevio.api.free.gui.dialog.ClcDialog;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.nio.charset.Charset;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog for choosing a file, with encoding and separator, from whose
 * headers columns are imported
 */
public class EditColumnsImportHeaderDialog extends ClcDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Created on first use by getFileChooser and kept, so later openings reuse it.
	 */
	private JFileChooser fileChooser;

	/** Currently selected file */
	private File selectedFile;

	/** Field showing the selected file */
	private JTextField filenameField;

	/** Selector for file encoding */
	private JComboBox<String> charsets;

	/** Label for the separator dropdown */
	private JLabel separatorLabel;

	/** Selector for the file separator */
	private JComboBox<MetadataImportTools.Separator> separators;

	/**
	 * Supplies the parent frame, the user settings and the action builder.
	 */
	private WorkbenchManager manager;

	/** Latest file location */
	private String lastFile;

	/**
	 * Create a new EditColumnsImportHeaderDialog
	 */
	public EditColumnsImportHeaderDialog(WorkbenchManager manager) {
		// A null third caption gives the dialog no help button.
		super(manager.getCurrentMainFrame(), "OK", "Cancel",null);
		this.manager = manager;
		this.setTitle("Import columns from headers");

		Object currentPathSetting = manager.getUserSettingsManager().getObject("METADATA_IMPORT_LOCATION");
		// showFileBrowser stores a File under this key, so toString gives its path; with no stored
		// value the chooser starts in the user's home folder.
		lastFile = currentPathSetting != null ? currentPathSetting.toString() : System.getProperty("user.home");

		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints(0, 0,
				1, 1, 1, 0, 
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 5, 0), 0, 0);

		// ------------ Filename
		JLabel filenameLabel = new JLabel("Filename:");
		JButton fileButton = new JButton(SimpleAction.build()
				.withIconPath("actions/browse")
				.describedAs("Open file to import")
				.executing(this::showFileBrowser)
				.done(manager));
		// The field first shows the full stored path; after a selection showFileBrowser puts only
		// the file name in it.
		filenameField = new JTextField(lastFile);
		filenameField.setEditable(false);
		addLabelComponent(filenameLabel, filenameField, fileButton, panel, gbc);
		// A file is preselected only if the stored path is an existing regular file; a folder,
		// such as the home folder, leaves selectedFile null.
		File file = new File(lastFile);
		if(file.isFile()) {
			selectedFile = file;
		}

		// ------------ Encoding
		JLabel encodingLabel = new JLabel("Encoding:");
		charsets = new JComboBox<String>(
				Charset.availableCharsets().keySet().toArray(new String[0]));
		charsets.setSelectedItem("UTF-8");
		encodingLabel.setLabelFor(charsets);
		addLabelComponent(encodingLabel, charsets, null, panel, gbc);

		// ------------ Separator
		separatorLabel = new JLabel("Separator:");
		separators = new JComboBox<MetadataImportTools.Separator>(
				MetadataImportTools.Separator.values());
		separators.setSelectedItem(MetadataImportTools.Separator.SEMICOLON);
		separatorLabel.setLabelFor(separators);
		addLabelComponent(separatorLabel, separators, null, panel, gbc);

		// Set the correct enabled states for the lower two
		updateEnabledStates();

		// Layout
		this.setComponent(panel);
		// Because the dialog is modal, setVisible(true) returns only when it closes, so the
		// constructor finishes only after the user is done.
		this.setModal(true);
		this.setMinimumSize(new Dimension(500, 300));
		this.setLocationRelativeTo(manager.getCurrentMainFrame());
		this.setVisible(true);
	}


	/**
	 * Create the file chooser component if needed
	 */
	private JFileChooser getFileChooser() {
		// The first call opens at lastFile; later calls rescan the folder so files that appeared
		// since the last visit are listed.
		if(fileChooser == null) {
			fileChooser = FileChooserFactory.begin()
					.setDirectory(lastFile)
					.done();
			fileChooser.setDialogTitle("Select file for column import");
			fileChooser.setApproveButtonText("Select");
			fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			fileChooser.setMultiSelectionEnabled(false);
		} else {
			fileChooser.rescanCurrentDirectory();
		}
		return fileChooser;
	}


	/**
	 * Display the file browser
	 */
	private void showFileBrowser() {
		final int returnVal = getFileChooser().showOpenDialog(manager.getCurrentMainFrame());

		// Cancelling keeps the earlier selection; approving saves the file as the new import
		// location and updates the enabled states.
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			selectedFile = fileChooser.getSelectedFile();
			manager.getUserSettingsManager().putObject("METADATA_IMPORT_LOCATION", selectedFile);
			filenameField.setText(selectedFile.getName());
			updateEnabledStates();
		}
	}


	/**
	 * Ensure the correct enabled state on the encoding/separator choices
	 */
	private void updateEnabledStates() {
		// With no file, or a file that is not a spreadsheet, the user can set encoding and
		// separator.
		if(selectedFile != null && MetadataImportTools.isSpreadsheet(selectedFile)) {
			charsets.setEnabled(false);
			separators.setEnabled(false);
		} else {
			charsets.setEnabled(true);
			separators.setEnabled(true);			
		}
	}

	// ============================================================
	// Public methods
	// ============================================================  
	public MetadataImportTools.Separator getSelectedSeparator() {
		// Returns the selection even when the box is disabled for spreadsheets.
		return (MetadataImportTools.Separator) separators.getSelectedItem();
	}

	public String getSelectedEncoding() {
		return (String) charsets.getSelectedItem();
	}

	public File getSelectedFile() {
		// Null when the stored location was not a file and the user has not chosen one.
		return selectedFile;
	}





	// ============================================================
	// Private methods
	// ============================================================
	private void addLabelComponent(JLabel label, JComponent comp1, JComponent comp2, Container container, GridBagConstraints c) {
		// Fills one row of a grid that all three rows share. The label takes column 0 and does not
		// grow. comp1 takes column 1, grows, and spans two columns when there is no comp2, so rows
		// without a button reach the same right edge. The shared gridy is then raised by one for
		// the next row.
		c.fill   = GridBagConstraints.NONE;
		c.gridwidth = 1;
		c.weightx = 0;
		c.gridx = 0;
		container.add(label,c);

		c.fill   = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		c.gridx = 1;      
		c.gridwidth = comp2==null ? 2 : 1;
		container.add(comp1,c); 
		if(comp2 != null) {
			c.fill   = GridBagConstraints.NONE;
			c.gridwidth = 1;
			c.weightx = 0;
			c.gridx = 2;      
			container.add(comp2,c);
		}
		c.gridy++;  
	} 
}
