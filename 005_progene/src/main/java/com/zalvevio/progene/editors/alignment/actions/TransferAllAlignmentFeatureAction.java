/*
 * Adds an alignment-editor action that copies every annotation of the current sequence onto other
 * sequences of the same alignment. execute first asks for permission to add features to all
 * sequences, then shows a modal dialog with one checkbox per sequence. The dialog preselects each
 * other sequence unless it already has a feature of the clicked feature's type inside that
 * feature's region, and it disables the source sequence's box. On Copy, each source feature is
 * moved into alignment coordinates and then into each checked sequence's own coordinates. It is
 * tagged with a note, added to that sequence and logged in its history, all inside one undo block
 * that ends with a summary history entry on the alignment.
 */
package com.zalvevio.progene.editors.alignment.actions;

import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.base.tools.SequenceTools;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.AlignmentEditor;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.actions.AbstractSequenceTypeFeatureAction;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.SequenceType;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alignment.Alignment;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alignment.AlignmentSequenceIndexer;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.index.BasicIndexer;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.region.Region;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.region.RegionTools;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import com.zalvevio.api.free.datatypes.framework.permission.PermissionToolsUi;
import com.zalvevio.api.free.datatypes.framework.permission.Permissions;
import com.zalvevio.api.free.framework.help.HelpFetcher;
import com.zalvevio.api.free.gui.dialog.ClcDialog;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.EmptyIcon;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;


public class TransferAllAlignmentFeatureAction extends AbstractSequenceTypeFeatureAction
{
    private static final long serialVersionUID = 1L;

    public void init(final WorkbenchManager manager) {
        super.init(manager);
        // Registering in "AlignmentFeatureEditActionGroup" puts this action in the same group as
        // the other alignment feature edit actions.
        manager.getActionManager().findActionGroup("AlignmentFeatureEditActionGroup").addAction(this);
    }

    public double getVersion() {
        return 1.0;
    }

    public String getClassKey() {
        return "TransferAllAlignmentFeatureAction";
    }

    public String getName() {
        return "Copy all Annotations to Other Sequences";
    }

    public boolean invokesDialog() {
        return true;
    }

    public int getPreferredMenuLocation() {
        return 61;
    }

    @Override
    protected void execute(final ActionEvent e) throws PersistenceException
    {
        final Alignment alignment = ((AlignmentEditor) editor).getEditorModel().getAlignment();

        // The permission request covers every sequence in the alignment, because the targets are
        // not chosen until the dialog is shown; a refusal returns before any dialog appears.
        if (!PermissionToolsUi.seekPermission(
                SequenceTools.getSequences(SequenceType.ALL, alignment),
                Permissions.SEQUENCE_ADD_FEATURES, null, manager.getCurrentMainFrame())) {
            return;
        }

        final ClcDialog dialog = new AnnotationDialog();
        dialog.setTitle("Copy All Annotations");
        dialog.setVisible(true);
    }

    private class AnnotationDialog extends ClcDialog
    {
        private static final long serialVersionUID = 1L;

        /**
         * Entry i belongs to alignment sequence i, and confirmPressed relies on that index match
         * to find each target.
         */
        private JCheckBox[] checkBoxes;

        public AnnotationDialog()
        {
            super(editor.getManager().getCurrentMainFrame(), "Copy", "Cancel", "Help");

            setModal(true);

            final Alignment alignment = ((AlignmentEditor)editor).getEditorModel().getAlignment();

            checkBoxes = new JCheckBox[alignment.getSequenceCount()];

            final JPanel cbPanel = new JPanel();
            cbPanel.setLayout(new GridBagLayout());

            final GridBagConstraints contstraints = new GridBagConstraints(
                    0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                    new Insets(2,2,0,2), 0, 0);

            final Action selectAllAction = new AbstractAction("Select All") {
                private static final long serialVersionUID = 1L;

                public void actionPerformed(final ActionEvent e) {
                    for(int i=0;i<checkBoxes.length;i++){
                        // The source sequence is skipped (compared by identity), so its disabled
                        // box stays unchecked.
                        if(alignment.getSequence(i)!=sequence)
                            checkBoxes[i].setSelected(true);
                    }

                }
            };

            final Action deselectAllAction = new AbstractAction("Deselect All") {
                private static final long serialVersionUID = 1L;

                public void actionPerformed(final ActionEvent e) {
                    for(int i=0;i<checkBoxes.length;i++){
                        if(alignment.getSequence(i)!=sequence)
                            checkBoxes[i].setSelected(false);
                    }

                }
            };

            final JCheckBox allBox = new JCheckBox("<html><b>All</b></html>" );
            allBox.addActionListener( new ActionListener() {
                public void actionPerformed( final ActionEvent e ) {
                    // The bold "All" box only forwards to the two actions; it is not updated when
                    // single boxes are toggled.
                    if(allBox.isSelected()) selectAllAction.actionPerformed( e ); else deselectAllAction.actionPerformed( e );
                }
            } );

            cbPanel.add(allBox, contstraints);
            contstraints.gridy++;

            // Preselect every other sequence unless it already has a feature of the same type in the region
            OUTER:for (int i=0;i<checkBoxes.length;i++) {

                // The indexer maps between alignment columns and positions in sequence i.
                final BasicIndexer indexProvider = new AlignmentSequenceIndexer(alignment, i);

                checkBoxes[i] = new JCheckBox(editor
                        .getEditorModel().getLayoutModel().getSelectedFormatter()
                        .getName(alignment.getSequence(i)));

                cbPanel.add(checkBoxes[i], contstraints);
                contstraints.gridy++;

                if(alignment.getSequence(i)!=sequence){
                    checkBoxes[i].setSelected(true);

                    // featureInfo.region is in alignment coordinates, so converting it gives the
                    // clicked feature's span in sequence i's own positions, which becomes the
                    // min..max search range below.
                    final Region region = RegionTools.convertFromAlignmentCoordinates(featureInfo.region, indexProvider);

                    final int min = region.getFirstPos().getMin();
                    final int max = region.getLastPos().getMax();

                    // At the first overlapping feature whose type matches the clicked feature's,
                    // the box is unchecked and continue OUTER skips the rest. For example, if the
                    // clicked feature is a CDS and sequence i already has a CDS in that span,
                    // sequence i starts unchecked.
                    for (final Iterator<Feature> featureIterator = alignment.getSequence(i)
                            .getFeatureIterator(min, max, max-min); featureIterator.hasNext(); ) {

                        final Feature feature = featureIterator.next();

                        if (feature.getType().equals(
                                featureInfo.feature.getType())) {
                            checkBoxes[i].setSelected(false);
                            continue OUTER;
                        }
                    }
                } else {
                    // Because the source box is disabled and never set, confirmPressed never
                    // copies features onto their own sequence.
                    checkBoxes[i].setEnabled(false);
                }
            }

            contstraints.gridx = 1;
            contstraints.fill=GridBagConstraints.HORIZONTAL;
            contstraints.weightx=1;
            // gridy was advanced past the last checkbox, so stepping back puts the filler label in
            // the last used row.
            contstraints.gridy --;

            // The empty label in column 1 takes all the extra width (weightx 1), which keeps the
            // checkboxes against the west edge.
            cbPanel.add(new JLabel(), contstraints);

            final JScrollPane scrollPane = new JScrollPane(cbPanel);

            manager.getHelpBroker().enableHelpOnButton(getHelpButton() ,
                    HelpFetcher.fetchHelpReference(getHelpPropertyKey()),
                    manager.getHelpBroker().getHelpSet());

            setComponent(scrollPane);
            pack();
            // The size from pack is capped at 1024 by 768, so a long sequence list scrolls inside
            // the scroll pane rather than growing the dialog.
            setSize(new Dimension(Math.min(getWidth(), 1024), Math.min(getHeight(), 768)));
            setLocationRelativeTo(getManager().getCurrentMainFrame());
        }

        public String getHelpPropertyKey()
        {
            return "TransferAlignmentFeatureAction";
        }

        @Override
        protected void confirmPressed()
        {
            final Alignment alignment = ((AlignmentEditor) editor).getEditorModel().getAlignment();

            // Both blocks opened here are closed below in reverse order, so the whole transfer
            // forms a single undo step.
            alignment.startUndoAndEventBlock("transfer features");
            alignment.startNoChildHistoriesBlock();

            final HistoryEntry parentEntry = new HistoryEntry("Copied annotations", manager);
            parentEntry.addParameterEntry("Source sequence", sequence.getName());

            final List<Feature> features = sequence.getFeatures();
            // The source indexer is built from the source's row number, so its features can be
            // mapped into alignment columns.
            final BasicIndexer indexProviderSource = new AlignmentSequenceIndexer(alignment,
                    alignment.getSequenceNumber(sequence));

            boolean featureAdded = false;

            int featureCount = 0;
            // The outer loop runs over source features and the inner one over target rows, so each
            // feature goes to every checked sequence before the next feature is handled.
            for(int j=0;j<features.size();j++){
                final Feature feature = features.get(j);
                // Alignment columns are the common frame: the source region is converted into
                // columns here and back into each target's positions below, so gaps in either
                // sequence are accounted for.
                final Region regionSource = RegionTools.convertToAlignmentCoordinates(feature.getRegion(), indexProviderSource);

                for(int i=0;i<checkBoxes.length;i++){
                    if(checkBoxes[i].isSelected()){
                        final Sequence seq = alignment.getSequence(i);
                        final BasicIndexer indexProvider = new AlignmentSequenceIndexer(alignment, i);
                        final Region region = RegionTools.convertFromAlignmentCoordinates(regionSource, indexProvider);
                        final Feature adjustedFeature = feature.getFeatureWithRegion(region);

                        // The note text names the source by accession if it has one, otherwise by
                        // its non-empty name, otherwise "N/A", and it is wrapped in literal quote
                        // marks.
                        if(sequence.getAccession()!=null){
                            adjustedFeature.addAnnotation( "note", "\"Copied from " + sequence.getAccession() + "\"" );
                        }
                        else if(sequence.getName()!=null && sequence.getName().length()>0)
                        {
                            adjustedFeature.addAnnotation( "note", "\"Copied from "
                                    + sequence.getName() + "\"" );
                        }
                        else
                            adjustedFeature.addAnnotation("note", "\"Copied from: N/A \"");

                        seq.addFeature(adjustedFeature);

                        final HistoryEntry seqEntry = new HistoryEntry(
                                "Annotation copied from another sequence", manager);

                        seqEntry.addParameterEntry("Annotation", adjustedFeature.toUserString());

                        seqEntry.addParameterEntry("Source", sequence.getName());

                        seq.addHistory(seqEntry);

                        // featureCount is 0 only while the first source feature is handled, so
                        // each checked target is listed once as a destination.
                        if(featureCount==0) {
                            parentEntry.addParameterEntry("Destination sequence", seq.getName());
                        }

                        featureAdded = true;
                    }
                }

                // featureCount counts source features rather than copies. Three features copied to
                // two sequences report 3.
                featureCount++;
            }

            alignment.endNoChildHistoriesBlock();

            // With no source features or no checked boxes, nothing is added and the alignment
            // history is left unchanged.
            if(featureAdded) {
                parentEntry.addParameterEntry("Number of Annotations copied", ""+featureCount);
                alignment.addHistory(parentEntry);
            }

            alignment.endUndoAndEventBlock();

            // Called only after both blocks have been closed.
            super.confirmPressed();
        }
    }

    public ClcIcon createIcon() {
        return EmptyIcon.getInstance();
    }

    public static final String PLUGIN_GROUP = "progene";

}
