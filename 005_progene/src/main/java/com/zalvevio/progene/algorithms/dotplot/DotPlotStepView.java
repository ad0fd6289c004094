/*
 * Swing wizard step that edits the window length and score model of a DotPlotAlgorithm. The
 * constructor builds the controls in initUI and then fills them from the algorithm in updateUI,
 * which depends on the fields that initUI creates. Choosing a model writes its index to the
 * algorithm at once through the combo box listener, while the window length is written only by
 * commit after the field validates. The score model choice is enabled only when the algorithm
 * reports protein input.
 */
package com.zalvevio.progene.algorithms.dotplot;

import com.zalvevio.api.free.gui.components.inputvalidation.ClcPositiveIntegerInputField;
import com.zalvevio.api.free.gui.wizard.AlgorithmWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepLayout;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DotPlotStepView extends ClcWizardStepView {

    public static final int UPPER_LIMIT = 8000;

    // User controls.
    private ClcWizardStepLayout parameterPanel = null;
    private ClcPositiveIntegerInputField windowLengthField = null;
    private JComboBox<String> correctionMatrixList = null;

    public DotPlotStepView(ClcWizardStepModel model) {
        super(model);
        initUI();
        updateUI();
    }

    @Override
    public void updateUI() {
        final DotPlotAlgorithm algorithm = getAlgorithm();

        // Shows getWindowLength, which is already clamped to the shorter input sequence, so it can
        // be smaller than the stored value.
        windowLengthField.setValue(algorithm.getWindowLength());

        if (algorithm.isProteinSequences()) {
            correctionMatrixList.setEnabled(true);
            // Combo indices match CORRECTION_MODELS indices, so the stored model index selects its
            // name directly.
            correctionMatrixList.setSelectedIndex(
                    algorithm.getSelectedCorrectionModel());
            correctionMatrixList.setToolTipText(
                    "Models to correct for multiple substitutions");
        } else {
            // For non-protein input the selection is left as it is; commit still writes whichever
            // index is selected.
            correctionMatrixList.setEnabled(false);
            correctionMatrixList.setToolTipText(
                    "Model choices are not applicable for nucletoide sequences");
        }
    }

    @Override
    public JComponent getUI() {
        return this.parameterPanel;
    }

    private void initUI() {
        // Builds the controls only once; later calls leave the existing ones untouched.
        if (parameterPanel != null) {
            return;
        }

        final DotPlotAlgorithm algorithm = getAlgorithm();

        windowLengthField = new ClcPositiveIntegerInputField();
        // Entries come from getCorrectionModelNames, in the same order that getMatrix uses.
        correctionMatrixList =
                new JComboBox<>(algorithm.getCorrectionModelNames());

        parameterPanel = new ClcWizardStepLayout();

        correctionMatrixList.setEnabled(algorithm.isProteinSequences());
        // Selection changes reach the algorithm at once, without waiting for commit.
        correctionMatrixList.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                algorithm.setSelectedCorrectionModel(
                        correctionMatrixList.getSelectedIndex());
            }
        });

        if (! algorithm.isProteinSequences()) {
            correctionMatrixList.setToolTipText(
                    "Model choices are not applicable for nucletoide sequences");
        } else {
            correctionMatrixList.setToolTipText(
                    "Models to correct for multiple substitutions");
        }

        final JPanel scoreMatrixPanel = new JPanel();
        scoreMatrixPanel.setLayout(new GridBagLayout());
        final JLabel scoreLabel = new JLabel("Score model:");
        final JLabel windowLabel = new JLabel("Window size:");
        // Labels sit in column 0 and inputs in column 1; rows 0 and 2 hold the model row and the
        // window row.
        scoreMatrixPanel.add(scoreLabel, new GridBagConstraints(
                0, 0, 1, 1, 0, 0, GridBagConstraints.EAST,
                GridBagConstraints.BOTH, new Insets(2, 2, 8, 0), 0, 0));
        scoreMatrixPanel.add(correctionMatrixList, new GridBagConstraints(
                1, 0, 1, 1, 0, 1, GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets(2, 2, 8, 2), 0, 0));
        scoreMatrixPanel.add(windowLabel, new GridBagConstraints(
                0, 2, 1, 1, 0, 0, GridBagConstraints.EAST,
                GridBagConstraints.BOTH, new Insets(2, 2, 8, 0), 0, 0));
        scoreMatrixPanel.add(windowLengthField, new GridBagConstraints(
                1, 2, 1, 1, 0, 1, GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets(2, 2, 8, 2), 0, 0));

        parameterPanel.addComponentGroup(
                "Distance correction and window size", scoreMatrixPanel);
    }

    @Override
    public boolean commit() {
        // Invalid window input keeps the step open and leaves the algorithm unchanged.
        if (!windowLengthField.doValidate(parameterPanel)) {
            return false;
        }
        final DotPlotAlgorithm algorithm = getAlgorithm();
        final int winLen = windowLengthField.getValue();

        algorithm.setWindowLength(winLen);
        // Written again here so that the algorithm holds the current selection even if no action
        // event was fired.
        algorithm.setSelectedCorrectionModel(
                correctionMatrixList.getSelectedIndex());

        return true;
    }

    private DotPlotAlgorithm getAlgorithm() {
        // The casts assume the model is the AlgorithmWizardStepModel that
        // DotPlotAlgorithm.getFirstWizardStepModel creates.
        return (DotPlotAlgorithm)
            ((AlgorithmWizardStepModel) getModel()).getAlgorithm();
    }
}
