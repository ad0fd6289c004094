/*
 * A context-menu action that turns a CDS or ORF annotation on a nucleotide sequence into a new
 * protein sequence. init adds it to four feature action groups, and setContext decides for each
 * clicked feature whether the entry shows and is enabled. execute builds a history entry, reads a
 * single stored "translation" annotation if one exists, and opens TranslationDialog. On confirm,
 * the dialog either rebuilds the protein from that stored text through
 * createFromAvailableTranslation, or translates the feature's coding region with the chosen
 * genetic code table. Either way the result opens in the current workspace on the event thread.
 * The dialog reads the sequence, featureInfo, editor and manager fields that the superclass sets.
 */
package com.zalvevio.progene.editors.newsequence.actions;

import com.zalvevio.api.base.bioinformatics.coding.CodingRegion;
import com.zalvevio.api.base.translation.TranslationTableEntry;
import com.zalvevio.api.base.translation.Translator;
import com.zalvevio.api.base.translation.TranslatorTools;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeEditor;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.actions.AbstractSequenceTypeFeatureAction;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.util.FeatureInfo;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.NucleotideSequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.FeatureTypes;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.region.Region;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import com.zalvevio.api.free.framework.help.HelpFetcher;
import com.zalvevio.api.free.gui.StandardLayout;
import com.zalvevio.api.free.gui.dialog.ClcDialog;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.ClcIconSize;
import com.zalvevio.api.free.gui.icon.ClcIconType;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

public class TranslateFeatureAction extends AbstractSequenceTypeFeatureAction {

	private static final long serialVersionUID = -6451198627081843818L;

	public static final String PLUGIN_GROUP = "progene";

	/**
	 * Replaced by each execute call, so it only refers to the most recent dialog.
	 */
	protected TranslationDialog dialog;

	/**
	 * Starts true; setContext overwrites it for every feature the action is offered for.
	 */
	private boolean isInMenu = true;

	public void init(WorkbenchManager manager) {
		super.init(manager);

		// The same instance is added to each of these four feature action groups, so one action
		// serves every editor that uses them.
		manager.getActionManager().findActionGroup("AlignmentFeatureOpenActionGroup").addAction(this);
		manager.getActionManager().findActionGroup("SequenceFeatureOpenActionGroup").addAction(this);
		manager.getActionManager().findActionGroup("SequenceListFeatureOpenActionGroup").addAction(this);
		manager.getActionManager().findActionGroup("SequenceClusterFeatureOpenActionGroup").addAction(this);
	}

	/**
	 * Check to see if menu entry should be added
	 */
	public void setContext(SequenceTypeEditor editor, Sequence sequence,
			FeatureInfo fi) {
		super.setContext(editor, sequence, fi);

		String type = fi.feature.getType();

		// Only nucleotide sequences show the entry; for any other sequence the entry is hidden and
		// the enabled state is left as it was.
		isInMenu = (sequence instanceof NucleotideSequence);

		if (isInMenu) {
			setEnabled(true);
			// The tooltip is cleared first so that a reason left from an earlier non-CDS feature
			// does not linger when this same action is reused for a CDS or ORF.
			putValue(SHORT_DESCRIPTION, null);

			// Other feature types, for example a gene, still appear in the menu but are disabled,
			// and the tooltip gives the reason.
			if (!type.equals(FeatureTypes.CDS) && !type.equals(FeatureTypes.ORF)) { 
				putValue(SHORT_DESCRIPTION,
						"Can only translate CDS and ORF annotations");
				setEnabled(false);
			}
		}
	}

	public boolean isInMenu() {
		return isInMenu;
	}

	public String getName() {
		return "Translate CDS/ORF...";
	}

	public int getPreferredMenuLocation() {
		return 25;
	}

	/**
	 * Get title for dialog
	 */
	protected String getWindowTitle() {
		return "Translate annotation";
	}

	/**
	 * Create a dialog asking the user how to translate the annotation
	 */
	protected void execute(ActionEvent e) {
		Feature feature = featureInfo.feature;

		// This entry is passed to the dialog, completed there, and attached to whichever protein
		// sequence is created.
		HistoryEntry entry =  new HistoryEntry("Translation of " + feature.getType() + " to Protein", getManager());
		entry.addParameterEntry("Sequence name", sequence.getName());
		entry.addParameterEntry(feature.getType() + " name", feature.getName());
		entry.addParameterEntry(feature.getType() + " region",feature.getRegion().toUserString());
		
		entry.addReferredObject(editor.getObject());
		
		String translation = null;
		// Only exactly one annotation value counts; zero or several values leave translation null,
		// which disables the existing-translation option in the dialog.
		Object[] translationAnno = feature.getAnnotation("translation");
		if (translationAnno.length == 1) {
			translation = (String) translationAnno[0];
		}

		dialog = getDialog(entry, translation);

		dialog.setVisible(true);
	}

	public double getVersion() {
		return 1.0;
	}

	public String getClassKey() {
		return "TranslateFeatureAction";
	}

	public ClcIcon createIcon() {
		return new DefaultClcIcon("editoractions/translate_cds");
	}

	protected TranslationDialog getDialog(HistoryEntry entry, String translation) {
		return new TranslationDialog(entry, translation);
	}

	/**
	 * Builds a protein sequence object by translating the whole nucleotide sequence with the
	 * standard translator, then overwrites its symbols from 0 to its length with the residues
	 * parsed from the annotation text. A null translation does nothing.
	 */
	private void createFromAvailableTranslation(final String translation, final HistoryEntry entry) {
		if (translation != null) {
			Feature feature = featureInfo.feature;

			// Strips line breaks, double quotes and all whitespace, so the text "MKV\n LL" in
			// quotes becomes MKVLL before it is mapped to protein alphabet indices.
			String transString = translation.replaceAll("[\n]", "");
			transString = transString.replaceAll("\"", "");
			transString = transString.replaceAll("\\s", "");

			Translator translator = TranslatorTools.getStandardDnaToProteinTranslator();

			final Sequence newSeq = translator.translate(sequence, sequence.getLength());

			newSeq.replaceSymbols(AlphabetTools.getProteinAlphabet().getSymbolIndices(transString), 0, newSeq.getLength());
			newSeq.setName(sequence.getName() + " translation of " + feature.getType() + " " + feature.getName());

			newSeq.addHistory(entry);

			// The new sequence is marked unsaved, and its undo history is cleared so the
			// construction steps cannot be undone.
			newSeq.setDirty(true);
			newSeq.getUndoManager().discardAllEdits();

			// Open a new editor with this new object
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					manager.getWorkspaceManager().getCurrentWorkspace().edit(new ClcObject[] {newSeq});
				}
			});
		}
	}

	/**
	 * The enabled state of tableBox is what confirmPressed uses to choose the mode: disabled means
	 * use the stored translation, enabled means translate with the selected table.
	 */
	private class TranslationDialog extends ClcDialog {
		private static final long serialVersionUID = -3498020084013187525L;
		private HistoryEntry historyEntry;
		private String translation;
		private JComboBox<TranslationTableEntry> tableBox;
		/**
		 * Captured from the combo box when the user confirms.
		 */
		private TranslationTableEntry translationTableEntry;

		/**
		 * Creates a new dialog letting the user choose between a genetic code
		 * translation table and the translation stored in the annotation.
		 */
		public TranslationDialog(HistoryEntry entry, String trans) {
			super(editor.getManager().getCurrentMainFrame(), "Translate", "Cancel", "Help");
			manager.getHelpBroker().enableHelpOnButton(getHelpButton(), HelpFetcher.fetchHelpReference(getHelpPropertyKey()), manager.getHelpBroker().getHelpSet());
			this.historyEntry = entry;
			this.translation = trans;

			StandardLayout panel = new StandardLayout();

			setTitle(getWindowTitle());

			String iconInfo = "messages/info";
			ClcIcon clcIcon = new DefaultClcIcon(iconInfo);
			Icon icon = clcIcon.deriveIconVariant(ClcIconSize.size48, ClcIconType.NORMAL);
			setIcon(icon);

			List<TranslationTableEntry> translators =  TranslatorTools.getRnaToProteinTranslationTable();

			// Lists the RNA-to-protein tables; each entry's number is later also used to build the
			// DNA translator.
			tableBox = new  JComboBox<TranslationTableEntry>(translators.toArray(new TranslationTableEntry[] {}));
			tableBox.setToolTipText("Select a genetic code translation table");

			JRadioButton existingTranslationBox = new JRadioButton("Extract existing translation from annotation");

			JRadioButton newTranslationBox = new JRadioButton("Select a genetic code translation table");
			ButtonGroup bg = new ButtonGroup();
			bg.add(newTranslationBox);
			bg.add(existingTranslationBox);

			panel.addComp(newTranslationBox);
			panel.addCompWithIndent(tableBox, 2);
			panel.addComp(existingTranslationBox);

			// The listeners below keep tableBox tied to the radio buttons: choosing the table
			// option enables it, choosing the existing-translation option disables it, and picking
			// a table selects the table option.
			tableBox.setEnabled(false);
			newTranslationBox.addItemListener(e -> {
					tableBox.setEnabled(true);
			});

			existingTranslationBox.addChangeListener(e -> {
					if (existingTranslationBox.isSelected()) {
						tableBox.setEnabled(false);
					}
			});

			tableBox.addItemListener(e -> {
					if (tableBox.getSelectedItem() != null) {
						newTranslationBox.setSelected(true);
					}
			});

			// With no stored translation, only the table option can be chosen.
			if (translation == null) {
				newTranslationBox.setSelected(true);
				existingTranslationBox.setEnabled(false);
			} else {
				existingTranslationBox.setSelected(true);
			}

			setComponent(panel);

			pack();

			setLocationRelativeTo(editor.getManager().getCurrentMainFrame());
		}

		@Override
		protected void confirmPressed() {

			// Read before super.confirmPressed runs.
			translationTableEntry  =  (TranslationTableEntry) tableBox.getSelectedItem();

			super.confirmPressed();

			// A disabled combo box means the existing-translation option is selected.
			if (!tableBox.isEnabled()) {
				createFromAvailableTranslation(translation, historyEntry);
			} else { // new translation
				Feature feature = featureInfo.feature;

				Translator trans = null;
				// The alphabet type picks a DNA or RNA translator with the same table number; any
				// other alphabet leaves trans null, and then no sequence is created.
				if (sequence.getAlphabetType().equalsIgnoreCase("dna")) {
					trans = TranslatorTools.getDnaToProteinTranslator(translationTableEntry.number);
				} else if (sequence.getAlphabetType().equalsIgnoreCase("rna")) {
					trans = TranslatorTools.getRnaToProteinTranslator(translationTableEntry.number);
				}

				if (trans != null) {

					// If the feature yields no coding region, the empty region from 0 to 0 is
					// translated instead.
					Region codingRegion = CodingRegion.valueOf(feature).asRegion();
					
					Sequence sub;
					if (codingRegion == null) {
						sub = sequence.getSubsequence(new Region(0, 0));
					} else {
						sub = sequence.getSubsequence(codingRegion);
					}
					
					// The subsequence's usage count is raised only while the translator works on
					// it.
					sub.increaseUsage();

					final Sequence newSeq = trans.translate(sub, 0);

					sub.decreaseUsage();

					newSeq.setName(sequence.getName() + " translation of " + feature.getType() + " " + feature.getName());

					// The chosen table is recorded in the history only in this mode.
					historyEntry.addParameterEntry("Genetic code translation table", translationTableEntry.toString());
					newSeq.addHistory(historyEntry);

					newSeq.setDirty(true);
					newSeq.getUndoManager().discardAllEdits();

					// Open a new editor with this new object
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							manager.getWorkspaceManager().getCurrentWorkspace().edit(new ClcObject[] {newSeq});
						}
					});
				}
			}
		}

		protected String getHelpPropertyKey() {
			return "TranslateAnnotationToProteinAction";
		}
	}//end of  TranslationDialog
}
