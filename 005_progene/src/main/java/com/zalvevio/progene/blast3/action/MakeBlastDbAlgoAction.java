/*
 * Provides the menu action that creates a local BLAST database from selected sequences, sequence
 * lists or sequence clusters. The restrictor built by createRestrictor vets each candidate and
 * writes the first selected object's name into the shared selectedName holder. getFirstStep and
 * the step from getStepProvider both hand that same holder to their name views, so each view
 * starts from the selection's name. getFirstStep runs the NCBI configuration check before it
 * builds its step. createAlgo supplies a new MakeBlastDbAlgo bound to the workbench manager.
 */
package com.zalvevio.progene.blast3.action;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.free.actions.framework.ActionGroup;
import com.zalvevio.api.free.actions.publickeys.PublicActionGroupKeys;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.algorithm.AlgoExecutionEnvironment;
import com.zalvevio.api.free.algorithm.RemoteAlgoAction;
import com.zalvevio.api.free.algorithm.wizard.AlgoWizardStepModel;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.list.SequenceList;
import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.SequenceCluster;
import com.zalvevio.api.free.gui.components.MultiSelectClassRestrictor;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.plugins.blast.Btools;
import com.zalvevio.plugins.blast.algo.MakeBlastDbAlgo;
import com.zalvevio.progene.blast3.wizard.MakeBlastDbNameRemoteView;
import com.zalvevio.progene.blast3.wizard.MakeBlastDbNameView;

public class MakeBlastDbAlgoAction extends RemoteAlgoAction {

	private static final long serialVersionUID = -3297419145737821258L;

	public static final String PLUGIN_GROUP = "progene";

	@Override
	public Algo createAlgo() {
		return new MakeBlastDbAlgo(getManager());
	}

	@Override
	protected void initInner() {
		super.initInner();
	}

	public AlgoExecutionEnvironment.StepProvider getStepProvider() {
		return new AlgoExecutionEnvironment.StepProvider() {
			@Override
			public ClcWizardStepModel getNextStep(final AlgoExecutionEnvironment algoExecutionEnvironment, AlgoParameters parameters, final ClcWizardStepModel nextStep, ClcWizardStepModel nextNextStep) {
				AlgoWizardStepModel injectedStep = new AlgoWizardStepModel(parameters, nextNextStep) {
					@Override
					public String getUniqueStepID() {
						return nextStep.getUniqueStepID();
					}

					@Override
					public String getShortDescription() {
						return nextStep.getShortDescription();
					}
				};

				// The remote view gets the same selectedName holder as the local name view, so
				// both start from the name captured by the restrictor.
				MakeBlastDbNameRemoteView remoteStepView = new MakeBlastDbNameRemoteView(getManager(), injectedStep, selectedName);
				injectedStep.setView(remoteStepView);
				return injectedStep;
			}
		};
	}

	protected void addToActionGroup() {
		// If the BLAST group is not registered, the action is silently left out of that group.
		ActionGroup g = manager.getActionManager().findActionGroup(PublicActionGroupKeys.BLAST_ACTIONGROUP_KEY);
		if (g != null)
			g.addAction(this);
	}

	@Override
	protected boolean canDoBatchExecution() {
		return false;
	}

	@Override
	public ClcIcon createIcon() {
		return super.createIcon("actions/create_blast_database");
	}

	public int getPreferredMenuLocation() {
		return 30;
	}

	@Override
	public String[] getToolTipHtmlParagraphs() {
		return new String[] { "Create a local BLAST database from sequences", "in the Navigation Area" };
	}

	@Override
	public ClcWizardStepModel getFirstStep(AlgoParameters defaultAlgoParameters, ClcWizardStepModel nextStep) {
		// The check only warns; the wizard step is built whatever the outcome.
		NCBIConfigurationCheck.checkNCBIConfig(this.getManager());
		AlgoWizardStepModel nameStep = new AlgoWizardStepModel(defaultAlgoParameters, nextStep) {
			@Override
			public String getUniqueStepID() {
				return "blast name step";
			}

			@Override
			public String getShortDescription() {
				return "Set database properties";
			}

			public String getDescription() {
				return getShortDescription();
			}
		};
		// The view shares selectedName, which the restrictor has filled from the current
		// selection.
		nameStep.setView(new MakeBlastDbNameView(getManager(), nameStep, selectedName));
		// Clearing next overrides the nextStep given to the constructor, so the wizard has no step
		// after this one.
		nameStep.setNext(null);
		return nameStep;
	}

	/**
	 * Mutable holder so that the restrictor, which writes the name, and the name views, which read
	 * it, share one value across the anonymous classes. The name stays the empty string until a
	 * selection is seen.
	 */
	public static class NameContainer {
		public String name = "";
	}

	private final NameContainer selectedName = new NameContainer();

	public MultiSelectRestrictor createRestrictor(final AlgoAction.WarningReceptor warningReceptor) {
		// The class restrictor admits only these three types; the overrides below add the name
		// capture and the content checks.
		return new MultiSelectClassRestrictor(new Class[] { Sequence.class, SequenceList.class, SequenceCluster.class }, "Select sequences of same type") {
			@Override
			public boolean verifySelection(ClcObject[] currentSelectedObjects) {
				boolean ret = super.verifySelection(currentSelectedObjects);

				// The name is taken from the first object whether or not the selection passes the
				// class check. An empty selection leaves the previous name.
				if (currentSelectedObjects.length > 0) {
					selectedName.name = currentSelectedObjects[0].getName();
				}

				return ret;
			}

			@Override
			public boolean canAddObject(ClcObject[] currentSelectedObjects, ClcObject candidateObject) {
				// The name is set before any rejection, so with an empty selection a candidate
				// that is then refused still becomes the suggested name.
				if (currentSelectedObjects.length == 0) {
					selectedName.name = candidateObject.getName();
				}
				if (currentSelectedObjects.length > 0) {
					selectedName.name = currentSelectedObjects[0].getName();
					// Mixing is refused both ways, without a warning. For example, with a protein
					// sequence selected first, a nucleotide candidate gets false here, and so does
					// the reverse.
					if (Btools.isProtein(currentSelectedObjects[0]) && !Btools.isProtein(candidateObject)) {
						return false;
					}
					if (!Btools.isProtein(currentSelectedObjects[0]) && Btools.isProtein(candidateObject)) {
						return false;
					}
				}
				if (candidateObject instanceof Sequence) {
					Sequence seq = (Sequence) candidateObject;
					// Zero-length sequences are refused, with a warning shown through the
					// receptor.
					if (seq.getLength() == 0) {
						warningReceptor.showAddingWarning("This sequence is empty and cannot be added.");
						return false;
					}
				}
				if (candidateObject instanceof SequenceCluster) {
					// A cluster counts only through its main sequence; without one it is refused.
					Sequence seq = ((SequenceCluster) candidateObject).getMainSequence();
					if (seq == null) {
						warningReceptor.showAddingWarning("The contig does not have a consensus sequence!");
						return false;
					}
				}
				// Only candidates that pass every check above reach the class-type check.
				return super.canAddObject(currentSelectedObjects, candidateObject);
			}
		};
	}

	protected String getHelpPropertyID() {
		return "FormatDBAction";
	}

	@Override
	public String getName() {
		return "Create BLAST Database";
	}

	@Override
	public String getClassKey() {
		return "FormatDbAlgoAction_V2";
	}
}
