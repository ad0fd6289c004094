/*
 * Drives a two-step export dialog: an optional step asks whether gap positions go into the output,
 * then a step picks a destination file in a trimmed-down file chooser. The outer model owns both
 * step models. getFirstStep starts at the gap step only when the constructor flag is set; the gap
 * step's next() leads to the file step, whose next() returns null to end the sequence. Each view
 * copies its widget values into its step model on commit, and callers read the results through
 * includeGaps, getSelectedFile and getFileFilter after the dialog closes. Each step saves and
 * restores its value in State under its own key.
 */
package com.zalvevio.progene.editors.sequence.actions;

import com.zalvevio.api.base.util.FileUtil;
import com.zalvevio.api.base.util.State;
import com.zalvevio.api.clc.exportplugins.CsvFileFilter;
import com.zalvevio.api.free.datatypes.framework.history.ClcStack;
import com.zalvevio.api.free.editors.framework.Editor;
import com.zalvevio.api.free.gui.StandardLayout;
import com.zalvevio.api.free.gui.components.ClcFileExportChooser;
import com.zalvevio.api.free.gui.components.JFileChooserHelper;
import com.zalvevio.api.free.gui.components.SimpleFileSystemView;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepLayout;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

/**
 * Export Graphics wizard with an optional gap options step and a file step
 *
 */
public class ExportGraphicsWizardModel extends ClcWizardModel {
	
	
	/**
	 * Editor that was current when the wizard was built; its object's name seeds the suggested
	 * file name in the file step.
	 */
	private Editor editor;
	
	private GapModel outputModel;
	private FileStepModel fileStepModel;
	/**
	 * Chooses whether the wizard opens on the gap step or goes straight to the file step.
	 */
	private boolean useGapOption;
	
	/**
	 * Constructor
	 * @param manager
	 * @param helpPropertyId
	 * @param useGapOption if true a step with gap options will be shown
	 */
	public ExportGraphicsWizardModel(WorkbenchManager manager, String helpPropertyId, boolean useGapOption) {
		super(manager, helpPropertyId);
		
		editor = manager.getEditorManager().getCurrentEditor();
		this.useGapOption = useGapOption;
		outputModel = new GapModel();
		fileStepModel = new FileStepModel();
	}

	/**
	 * Finish is offered only once the file step is in the step history, so the gap step alone
	 * never completes the wizard.
	 */
	public boolean isFinishable(ClcStack<ClcWizardStepModel> stepHistory) {
		return stepHistory.contains(fileStepModel);
	}
	
	protected ClcWizardStepModel getFirstStep() {
		if (useGapOption) {
			return outputModel;
		} else {
			return fileStepModel;
		}
	}

	public String getDescription() {
		return "Export Graph to CSV";
	}
	
	
	/**
	 * Still answers when the gap step was not shown; the field starts as true.
	 */
	public boolean includeGaps() {
		return outputModel.includeGaps;
	}
	
	public File getSelectedFile() {
		return fileStepModel.getSelectedFile();
	}
	
	/**
	 * Delegates through the file step model to its view's chooser, so the file step's UI must have
	 * been built for this to return a filter.
	 */
	public FileFilter getFileFilter() {
		return fileStepModel.getFileFilter();
	}
	
	
	
	/**
	 * Step model for the gap choice; the flag defaults to true and is saved under its own key so
	 * the last choice comes back next time.
	 */
	private class GapModel extends ClcWizardStepModel {
		
		private static final String UKEY_GAPS = "gaps";
		private GapStepView view;
		
		boolean includeGaps = true;
		
		public GapModel() {
			setDescription("Output options");
		}
		
		public void loadState(State state) {
			super.loadState(state); 
			// Falls back to the current value when the key is absent, so a state without it keeps
			// the default of true.
			includeGaps = (Boolean)state.get(UKEY_GAPS, Boolean.class, includeGaps);
		}
		
		public State saveState() {
			State state = super.saveState();
			state.put(UKEY_GAPS, includeGaps); 
			return state;
		}
		
		/**
		 * The gap step always continues to the file step.
		 */
		public ClcWizardStepModel next() {
			return fileStepModel;
		}
		
		public String getUniqueStepID() {
			return "gap_step";
		}
		
		public ClcWizardStepView getView() {
			if (view==null) {
				view = new GapStepView(this);
			}
			return view;
		}
		
		public boolean isIncludeGaps() {
			return includeGaps;
		}
		
		/**
		 * Fires a model change so the wizard re-evaluates the step after the view commits.
		 */
		public void setIncludeGaps(boolean includeGaps) {
			this.includeGaps = includeGaps;
			fireModelChanged();
		}
		
	}
	
	private class GapStepView extends ClcWizardStepView {
		
		private ClcWizardStepLayout buttonPanel; 
		private JRadioButton includeGapsBut;
		private JRadioButton excludeGapsBut;
		
		public GapStepView(ClcWizardStepModel model) {
			super(model);
		}
		
		/**
		 * Copies the radio choice into the model and always returns true, so this step never
		 * blocks moving on.
		 */
		public boolean commit() { 
			getThisModel().setIncludeGaps(includeGapsBut.isSelected());
			return true;
		}
		
		private GapModel getThisModel() {
			return (GapModel)getModel();
		}
		
		/**
		 * Needs getUI to have run first, since the buttons are created there; one button is
		 * selected from the model value and the other is cleared.
		 */
		public void updateUI() {
			includeGapsBut.setSelected(getThisModel().isIncludeGaps());
			excludeGapsBut.setSelected(!getThisModel().isIncludeGaps());
		}
		
		public JComponent getUI() {
			if (buttonPanel==null) {
				buttonPanel = new ClcWizardStepLayout();
				includeGapsBut = new JRadioButton("Export including gaps");
				excludeGapsBut = new JRadioButton("Export excluding gaps");

				// The ButtonGroup makes the two buttons mutually exclusive, so commit only has to
				// read the include button.
				ButtonGroup g = new ButtonGroup();
				g.add(includeGapsBut);
				g.add(excludeGapsBut);
				
				StandardLayout radios = new StandardLayout();
				radios.addComp(includeGapsBut);
				radios.addComp(excludeGapsBut);
				
				buttonPanel.addComponentGroup("Export options", radios);
			}
			return buttonPanel;
		}
		
	}
	
	
	private class FileStepModel extends ClcWizardStepModel {
		
		private File selectedFile;
		private static final String UKEY_FILE = "file";
		private FileStepView view;
		
		public FileStepModel() {
			setDescription("Save in file");
		}
		
		public void loadState(State state) {
			super.loadState(state);
			// Without a stored path the file defaults to the relative path ".".
			selectedFile = new File((String)state.get(UKEY_FILE, String.class, "."));
		}
		
		public State saveState() {
			State state = super.saveState();
			state.put(UKEY_FILE, selectedFile.getPath());
			return state;
		}
		
		public String getUniqueStepID() {
			return "file";
		}
		
		public ClcWizardStepView getView() {
			if (view==null) {
				view = new FileStepView(this);
			}
			return view;
		}
		
		/**
		 * Returning null marks this as the last step.
		 */
		public ClcWizardStepModel next() {
			return null;
		}
		
		
		public File getSelectedFile() {
			return selectedFile;
		}
		
		public void setSelectedFile(File selectedFile) {
			this.selectedFile = selectedFile;
			fireModelChanged();
		}
		
		
		public FileFilter getFileFilter() {
			return view.getFileFilter();
		}
		
		
	}
	
	
	private class FileStepView extends ClcWizardStepView {
		
		private JTextField fileNameField;
		private ClcFileExportChooser fileChooser;
		private JPanel ui;
		private JLabel dirContLabel;
		
		public FileStepView(ClcWizardStepModel model) {
			super(model);
		}
		
		public boolean commit() {
			// An empty name rejects the commit, keeping the wizard on this step.
			if ("".equals(fileNameField.getText())) {
				return false;
			}
			// Joins the directory label text, filled by the chooser's updateDirectoryField, with
			// the typed name; for example directory /data and name graph give /data/graph where
			// the separator is '/'.
			File selectedFile = new File(dirContLabel.getText() + File.separatorChar + fileNameField.getText());
			((FileStepModel)getModel()).setSelectedFile(selectedFile);
			// The model already holds the new file; the existence check alone decides whether the
			// commit succeeds.
			return ClcFileExportChooser.checkForFileExistance(fileChooser, selectedFile);
		}
		
		public void updateUI() {
			File selectedFile = ((FileStepModel)getModel()).getSelectedFile();
			// Points the chooser at the parent folder of the last chosen file so the user starts
			// where they left off.
			if (selectedFile!=null) {
				File dir = selectedFile.getParentFile(); 
				fileChooser.setCurrentDirectory(dir);
				fileChooser.ensureFileIsVisible(dir);
			}
			
			// The CSV filter is posted to the Swing event queue, so it is applied after the
			// current call returns.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					fileChooser.setFileFilter(new CsvFileFilter());
				}
			});
		}
		
		
		public FileFilter getFileFilter() {
			return fileChooser.getFileFilter();
		}
		
		
		public JComponent getUI() {
			if (ui==null) {
				JLabel namelabel = new JLabel("Name:");
				JLabel dirLabel = new JLabel("Directory:");
				dirContLabel = new JLabel();
				fileNameField = new JTextField();
				
				// The object name, with illegal characters removed, becomes the suggested file
				// name.
				String name = editor.getObject().getName();
				
				try {
					
					// The anonymous subclass redirects the chooser's own name and directory
					// updates to this view's text field and label, each posted to the event queue,
					// and reports filter changes through fireNextable so the wizard re-checks
					// whether it can move on.
					fileChooser = new ClcFileExportChooser("Export Graph to CSV", "/", FileUtil.removeIllegalCharacters(name)) {
						
						private static final long serialVersionUID = 5260169951419813281L;

						protected void updateTextField(JTextField field, final String objectName) {
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									fileNameField.setText(objectName);
								}
							});
						}
						
						protected String getFileNameFromField(JTextField field) {
							return fileNameField.getText();
						}
						
						protected void updateDirectoryField(final String directoryName) {
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									dirContLabel.setText(directoryName);
								}
							});
						}
						
						protected void filterUpdated() {
							fireNextable();
						}
						
					};
					
				} catch (Exception e) {
					
					// If building the chooser with the default file-system view throws, an
					// identical chooser is built over a SimpleFileSystemView instead.
					fileChooser = new ClcFileExportChooser("Export Graph to CSV", "/", FileUtil.removeIllegalCharacters(name), new SimpleFileSystemView()) {
						
						private static final long serialVersionUID = 5260169951419813281L;

						protected void updateTextField(JTextField field, final String objectName) {
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									fileNameField.setText(objectName);
								}
							});
						}
						
						protected String getFileNameFromField(JTextField field) {
							return fileNameField.getText();
						}
						
						protected void updateDirectoryField(final String directoryName) {
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									dirContLabel.setText(directoryName);
								}
							});
						}
						
						protected void filterUpdated() {
							fireNextable();
						}
						
					};
					
					
				}
				
				fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				// With the accept-all filter removed, only the filters the code sets, such as the
				// CSV filter from updateUI, are offered.
				fileChooser.setAcceptAllFileFilterUsed(false);
				// Hides the chooser's own approve and cancel buttons so only the wizard's buttons
				// move the flow.
				fileChooser.setControlButtonsAreShown(false);
				
				JFileChooserHelper.addQuickNavigationToJFileChooser(fileChooser);
				// Hides the chooser's built-in name field and its label, leaving the separate name
				// field below as the only one.
				removeFileStuff(fileChooser);
				
				ui = new JPanel();
				ui.setLayout(new GridBagLayout());
				
				// The chooser spans both columns of row 0 and takes all extra space; rows 1 and 2
				// pair a fixed label with the directory text and the name field, which stretch
				// horizontally.
				ui.add(fileChooser, 
						new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 2, 0, 2), 0, 0));
				ui.add(dirLabel, 
						new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 2, 0, 7), 0, 0));
				ui.add(dirContLabel, 
						new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(7, 2, 0, 7), 0, 0));
				ui.add(namelabel, 
						new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
				ui.add(fileNameField, 
						new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 7, 7), 0, 0));
				
			}
			return ui;
		}
		
		
		/**
		 * Walks the component tree depth-first, hiding every JTextField and any JLabel whose text
		 * starts with "file name" in any case.
		 */
		private void removeFileStuff(Component comp) {
			if (comp instanceof JTextField) {
				comp.setVisible(false);
			}
			if (comp instanceof JLabel) {
				if (((JLabel)comp).getText().toLowerCase().startsWith("file name")) {
					comp.setVisible(false);
				}
			}
			if (comp instanceof Container) {
				Component[] components = ((Container)comp).getComponents();
				for (int i = 0; i < components.length; i++) {
					removeFileStuff(components[i]);
				}
			}
		}
		
		
	}
	
}
