/*
 * Wizard step that lets the user pick any of seven hydrophobicity scales and an odd window size
 * for a HydroPlotAlgorithm. The constructor builds the components once and then fills them from
 * the algorithm via updateUI, and commit writes them back after validating the window size. A
 * click on any check box commits at once and fires a change on the step model. The algorithm is
 * fetched through the step model each time rather than kept in a field.
 */
package com.zalvevio.progene.hydroplot;

import com.zalvevio.api.free.gui.StandardLayout;
import com.zalvevio.api.free.gui.components.inputvalidation.ClcOddPositiveIntegerInputField;
import com.zalvevio.api.free.gui.wizard.AlgorithmWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepLayout;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import com.zalvevio.progene.algorithms.HydroPlotAlgorithm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class HydroPlotStepView extends ClcWizardStepView {
	
	/**
	 * Built once by initUI and returned by getUI. It is also the component passed to doValidate.
	 * commit treats a null panel as nothing to write.
	 */
	private ClcWizardStepLayout parameterPanel = null;
	/**
	 * The field accepts odd positive integers. HydroPlotGenerator also forces an odd size by
	 * rounding even values up, so 10 becomes 11.
	 */
	private ClcOddPositiveIntegerInputField windowSize = null;
    private JCheckBox kyteDoolittle;
    private JCheckBox eisenberg;
    private JCheckBox engelman;
    private JCheckBox hoppWoods;
    private JCheckBox janin;
    private JCheckBox rose;
    private JCheckBox cornette;



    /**
     * initUI must run before updateUI, because updateUI writes into the fields that initUI
     * creates.
     */
    public HydroPlotStepView(ClcWizardStepModel model) {
        super(model);
        initUI();
        updateUI();
    }

    private void initUI() {
        // This guard stops the components from being rebuilt, so each check box gets its listener
        // only once.
        if(parameterPanel == null) {

            windowSize = new ClcOddPositiveIntegerInputField();
            windowSize.setToolTipText("Number of residues to average over in hydrophobicity calculation");
            
            kyteDoolittle = new JCheckBox("Kyte-Doolittle");
            kyteDoolittle.setToolTipText("<html>This scale can be used for identifying both surface-exposed <br>regions as well as transmembrane regions, depending <br> on the window size used.</html>");

            eisenberg = new JCheckBox("Eisenberg");
            eisenberg.setToolTipText("<html>The Eisenberg scale is a normalized consensus hydrophobicity scale which <br>shares many features with the other hydrophobocity scales</html>");

            engelman = new JCheckBox("Engelman");
            engelman.setToolTipText("The GES-scale, is another scale which can be used for prediction of protein hydrophobicity");

            hoppWoods = new JCheckBox("Hopp-Woods");
            hoppWoods.setToolTipText("<html>Hopp and Woods developed their hydrophobicity scale for identification of <br>potentially antigenic sites in proteins.</html>");

            janin = new JCheckBox("Janin");
            janin.setToolTipText("<html>This scale provides information about the accessible and buried <br>amino acid residues of globular proteins</html>");

            rose = new JCheckBox("Rose");
            rose.setToolTipText("<html>The scale by Rose et al. is correlated to the average area of buried<br>amino acids in globular proteins. This results in a scale which will <br>show the surface accessibility</html>");

            cornette = new JCheckBox("Cornette");
            cornette.setToolTipText("This is an optimal hydrophobicity scale based on 28 different scales");

            // One listener for all seven check boxes pushes the whole form into the algorithm and
            // then notifies the step model. The result of commit is not checked, so the
            // notification fires even when the window size fails validation and no setting is
            // written.
            ActionListener actionListener =new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					commit();
					((AlgorithmWizardStepModel)getModel()).fireModelChanged();
				}
            };
            kyteDoolittle.addActionListener(actionListener);
			eisenberg.addActionListener(actionListener);
			engelman.addActionListener(actionListener);
			hoppWoods.addActionListener(actionListener);
			janin.addActionListener(actionListener);
			rose.addActionListener(actionListener);
			cornette.addActionListener(actionListener);
			
            StandardLayout scalePanel = new StandardLayout();
            StandardLayout windowPanel = new StandardLayout();


            parameterPanel = new ClcWizardStepLayout();
           
            JLabel windowLabel = new JLabel("Number of residues - must be odd:");
			windowLabel.setToolTipText("Number of residues to average over in hydrophobicity calculation");
            
			windowPanel.addComps(windowLabel, windowSize);
			scalePanel.addComp(kyteDoolittle);
			scalePanel.addComp(eisenberg);
			scalePanel.addComp(engelman);
			scalePanel.addComp(hoppWoods);
			scalePanel.addComp(janin);
			scalePanel.addComp(rose);
			scalePanel.addComp(cornette);
			
            // Sets the preferred width of the field to three columns. It does not cap the value.
            windowSize.setColumns(3);   


            // Groups appear in this order, with the scale choices above the window size.
            parameterPanel.addComponentGroup("Hydrophobicity scale", scalePanel);
            parameterPanel.addComponentGroup("Window size", windowPanel);
           
        }
    }

    /**
     * The window size is validated first, so an invalid entry returns false before any setting
     * reaches the algorithm. If the panel was never built, nothing is written and the method
     * returns true.
     */
    public boolean commit() {
        HydroPlotAlgorithm algorithm = getAlgorithm();
        if(parameterPanel != null) {
            if(!windowSize.doValidate(parameterPanel)) {
                return false;
            }
            algorithm.setWindowSize(windowSize.getValue());

            algorithm.setKyteDoolittleUse(kyteDoolittle.isSelected());
            algorithm.setEisenbergUse(eisenberg.isSelected());
            algorithm.setHoppWoodsUse(hoppWoods.isSelected());
            algorithm.setJaninUse(janin.isSelected());
            algorithm.setRoseUse(rose.isSelected());
            algorithm.setCornetteUse(cornette.isSelected());
            algorithm.setEngelmanUse(engelman.isSelected());
            
        }
        return true;
    }


    /**
     * Copies the algorithm's current settings into the components, the reverse of commit. It needs
     * initUI to have run first.
     */
    public void updateUI() {
        HydroPlotAlgorithm algorithm = getAlgorithm();
        windowSize.setValue(algorithm.getWindowSize());
        kyteDoolittle.setSelected(algorithm.getKyteDoolittleUse());
        eisenberg.setSelected(algorithm.getEisenbergUse());
        hoppWoods.setSelected(algorithm.getHoppWoodsUse());
        janin.setSelected(algorithm.getJaninUse());
        rose.setSelected(algorithm.getRoseUse());
        cornette.setSelected(algorithm.getCornetteUse());
        engelman.setSelected(algorithm.getEngelmanUse());
    }

   
    public JComponent getUI() {
        return parameterPanel;
    }


    /**
     * Requires the step model to be an AlgorithmWizardStepModel that holds a HydroPlotAlgorithm.
     * Otherwise one of the casts throws ClassCastException.
     */
    private HydroPlotAlgorithm getAlgorithm() {
        return (HydroPlotAlgorithm) ((AlgorithmWizardStepModel)getModel()).getAlgorithm();
    }
    
}
