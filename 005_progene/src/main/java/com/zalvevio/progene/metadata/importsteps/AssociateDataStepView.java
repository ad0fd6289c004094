/*
 * Swing view for the association step. It lays out an explanatory note, a browser for picking data
 * elements, one radio button per matching scheme, and a preview table under a summary line. User
 * actions go to the model: a selection change calls setDataElements and a button click calls
 * setMatchingScheme. The model then calls back setAssociations and setSummary after each rebuild.
 * commit always returns true and updateUI does nothing, so the view keeps no state beyond its
 * widgets and the model it forwards to.
 */
package com.zalvevio.progene.metadata.importsteps;

import com.zalvevio.api.base.persistence.model.PersistenceStructure;
import com.zalvevio.api.base.util.StringTools;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.project.FolderObject;
import com.zalvevio.api.free.gui.components.MultiSelectClassRestrictor;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;
import com.zalvevio.api.free.gui.components.PersistenceMultiStructureBrowser;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepLayout;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.base.algo.metadata.MatchingScheme;

import java.awt.BorderLayout;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableModel;

public class AssociateDataStepView extends ClcWizardStepView {

    private final ClcWizardStepLayout contents = new ClcWizardStepLayout();
    /**
     * Text is replaced by setSummary after each rebuild of the associations.
     */
    private final JLabel summaryLabel = new JLabel();


    private AssociateDataStepModel model;
    private PersistenceMultiStructureBrowser persistenceBrowser;
    private JTable previewTable = new JTable();

    public AssociateDataStepView(WorkbenchManager wbManager, AssociateDataStepModel model) {
        super(model);
        
        this.model = model;
        
        contents.addSingleComponent(new JLabel(
            "<html>Optional step. Data can be associated later instead using the Associate Data tools "
            + "available from within the Metadata Table Editor.</html>"
        ));
        
        JPanel dataLocationPanel = new JPanel(new BorderLayout(3, 0));
        dataLocationPanel.add(new JLabel("Location of data"), BorderLayout.WEST);

        // Refuses folder candidates, so only data objects reach the selection passed to the model.
        MultiSelectRestrictor restrictor = new MultiSelectClassRestrictor(new Class[] {ClcObject.class}, "Select data elements (not folders)") {
            @Override
            public boolean canAddObject(ClcObject[] currentSelectedObjects, ClcObject candidateObject) {
                return !(candidateObject instanceof FolderObject);
            }
        };
        // Every objectsSelected callback from the browser becomes a ChangeEvent that runs
        // setDataLocations.
        persistenceBrowser = getPersistenceBrowser(wbManager, restrictor, ce -> setDataLocations());
        dataLocationPanel.add(persistenceBrowser, BorderLayout.CENTER);

        contents.addComponentGroup("Data to associate", dataLocationPanel, 2);

        JPanel matchingSchemePanel = new JPanel();
        matchingSchemePanel.setLayout(new BoxLayout(matchingSchemePanel, BoxLayout.Y_AXIS));
        ButtonGroup matchingSchemeRadioButtonGroup = new ButtonGroup();
        // One button per enum constant. The action command is the constant's name, so
        // setMatchingScheme can turn the selected button back into the scheme with valueOf.
        for (MatchingScheme ms : MatchingScheme.values()) {
            JRadioButton matchingSchemeButton = new JRadioButton(ms.getName());
            matchingSchemeButton.setToolTipText(StringTools.getTooltipText(ms.getFullExplanation()));
            // The initial selection mirrors the model's scheme, which is the default until the
            // user changes it.
            if (ms == model.getMatchingScheme()) {
                matchingSchemeButton.setSelected(true);
            }
            matchingSchemeButton.setActionCommand(ms.name());
            matchingSchemePanel.add(matchingSchemeButton);
            matchingSchemeRadioButtonGroup.add(matchingSchemeButton);
            matchingSchemeButton.addActionListener(ae -> setMatchingScheme(model, matchingSchemeRadioButtonGroup));
        }
        contents.addComponentGroup("Matching scheme", matchingSchemePanel, 2);

        previewTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Sorting is enabled, so the displayed row order can differ from the order of the
        // association array.
        previewTable.setAutoCreateRowSorter(true);
        JPanel associationPreviewGroup = new JPanel(new BorderLayout());
        associationPreviewGroup.add(new JScrollPane(previewTable), "Center");
        associationPreviewGroup.add(summaryLabel, "North");

        contents.addComponentGroup("Data association preview", associationPreviewGroup, 1);
    }


    /**
     * Builds a multi-structure browser that applies the given restrictor and forwards each
     * objectsSelected call to the listener as a ChangeEvent whose source is the browser.
     */
    public static PersistenceMultiStructureBrowser getPersistenceBrowser(
            WorkbenchManager manager,
            MultiSelectRestrictor restrictor,
            ChangeListener listener) {
        return new PersistenceMultiStructureBrowser(manager) {
            private static final long serialVersionUID = -7225170693879046662L;

            protected MultiSelectRestrictor getMultiSelector() {
                return restrictor;
            }

            public void objectsSelected(PersistenceStructure[] ps) {
                listener.stateChanged(new ChangeEvent(this));
            }        

        }; 
    }

    private void setMatchingScheme(AssociateDataStepModel model, ButtonGroup matchingSchemeRadioButtonGroup) {
        // getSelection is the selected button's model, whose action command holds the enum name
        // set in the constructor.
        model.setMatchingScheme(MatchingScheme.valueOf(matchingSchemeRadioButtonGroup.getSelection().getActionCommand()));
    }

    private void setDataLocations() {
        // The model ignores a selection that equals the current one as a set.
        model.setDataElements(persistenceBrowser.getSelectedObjects());
    }

    /**
     * Always lets the wizard proceed. The note shown at the top describes this step as optional.
     */
    public boolean commit() {
        return true;
    }

    public void updateUI() {
        
    }

    @Override
    public JComponent getUI() {
        return contents;
    }

    /**
     * With the automatic row sorter on, setting a new model also installs a new sorter, so any
     * earlier sort is dropped.
     */
    public void setAssociations(TableModel dataAssociationTableModel) {
        previewTable.setModel(dataAssociationTableModel);
    }
    
    public void setSummary(int dataElementCount, int metadataRowCount, int matchCount, long duplicateCount) {
        // Builds the summary from three parts. The opening is singular only for exactly one
        // element. A match count of 0 swaps the match sentence for a no-matches sentence. A
        // duplicate count of 0 drops the last sentence. For example, counts 3, 10, 2 and 1 give
        // the plural opening, a sentence about 2 elements, and a sentence about 1 multiply-matched
        // row.
        String summary;
        if (dataElementCount == 1) {
            summary = "1 data element was selected for association with "
                + StringTools.getCountString(metadataRowCount, "metadata row") + ".";
        } else {
            summary = dataElementCount + " data elements were selected for association with "
                + StringTools.getCountString(metadataRowCount, "metadata row") + ".";
        }
        if (matchCount == 0) {
            summary += " No matches between data elements and the metadata could be found.";
        } else {
            summary += " " + StringTools.getCountString(matchCount, "data element") +
                " will have metadata associations added.";
        }
        if (duplicateCount > 0){
            summary += " For " + StringTools.getCountString(duplicateCount, "metadata row") +
                ", multiple data elements matched.";
        }
        summaryLabel.setText("<html>" + summary + "</html>");
    }
}
