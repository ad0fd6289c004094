/*
 * Builds the parameter panel of an alignment wizard step and moves values between it and a
 * RealignAlgorithm obtained from the wizard model. initUI creates the components in a "Gap
 * settings" group and an "Alignment" group, and subclasses can add more through
 * addExtraComponents. updateUI copies the algorithm's values into the components, enabling the
 * fixpoint and redo boxes only when the selected objects call for them. commit validates the two
 * gap fields and writes every setting back, with gap costs kept by the algorithm as integers ten
 * times the shown values.
 */
package com.zalvevio.progene.actions.wizards.alignment;

import com.zalvevio.api.base.util.iterator.MovableSequenceIterator;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alignment.Alignment;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.list.SequenceList;
import com.zalvevio.api.free.gui.StandardLayout;
import com.zalvevio.api.free.gui.components.inputvalidation.ClcNonNegativeDoubleInputField;
import com.zalvevio.api.free.gui.wizard.AlgorithmWizardStepModel;
import com.zalvevio.api.free.gui.wizard.SelectObjectsWizardModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepLayout;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import com.zalvevio.datatypes.bioinformatics.alignment.FixPointTools;
import com.zalvevio.progene.actions.RealignAlgorithm;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

public class RealignStepView extends ClcWizardStepView {
   protected ClcWizardStepLayout parameterPanel = null;
   private ClcNonNegativeDoubleInputField gapOpenField = null;
   private ClcNonNegativeDoubleInputField gapExtField = null;
   private JComboBox<String> endBox = null;
   protected JCheckBox fixPointsBox = null;
   private JRadioButton fastBox = null;
   private JRadioButton slowBox = null;
   /**
    * initUI places this box in neither panel, so it appears only where an override of
    * addExtraComponents adds it, yet updateUI and commit always read and write it.
    */
   protected JCheckBox dissolveAlignmentsBox = null;

   protected ClcWizardStepModel model;
   /**
    * Evaluated after super(model) returns and before initUI runs; the casts in getAlgorithm throw
    * ClassCastException unless the wizard model is an AlgorithmWizardStepModel whose algorithm is
    * a RealignAlgorithm.
    */
   protected RealignAlgorithm algo = getAlgorithm();

   public RealignStepView(ClcWizardStepModel model) {
   	super(model);
   	initUI();
   }

   public void updateUI() {
   	// Gap costs are stored as tenths, so a stored open penalty of 100 shows as 10.0 and an
   	// extension of 10 as 1.0.
   	gapOpenField.setValue(algo.getGapOpenPenalty() / 10.0);
   	gapExtField.setValue(algo.getGapExtension() / 10.0);
   	// The end gap cost is used directly as the combo index: 0 Free, 1 Cheap, 2 As any other; a
   	// value outside -1 to 2 makes setSelectedIndex throw IllegalArgumentException.
   	endBox.setSelectedIndex(algo.getEndGapCost());
   	fixPointsBox.setSelected(algo.respectFixPoints());
   	fixPointsBox.setEnabled(hasFixPoints());
      // Level 3 selects the fast option and any other level the slow one, so a stored level of 1
      // shows as slow and a later commit turns it into 2.
      fastBox.setSelected(algo.getSpeedLevel() == 3);
      slowBox.setSelected(algo.getSpeedLevel() != 3);
      dissolveAlignmentsBox.setSelected(algo.dissolveAlignments());
      dissolveAlignmentsBox.setEnabled(hasAlignments());
   }

  public JComponent getUI() {
     return parameterPanel;
  }

  private RealignAlgorithm getAlgorithm() {
     return (RealignAlgorithm) ((AlgorithmWizardStepModel) getModel()).getAlgorithm();
  }

  private void initUI() {
     if (parameterPanel == null) {
        // Create components
        gapOpenField = new ClcNonNegativeDoubleInputField();
        gapOpenField.setToolTipText("Increasing this value will favor fever gaps in the alignment");
        gapExtField = new ClcNonNegativeDoubleInputField();
        gapExtField.setToolTipText("Increasing this value will favor shorter gaps in the alignment");
        // The item order matters, because commit stores the selected index as the end gap cost.
        endBox = new JComboBox<String>(new String[] {"Free", "Cheap", "As any other"});
        endBox.setToolTipText("<HTML><b>Free:</b>&nbsp For sequences with markedly different lengths  <br><b>Cheap:</b>&nbsp For sequences where insertions/deletions are mainly found at the ends <br><b>As any other:</b>&nbsp For sequences of similar length</HTML>");
        fixPointsBox = new JCheckBox("Use fixpoints");
   		fixPointsBox.setToolTipText("Force alignment of predefined fixpoint-regions");
        fastBox = new JRadioButton("Less accurate (fast)");
        fastBox.setToolTipText("Very fast, but slightly less accurate alignment algorithm");
        slowBox = new JRadioButton("Very accurate (slow)");
        slowBox.setToolTipText("Slow but very accurate alignment algorithm");
        dissolveAlignmentsBox = new JCheckBox("Redo alignments");
        dissolveAlignmentsBox.setToolTipText("Ignore existing alignment and re-align");

        // Outer panel
        parameterPanel = new ClcWizardStepLayout();

        // Gap settings panel
        StandardLayout panel1 = new StandardLayout();
        panel1.addComps(new JLabel("Gap open cost:"), gapOpenField, StandardLayout.FILL_TO_FIT);
        panel1.addComps(new JLabel("Gap extension cost:"), gapExtField, StandardLayout.FILL_TO_FIT);
        panel1.addComps(new JLabel("End gap cost:"), endBox, StandardLayout.FILL_TO_FIT);
        parameterPanel.addComponentGroup("Gap settings", panel1);

        StandardLayout panel2 = new StandardLayout();

        // Alignment group
        ButtonGroup bg = new ButtonGroup();
        bg.add(fastBox);
        bg.add(slowBox);
        panel2.addComp(fastBox);
        panel2.addComp(slowBox);
        panel2.addComp(fixPointsBox);
        parameterPanel.addComponentGroup("Alignment", panel2);

        gapOpenField.setColumns(7);
        gapExtField.setColumns(7);
        gapOpenField.setHorizontalAlignment(SwingConstants.RIGHT);
        gapExtField.setHorizontalAlignment(SwingConstants.RIGHT);
        addExtraComponents(panel2);
    }
  }

  // To be overridden in derived classes
  protected void addExtraComponents(StandardLayout panel) {
  }

  public boolean commit() {
     if (parameterPanel != null) {
        // Both fields are validated before any setter runs, so a failed check leaves the algorithm
        // untouched; because of &&, the extension field is not checked once the open field fails.
        if (gapOpenField.doValidate(parameterPanel) && gapExtField.doValidate(parameterPanel)) {
           // Inverse of updateUI's scaling: entering 2.35 gives 23.5, which Math.round turns into
           // 24.
           algo.setGapOpenPenalty((int) Math.round(gapOpenField.getValue() * 10.0));
           algo.setGapExtension((int) Math.round(gapExtField.getValue() * 10.0));
           algo.setEndGapCost(endBox.getSelectedIndex());
           algo.setRespectFixPoints(fixPointsBox.isSelected());
           if (fastBox.isSelected()) {
           	algo.setSpeedLevel(3);
           } else {
           	algo.setSpeedLevel(2);
           }
           algo.setDissolveAlignments(dissolveAlignmentsBox.isSelected());
           return true;
        } else {
           return false;
        }
     } else {
        return false;
     }
  }

  /**
   * True as soon as any selected object is an alignment; a null array, or one with no alignment,
   * gives false.
   */
  public boolean hasAlignments() {
  	ClcObject[] objects = getObjects();
  	if (objects != null) {
  		for (int i = 0; i < objects.length; i++) {
  			if (objects[i] instanceof Alignment) {
  				return true;
  			}
  		}
  	}
  	return false;
  }

  /**
   * The model field is not assigned in this class, so unless a subclass sets it the only object is
   * the algorithm's alignment; otherwise the selection of the enclosing wizard model is returned,
   * and that cast fails unless it is a SelectObjectsWizardModel.
   */
  protected ClcObject[] getObjects() {
  	if (model == null) {
  		return new ClcObject[] {algo.getAlignment()};
  	} else {
  		return ((SelectObjectsWizardModel) model.getModel()).getSelectedObjects();
  	}
  }

  /**
   * This method only searches one level into sequence lists and alignments,
   * and stops as soon as it has found two fixpoints.
   */
   public boolean hasFixPoints() {
   	// The count runs across sequences, sequence lists and alignments together, so one fixpointed
   	// sequence in a list plus one in an alignment returns true; a single fixpointed sequence
   	// returns false, and other object types are skipped.
   	ClcObject[] objects = getObjects();
   	if (objects != null) {
   		int fixPointCount = 0;
   		for (int i = 0; i < objects.length; i++) {
   			if (objects[i] instanceof Sequence) {
   				if (FixPointTools.hasFixPoint((Sequence) objects[i])) {
   					fixPointCount++;
   					if (fixPointCount == 2) {
   						return true;
   					}
   				}
   			} else if (objects[i] instanceof SequenceList) {
   				MovableSequenceIterator j = ((SequenceList) objects[i]).getSequenceIterator();
   				while (j.hasNext()) {
   					if (FixPointTools.hasFixPoint(j.next())) {
   						fixPointCount++;
   						if (fixPointCount == 2) {
   							return true;
   						}
   					}
   				}
   			} else if (objects[i] instanceof Alignment) {
   				Alignment alignment = (Alignment) objects[i];
   				for (int j = 0; j < alignment.getSequenceCount(); j++) {
   					if (FixPointTools.hasFixPoint(alignment.getSequence(j))) {
   						fixPointCount++;
   						if (fixPointCount == 2) {
   							return true;
   						}
   					}
   				}
   			}
   		}
   	}
   	return false;
   }
}
