/*
 * Offers maximum likelihood tree inference on alignments as a remotely runnable action: it adds
 * itself to the alignment analysis menu, creates the MlPhylAlgo, and builds the parameter wizard
 * and the input restrictor. getFirstStep builds two wizard steps whose widgets are bound to
 * MlPhylParameters keys, and each widget is enabled or disabled through WizardState conditions
 * read from other keys or from the selected inputs. The input restrictor admits alignments only
 * and warns, without refusing, when an alignment is large. The start tree check casts every
 * selected input to Alignment, so it relies on that restrictor.
 */
package com.zalvevio.progene.actions.mlphyl;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.ParameterFactory;
import com.zalvevio.api.base.algorithm.parameter.ParameterFactoryManager;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.algorithm.selection.SelectionAddConstraint;
import com.zalvevio.api.base.math.misc.Source;
import com.zalvevio.api.base.math.misc.Target;
import com.zalvevio.api.clc.base.algo.tree.MlPhylParameters;
import com.zalvevio.api.clc.gui.wizard.WizardBuilder;
import com.zalvevio.api.clc.gui.wizard.WizardContentsFactory;
import com.zalvevio.api.clc.gui.wizard.WizardFacade;
import com.zalvevio.api.clc.gui.wizard.WizardGroupBuilder;
import com.zalvevio.api.clc.gui.wizard.WizardState;
import com.zalvevio.api.clc.gui.wizard.WizardStepBuilder;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.algorithm.RemoteAlgoAction;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.NucleotideSequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.ProteinSequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alignment.Alignment;
import com.zalvevio.api.free.datatypes.bioinformatics.tree.PhyloTree;
import com.zalvevio.api.free.gui.components.MultiSelectClassRestrictor;
import com.zalvevio.api.free.gui.components.MultiSelectKeyBasedRestrictor;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.plugins.actions.actiongrouplugins.AlignmentAnalysisGroup;
import com.zalvevio.progene.base.algo.mlphyl.MlPhylAlgo;

/**
 * Action for launching PhyMl.
 */
public class MlPhylAlgoAction extends RemoteAlgoAction {


    private static final long serialVersionUID = 4212799914679698137L;

    /**
	 * ID for plugin group.
	 */
	public static final String PLUGIN_GROUP = "progene";

	/**
	 * Adds this action to the alignment analysis menu.
	 */
	protected void addToActionGroup() {
		// Uses the inherited manager to find the alignment analysis group, so the action shows up
		// in that menu group.
		manager.getActionManager().findActionGroup(AlignmentAnalysisGroup.ID).addAction(this);
	}

	/**
	 * Returns the MlPhylAlgo.
	 */
	@Override
	public Algo createAlgo() {
		return new MlPhylAlgo(getManager());
	}

	protected String getHelpPropertyID() {
		return "Maximum_Likelihood_Phylogeny";
	}

	/**
	 * Returns the name of this action.
	 */
	@Override
	public String getName() {
		return "Maximum Likelihood Phylogeny";
	}

	/**
	 * Returns the tool tip for this action.
	 */
	@Override
	public String[] getToolTipHtmlParagraphs() {
		return new String[] {
			"Create a maximum likelihood phylogenetic tree based",
			"on an expectation maximization on substitution model",
			"parameters and branchlength optimization along",
			"with topology changes (PHYML)"
		};
	}

	public double getVersion() {
		return 1.0;
	}

	@Override
	public String getClassKey() {
		return "mlalgophylogeny2";
	}

	public int getPreferredMenuLocation() {
		return 70;
	}

	@Override
	public ClcIcon createIcon() {
		return super.createIcon("actions/ml_tree");
	}


    protected static final ParameterFactory PF = ParameterFactoryManager.getParameterFactory();

	/**
	 * The bootstrap checkbox is always enabled, while the replicate count widget is enabled only
	 * while that checkbox is on.
	 */
	private void createBootstrapStep(WizardStepBuilder wsb, final WizardContentsFactory wcf) {
		WizardState state = wsb.getState();
		final MlPhylParameters p = new MlPhylParameters(state.getParameters());

		WizardGroupBuilder bootGroup = wsb.appendGroup("Bootstrapping");

		bootGroup.appendWidget(wcf.widget(state, (Key) p.useBootstrap));

		// The boolean parameter itself serves as the Source, so the replicate widget follows the
		// checkbox value live.
		final WizardState doBootstrap = state.enabledWhen((Source) p.useBootstrap);
		bootGroup.appendWidget(wcf.widget(doBootstrap, (Key) p.bootstrapRep));
	}

	private void createStep(WizardStepBuilder wsb, final WizardContentsFactory wcf) {
		final WizardState state = wsb.getState();
		final MlPhylParameters p = new MlPhylParameters(state.getParameters());

		WizardGroupBuilder startGroup = wsb.appendGroup("Start tree");


		// The start tree algorithm is only editable while no start tree is chosen, so picking a
		// tree in the browser below disables it.
		startGroup.appendWidget(wcf.widget(state.enabledWhen(new Source<Boolean>() {
			@Override public Boolean get() {
				return p.startTree.get() == null;
			}
		}), (Key) p.startTreeAlgo));

		// Each failed check posts one message and returns, so a rejected candidate gets exactly
		// one reason. The tree is checked last, after the selected alignments have been checked
		// against each other.
		MultiSelectClassRestrictor validTreeSelector = new MultiSelectKeyBasedRestrictor(p.startTree)
			.allowAddWhen(new SelectionAddConstraint(){
				public void check(ClcObject[] inputObjects, ClcObject[] currentSelectedObjects, ClcObject candidateObject, Target<String> errorMessages) {
					if(!state.getStepModel().knowsSelectedObjects()) {
						errorMessages.put("No inputs selected yet");
						return;
					}
					if(!(candidateObject instanceof PhyloTree)) {
						errorMessages.put("Select a tree");
						return;
					}
					Alignment initialInput = null;
					// Every later alignment is compared with the first one, so for inputs A, B and
					// C the pairs A/B and A/C are checked. This cast assumes the input restrictor
					// let only alignments through.
					for(ClcObject input : state.getStepModel().getSelectedObjects()) {
						Alignment alignment = (Alignment)input;
						if(initialInput == null) {
							initialInput = alignment;
						} else {
							if(!MlPhylAlgo.checkCompatibility(initialInput, alignment)) {
								errorMessages.put("<html><div width=600>Inputs alignments have incompatible sequences. Run on a single alignment or alignments of the same sequences to use a specific starting tree.</div></html>");
								return;
							}
						}
					}
					PhyloTree tree = (PhyloTree)candidateObject;
					// Checking against the first alignment is enough, since every other input has
					// already matched it.
					if(!MlPhylAlgo.checkCompatibility(initialInput, tree)) {
						errorMessages.put("Can only select starting tree containing the same sequences as the input alignments.");
						return;
					}
				}
			});
		startGroup.appendWidget(wcf.browsers(state).restricted(p.startTree, validTreeSelector));


		WizardGroupBuilder modelGroup = wsb.appendGroup("Select substitution model(s)");

		// True when any selected alignment is non-empty and its first sequence is a nucleotide
		// sequence. Only the first sequence is looked at, and empty alignments are skipped.
		Source<Boolean> hasNucleotide = new Source<Boolean>(){
			@Override public Boolean get() {
				ClcObject[] obj = state.getStepModel().getSelectedObjects();
				for(ClcObject c : obj) {
					if((c instanceof Alignment) && (((Alignment)c).getSequenceCount() > 0) && (((Alignment)c).getSequence(0) instanceof NucleotideSequence)) {
						return true;
					}
				}
				return false;
			}
		};
		WizardState nuclState = state.enabledWhen(hasNucleotide);

		// Same test for protein sequences, so a mixed selection enables both model widgets.
		Source<Boolean> hasProtein = new Source<Boolean>(){
			@Override public Boolean get() {
				ClcObject[] obj = state.getStepModel().getSelectedObjects();
				for(ClcObject c : obj) {
					if((c instanceof Alignment) && (((Alignment)c).getSequenceCount() > 0) && (((Alignment)c).getSequence(0) instanceof ProteinSequence)) {
						return true;
					}
				}
				return false;
			}
		};
		WizardState protState = state.enabledWhen(hasProtein);

		modelGroup.appendWidget(wcf.widget(nuclState, (Key) p.substitutionModel));
		modelGroup.appendWidget(wcf.widget(protState, (Key) p.proteinSubstitutionModel));


		// Only HKY and K80 use the ratio parameter, so this condition drives that widget.
		Source<Boolean> titv = new Source<Boolean>() {
			@Override public Boolean get() {
				return (p.substitutionModel.get() == MlPhylParameters.SubstitutionModelEnum.HKY || p.substitutionModel.get() == MlPhylParameters.SubstitutionModelEnum.K80);
			}
		};

		// Chaining from nuclState makes both conditions apply: nucleotide input must be selected
		// and the model must be HKY or K80.
		WizardState titvState = nuclState.enabledWhen(titv);
		modelGroup.appendWidget(wcf.widget(titvState, (Key) p.ratio));

		WizardGroupBuilder rateGroup = wsb.appendGroup("Rate variation");
		rateGroup.appendWidget(wcf.widget(state, (Key) p.includeRateVariation));
		// Categories, gamma parameter and gamma estimation below all follow the rate variation
		// checkbox.
		final WizardState useRateVar = state.enabledWhen((Source) p.includeRateVariation);
		rateGroup.appendWidget(wcf.widget(useRateVar, (Key) p.categories));
		rateGroup.appendWidget(wcf.widget(useRateVar, (Key) p.gammaParam));

		WizardGroupBuilder estimateGroup = wsb.appendGroup("Estimation");
		// Parameter estimation is tied to nucleotide input and is disabled for protein-only
		// selections. Topology estimation stays enabled.
		estimateGroup.appendWidget(wcf.widget(nuclState, (Key) p.estimateParameters));
		estimateGroup.appendWidget(wcf.widget(state, (Key) p.estimateTopology));
		estimateGroup.appendWidget(wcf.widget(useRateVar, (Key) p.estimateGamma));
	}

	@Override
	public ClcWizardStepModel getFirstStep(AlgoParameters parameters, ClcWizardStepModel nextStep) {
		WizardContentsFactory wcf = WizardFacade.getInstance().getWizardContentsFactory();
		WizardBuilder builder = WizardFacade.getInstance().createWizardBuilder(parameters, nextStep, new String[0]);

		// Steps are prepended, so the main parameter step added next comes before this bootstrap
		// step, and both come before nextStep.
		WizardStepBuilder bootstrapBuilder = builder.prependStep("mlphyl_bootstrap", "Bootstrapping Parameters");
		createBootstrapStep(bootstrapBuilder, wcf);

		WizardStepBuilder paramsStepBuilder = builder.prependStep("mlphyl_wizard", "Maximum Likelihood Phylogeny");
		createStep(paramsStepBuilder, wcf);

		return builder.getFirstStep();
	}


	/**
	 * Alignment length, in positions, above which adding an alignment triggers the slow-run
	 * warning.
	 */
	protected static final int UPPER_LIMIT = 10000;

	public MultiSelectRestrictor createRestrictor(final AlgoAction.WarningReceptor warningReceptor) {
		return new MultiSelectClassRestrictor(new Class[] {Alignment.class}, "Select alignment(s)") {

			@Override
			public boolean verifySelection(ClcObject[] objs) {
				// A selection counts as valid once it holds at least one alignment.
				return objs != null && objs.length >= 1;
			}

			@Override
			public boolean canAddObject(ClcObject[] currentSelectedObjects, ClcObject candidateObject) {
				if (candidateObject instanceof Alignment) {
					Alignment al = (Alignment) candidateObject;
					// Both limits are exclusive: 31 sequences of length 500 trigger the warning,
					// while 30 sequences of length 10000 do not. The alignment is still accepted
					// either way.
					if (al.getSequenceCount() > 30 || al.getLength() > UPPER_LIMIT) {
						warningReceptor.showAddingWarning("Inferring a phylogeny for the selected sequences may take a long time and require a large amount of memory.");
					}
					return true;
				} else {
					return false;
				}
			}
		};
	}
}
