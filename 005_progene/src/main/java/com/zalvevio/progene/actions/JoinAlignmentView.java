/*
 * Wizard step that lists the alignments to join in a table the user can reorder, with the top row
 * joined first. The constructor puts the table in a scroll pane wrapped by an
 * ObjectMoveableComponent and fills it from the algorithm's current order through updateUI. commit
 * reads the rows back in order and passes them to the algorithm with setNewOrder. The model must
 * be an AlgorithmWizardStepModel holding a JoinAlignmentAlgorithm, because getAlgorithm casts
 * both.
 */
package com.zalvevio.progene.actions;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alignment.Alignment;
import com.zalvevio.api.free.gui.StandardLayout;
import com.zalvevio.api.free.gui.components.ClcFocusMoveableScrollPane;
import com.zalvevio.api.free.gui.components.ObjectMoveableComponent;
import com.zalvevio.api.free.gui.components.PersistenceStructureTable;
import com.zalvevio.api.free.gui.wizard.AlgorithmWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepLayout;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public class JoinAlignmentView extends ClcWizardStepView {
	
	private ClcWizardStepLayout panel = null;
	private StandardLayout boxPanel = null;
	private ClcFocusMoveableScrollPane scroll;
	private PersistenceStructureTable table;
	private ObjectMoveableComponent omComp;
	
	private JoinAlignmentAlgorithm getAlgorithm() {
		return (JoinAlignmentAlgorithm) ((AlgorithmWizardStepModel)getModel()).getAlgorithm();
	}
	
	/**
	 * Sets the alignments to be viewed. Overrides any existing alignment.
	 */
	public void setAlignments(List<Alignment> list) {
		// Clears both the child components and the rows before refilling, so repeated calls
		// replace the list instead of adding to it.
		table.removeAll();
		table.removeAllRows();
		for (Alignment align: list) {
			table.addObject(align);
		}
		// The viewport height is the row count times row height plus margin, capped at 220; for
		// example, 3 rows at 16 plus 1 give 51. The width stays 200.
		int ysize = ((table.getRowMargin() + table.getRowHeight()) * list.size());
		if (ysize > 220) {
			ysize = 220;
		}
		table.setPreferredScrollableViewportSize(new Dimension(200, ysize));
	}

	/**
	 * Get the new order of the alignments as currently set
	 * 
	 * @return The new order
	 */
	public List<Alignment> getNewOrder() {
		List<Alignment> result = new ArrayList<Alignment>();
		for (int i = 0; i < table.getRowCount(); i++) {
			// Reads column 1 of each row from top to bottom, so the list follows the order the
			// user set on screen.
			result.add((Alignment) table.getValueAt(i, 1));
		}
		return result;
	}
	
	public JoinAlignmentView(ClcWizardStepModel model) {
		super(model);
		panel = new ClcWizardStepLayout();
		boxPanel = new StandardLayout();
		table = new PersistenceStructureTable(getAlgorithm().getManager(), "test") {

			private static final long serialVersionUID = 5233613133046508741L;

			// Double-clicking a row has no effect in this table.
			@Override
			protected void rowDoubleClicked(int row) {
				//Do nothing
			}
			
		};
		scroll = new ClcFocusMoveableScrollPane(table) {
			private static final long serialVersionUID = 1L;

			// The minimum size is pinned to the preferred size, so the layout cannot shrink the
			// pane below the viewport height set in setAlignments.
			@Override
			public Dimension getMinimumSize() {
				return getPreferredSize();
			}
		};
		omComp = new ObjectMoveableComponent(getAlgorithm().getManager(), scroll);
		boxPanel.addRubberComp(omComp, false);
		panel.addComponentGroup("Set order of concatenation - top first", boxPanel, 2);
		// Runs once all components exist, so the table is filled as soon as the step is built.
		updateUI();
	}

	@Override
	public void cleanup() {
		super.cleanup();
		omComp.cleanup();
	}

	@Override
	public boolean commit() {
		//Save the new order
		List<Alignment> newOrder = getNewOrder();
		getAlgorithm().setNewOrder(newOrder);
		return true;
	}

	@Override
	public void updateUI() {
		List<Alignment> orderedAlignments = getAlgorithm().getOrderenAlignments();
		// The order is null before the algorithm has received its objects; in that case the table
		// is left as it is.
		if (orderedAlignments != null) {
			setAlignments(orderedAlignments);
			getUI().repaint();
		}
	}

	@Override
	public JComponent getUI() {
		return panel;
	}
}
