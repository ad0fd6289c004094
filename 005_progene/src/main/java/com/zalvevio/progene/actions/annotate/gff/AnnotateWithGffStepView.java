/*
 * Provides a Swing wizard step that collects the GFF annotation settings: the file URL, an
 * optional override for the annotation type, an optional qualifier key for naming, and whether to
 * ignore duplicates. getUI builds the controls once, updateUI copies values from the step model's
 * parameters into them, and commit checks the file field and writes the values back. Every read
 * and write goes through an AnnotateWithGffParameters wrapper made over the model's parameters.
 * The serverBrowsable and localBrowsable flags decide which locations the browse dialog offers,
 * which URLs commit accepts and which URLs updateFileField displays. updateUI and commit use
 * fields that only exist after getUI has run.
 */
package com.zalvevio.progene.actions.annotate.gff;

import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;
import com.zalvevio.api.base.io.ClcFileFilter;
import com.zalvevio.api.base.util.FileUtil;
import com.zalvevio.api.base.util.clcurl.ClcFileUrl;
import com.zalvevio.api.base.util.clcurl.ClcLocalFileUrl;
import com.zalvevio.api.base.util.clcurl.ClcUrlFactory;
import com.zalvevio.api.base.util.clcurl.InvalidClcUrlException;
import com.zalvevio.api.free.algorithm.wizard.AlgoWizardStepModel;
import com.zalvevio.api.free.gui.StandardLayout;
import com.zalvevio.api.free.gui.components.fileselector.FileSelectorDialog;
import com.zalvevio.api.free.gui.components.fileselector.FileSelectorFactory;
import com.zalvevio.api.free.gui.components.fileselector.MultiSourceFileSelector;
import com.zalvevio.api.free.gui.dialog.ClcDialog;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepLayout;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.base.algo.annotate.gff.AnnotateWithGffParameters;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class AnnotateWithGffStepView extends ClcWizardStepView {

	/**
	 * Stays null until the first getUI call, and getUI uses it to build the controls only once.
	 */
	private ClcWizardStepLayout stepPanel;
	private JTextField fileField;
	private JRadioButton replaceTypeButton;
	private JRadioButton keepTypeButton;
	private JCheckBox ignoreDuplicatesCheckBox;
	private JTextField typeField;
	private JRadioButton replaceNameButton;
	private JRadioButton keepNameButton;
	private JTextField nameField;
	private final WorkbenchManager manager;
	private JButton browseButton;
	/**
	 * The constructor defaults this to false and localBrowsable to true; the setters must be
	 * called before the user browses or commits to take effect.
	 */
	private boolean serverBrowsable;
	private boolean localBrowsable;

	public AnnotateWithGffStepView(ClcWizardStepModel model, WorkbenchManager manager) {
		super(model);
		this.manager = manager;
		this.serverBrowsable = false;
		this.localBrowsable = true;
	}

	private AnnotateWithGffParameters getParams() {
		// Builds a new wrapper over the step model's parameters on every call; the model is
		// assumed to be an AlgoWizardStepModel.
		return new AnnotateWithGffParameters(((AlgoWizardStepModel)getModel()).getParameters(), manager);
	}

	public void setServerBrowsable(boolean b) {
		serverBrowsable = b;
	}

	public void setLocalBrowsable(boolean b) {
		localBrowsable = b;
	}

	/**
	 * Returns false after showing a message on the first failed check. The checks run in order:
	 * empty text, URL parsing, whether the location is allowed, and whether a local file exists.
	 * On success it stores the type, name and duplicate settings.
	 */
	public boolean commit() {
		String url = fileField.getText();

		if (url.length() == 0) {
			ClcMessages.showInformation(manager.getCurrentMainFrame(), "Please select a file", "No file");
			return false;
		}

		ClcFileUrl fileUrl = null;
		try {
            // A URL that parses but is not a file URL fails the cast with ClassCastException, and
            // it gets the same message as an unparseable one.
            fileUrl = (ClcFileUrl)ClcUrlFactory.createClcUrl(url);
        } catch (ClassCastException e) {
            ClcMessages.showInformation(manager.getCurrentMainFrame(), "The URL given is not a CLC file url: "+url, "Invalid URL");
			return false;
        } catch (InvalidClcUrlException e) {
            ClcMessages.showInformation(manager.getCurrentMainFrame(), "The URL given is not a CLC file url: "+url, "Invalid URL");
			return false;
        }

        // The file URL is written before the location checks below, so it is already in the
        // parameters even when a later check returns false.
        getParams().setFile(fileUrl);
		// Stays 0 for server URLs, so the large-file warning below can only fire for local files.
		long length = 0;
		if( fileUrl instanceof ClcLocalFileUrl ) {
			if( !localBrowsable ) {
				ClcMessages.showInformation(manager.getCurrentMainFrame(), "Local file URLs are not allowed", "Invalid URL");
				return false;
			}
			
			File f = ClcUrlFactory.getFileFrom(fileUrl);
			if( !f.exists() ) {
				ClcMessages.showInformation(manager.getCurrentMainFrame(), "The file could not be found: "+url, "Missing file");
				return false;
			}
			length = f.length();
		} else {
			if( !serverBrowsable ) {
				ClcMessages.showInformation(manager.getCurrentMainFrame(), "Server file URLs are not allowed", "Invalid URL");
				return false;
			}				
		}

		// The threshold is 10,000,000 bytes. A 12,000,000-byte file shows the warning, but commit
		// still goes on and returns true.
		if( length > 10000000L ) {
			ClcMessages.showWarning(manager.getCurrentMainFrame(), "This operation cannot be undone. If you proceed, current undo information will be lost.", "Warning");
        }

		// With the keep option the type is null. With replace selected and an empty field, an
		// empty string is stored rather than null.
		if (replaceTypeButton.isSelected()) {
			getParams().setEnforcedType(typeField.getText());
		} else {
			getParams().setEnforcedType(null);
		}

		// Follows the same rule as the type: null means keep the annotated name, and otherwise the
		// field text is used as the qualifier key.
		if (replaceNameButton.isSelected()) {
			getParams().setKeyForNaming(nameField.getText());
		} else {
			getParams().setKeyForNaming(null);
		}

		getParams().setKeyForIgnoreDuplicates(ignoreDuplicatesCheckBox.isSelected());

		return true;
	}

	public JComponent getUI() {
		if (stepPanel == null) {
			stepPanel = new ClcWizardStepLayout();
			
            fileField = new JTextField();
            fileField.setColumns(35);
            // setMinWidth reads fileField's size, so fileField has to be created before any call
            // to it.
            setMinWidth(fileField);
            StandardLayout panel = new StandardLayout();
            panel.addComp(fileField);
            browseButton = new JButton("Browse");
            browseButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                	// The dialog allows a single selection, offers locations according to the two
                	// flags, and filters on gff, gtf, gvf and gff3 plus the variants that
                	// FileUtil.includeZipped adds.
                	MultiSourceFileSelector fileSelector = FileSelectorFactory.createFilter().forSingleSelection().includeLocalLocations(localBrowsable).includeServerLocations(serverBrowsable).
                		withFileFilter(new ClcFileFilter( FileUtil.includeZipped(new String[] {"gff", "gtf", "gvf", "gff3"}), "GFF/GTF/GVF" )).createFileSelector();
                	
            		FileSelectorDialog selectorDialog = fileSelector.createFileSelectorDialog( SwingUtilities.getWindowAncestor(stepPanel));
            		ClcDialog.UserResponse response = selectorDialog.showBrowseDialog();
            		// Cancelling leaves the field as it was, while a confirmed dialog with nothing
            		// selected clears it.
            		if( response == ClcDialog.UserResponse.USER_CONFIRMED ) {
            			List<ClcUrlBean> files = fileSelector.getSelectedFiles();
            			if( !files.isEmpty() ) {
            				try {
            					// Only the first selected file is used. A URL from the selector
            					// that cannot be parsed is rethrown as an unchecked
            					// IllegalStateException.
            					ClcFileUrl clcUrl = ClcUrlFactory.castToFileUrl( ClcUrlFactory.createClcUrl(files.get(0).getUrl()) );
            					updateFileField(clcUrl);
            				} catch (InvalidClcUrlException e1) {
                                throw new IllegalStateException(e1);
                            }    					
            			} else {
            				updateFileField(null);
            			}
            		}                		
                }
            });
            panel.addComps(browseButton, (JComponent) Box.createGlue());
            stepPanel.addComponentGroup("Choose GFF/GTF/GVF file", panel);
			
			StandardLayout typePanel = new StandardLayout();
			stepPanel.addComponentGroup("Type handling", typePanel);

			keepTypeButton = new JRadioButton("Keep annotated type");
			typePanel.addComp(keepTypeButton);

			typeField = new JTextField();
			typeField.setColumns(15);
            setMinWidth(typeField);
			replaceTypeButton = new JRadioButton("Replace all annotation types with:");

			ButtonGroup buttonGroup = new ButtonGroup();
			buttonGroup.add(keepTypeButton);
			buttonGroup.add(replaceTypeButton);

			// Keep is selected by default, so a fresh step stores a null enforced type.
			keepTypeButton.setSelected(true);

			typePanel.addComps(replaceTypeButton, typeField);

			StandardLayout namePanel = new StandardLayout();
			stepPanel.addComponentGroup("Name handling", namePanel);

			keepNameButton = new JRadioButton("Keep annotated name");
			namePanel.addComp(keepNameButton);
		
			nameField = new JTextField();
			nameField.setColumns(10);
            setMinWidth(nameField);
			replaceNameButton = new JRadioButton("Replace all annotation names with this qualifier (if exists):");
			
			// The variable is reused for a new group, so the name choice is independent of the
			// type choice.
			buttonGroup = new ButtonGroup();
			buttonGroup.add(keepNameButton);
			buttonGroup.add(replaceNameButton);

			keepNameButton.setSelected(true);

			namePanel.addComps(replaceNameButton, nameField);
			
			StandardLayout duplicatePanel = new StandardLayout();
			stepPanel.addComponentGroup("Duplicate annotation handling", duplicatePanel);

			ignoreDuplicatesCheckBox = new JCheckBox("Ignore duplicate annotation", false);
			duplicatePanel.addComp(ignoreDuplicatesCheckBox);	

		}
		return stepPanel;
	}

	private void setMinWidth(JTextField textField) {
        // Each text field gets fileField's preferred width (35 columns) and fileField's minimum
        // height as its minimum size, so all the fields share the file field's minimum width.
        textField.setMinimumSize( new Dimension(fileField.getPreferredSize().width, (int)fileField.getMinimumSize().getHeight()) );		
	}

	public void updateUI() {
		// Needs the controls from getUI, since every branch below writes to them.
		ClcFileUrl clcUrl = getParams().getFile();
		updateFileField(clcUrl);
		
		String type = getParams().getEnforcedType();
		// A null type selects keep and leaves the text field unchanged, while a non-null type
		// selects replace and fills in the field.
		if (type != null) {
			replaceTypeButton.setSelected(true);
			typeField.setText(type);
		} else {
			keepTypeButton.setSelected(true);
		}

		String name = getParams().getKeyForNaming();
		if (name != null) {
			replaceNameButton.setSelected(true);
			nameField.setText(name);
		} else {
			keepNameButton.setSelected(true);
		}
	}

	/**
	 * Shows nothing for a null URL or one in a location that is not currently allowed. A local URL
	 * shows its resource text, and any other URL shows its full string form.
	 */
	private void updateFileField(ClcFileUrl clcUrl) { 
		if( clcUrl == null ) {
			fileField.setText("");
		} else {
			if( !(clcUrl instanceof ClcLocalFileUrl) && !serverBrowsable ) {
				// Don't show illegal places!
				fileField.setText( "" );
			} else if( clcUrl instanceof ClcLocalFileUrl && localBrowsable == false ) {
				// Don't show illegal places!
				fileField.setText( "" );
			} else if( clcUrl instanceof ClcLocalFileUrl ) {
				// For local URLs, the resource text from getResource is shown rather than the full
				// URL string.
				ClcLocalFileUrl localUrl = (ClcLocalFileUrl)clcUrl;
				fileField.setText( localUrl.getResource() );
			} else {
				fileField.setText( clcUrl.asString() );
			}
		}
	}
}
