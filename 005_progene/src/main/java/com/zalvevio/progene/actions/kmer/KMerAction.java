/*
 * Offers k-mer based phylogenetic tree construction as a remote algorithm action that runs
 * KMerAlgo. The restrictor from createRestrictor controls the input: each candidate must be a
 * sequence or sequence list with the same residue type as the first selected object, and the
 * finished selection must hold 2 to 30000 sequences in total. getFirstStep prepends one wizard
 * step, filled by createStep, with widgets for the tree algorithm, k-mer length and distance
 * measure. addToActionGroup places the action in the alignments and trees group.
 */
package com.zalvevio.progene.actions.kmer;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.ParameterFactory;
import com.zalvevio.api.base.algorithm.parameter.ParameterFactoryManager;
import com.zalvevio.api.base.tools.SequenceTools;
import com.zalvevio.api.clc.gui.wizard.WizardBuilder;
import com.zalvevio.api.clc.gui.wizard.WizardContentsFactory;
import com.zalvevio.api.clc.gui.wizard.WizardFacade;
import com.zalvevio.api.clc.gui.wizard.WizardGroupBuilder;
import com.zalvevio.api.clc.gui.wizard.WizardState;
import com.zalvevio.api.clc.gui.wizard.WizardStepBuilder;
import com.zalvevio.api.free.actions.publickeys.PublicActionGroupKeys;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.algorithm.RemoteAlgoAction;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.SequenceSource;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.list.SequenceList;
import com.zalvevio.api.free.gui.components.MultiSelectClassRestrictor;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.progene.base.algo.kmer.KMerAlgo;
import com.zalvevio.progene.base.algo.kmer.KMerParameters;

public class KMerAction extends RemoteAlgoAction {

	private static final long serialVersionUID = -2907985052723855737L;

	/** The plugin group for this action */
	public final static String PLUGIN_GROUP = "progene";

	@Override
	public String getClassKey() {
		return "com.zalvevio.progene.actions.kmer.KMerAction";
	}

	public int getPreferredMenuLocation() {
		return 40;
	}

	/**
	 * The group is looked up through the manager's action manager, so manager must already be set
	 * when this runs.
	 */
	protected void addToActionGroup() {
		manager.getActionManager()
				.findActionGroup(PublicActionGroupKeys.ALIGNMENTS_AND_TREES_ACTIONGROUP_KEY)
				.addAction(this);
	}

	@Override
	public Algo createAlgo() {
		return new KMerAlgo(getManager());
	}

	public MultiSelectRestrictor createRestrictor(final AlgoAction.WarningReceptor warningReceptor) {
		return new MultiSelectClassRestrictor(new Class[]{Sequence.class,SequenceList.class}, "Select input sequences") {
			@Override
			public boolean verifySelection(ClcObject[] objs) {
				if (objs == null) {
					warningReceptor.showAddingWarning("You must select at least two input sequences");
					return false;
				}

				// Sequences are counted, not objects: a Sequence adds one and a SequenceList adds
				// its size, so one sequence plus a list of 5 gives 6. Any other object type adds
				// nothing.
				int input = 0;
				for (ClcObject obj : objs) {
					if (obj instanceof Sequence)
						input++;
					else if (obj instanceof SequenceList) {
						SequenceList list = (SequenceList) obj;
						input = input + list.size();
					}
				}

				// Both bounds are inclusive: 2 and 30000 sequences pass, while 1 or 30001 fail
				// with a warning.
				if (input < 2) {
					warningReceptor.showAddingWarning("You must select at least two input sequences");
					return false;
				}

				if (input > 30000) {
					warningReceptor.showAddingWarning("Your input is not allowed to have more than 30000 sequences");
					return false;
				}

				return true;
			}

			@Override
			public boolean canAddObject(ClcObject[] currentSelectedObjects, ClcObject candidateObject) {
				if (!(candidateObject instanceof Sequence || candidateObject instanceof SequenceList))
					return false;

				// The first object is accepted without a residue-type check, since there is
				// nothing yet to compare it with.
				if (currentSelectedObjects.length == 0)
					return true;

				// When the selection is built through this method, each object added was compared
				// with the first, so checking against the first alone keeps all of them the same
				// type. The casts require both objects to be SequenceSource instances.
				SequenceSource oldSeq = (SequenceSource) currentSelectedObjects[0];
				SequenceSource newSeq = (SequenceSource) candidateObject;

				if (SequenceTools.isNucleotide(newSeq) != SequenceTools.isNucleotide(oldSeq)) {
					warningReceptor.showAddingWarning("Cannot create tree from a mixture of nucleotide " +
							"and amino acid sequences");
					return false;
				}

				return true;
			}
		};
	}

	protected static final ParameterFactory PF = ParameterFactoryManager.getParameterFactory();


	/**
	 * Reads the wizard state's parameters through KMerParameters and adds two groups, one for the
	 * tree algorithm and one for k-mer length and distance measure. Each widget is created from
	 * the state together with one parameter key.
	 */
	private void createStep(WizardStepBuilder wsb, WizardContentsFactory wcf){
		WizardState state = wsb.getState();
		KMerParameters kmerParams = new KMerParameters(state.getParameters());

		WizardGroupBuilder treeAlgoGroup = wsb.appendGroup("Tree construction");
		treeAlgoGroup.appendWidget(wcf.widget(state, kmerParams.treeAlgo));

		WizardGroupBuilder kmerGroup = wsb.appendGroup("K-mer settings");
		kmerGroup.appendWidget(wcf.widget(state, kmerParams.kmerLength));
		kmerGroup.appendWidget(wcf.widget(state, kmerParams.distMeasure));

	}

    @Override
    public ClcWizardStepModel getFirstStep(AlgoParameters parameters,ClcWizardStepModel nextStep) {
        WizardContentsFactory wcf = WizardFacade.getInstance().getWizardContentsFactory();
        // The builder gets the caller's parameters and nextStep; the k-mer step is prepended and
        // filled by createStep before the builder's first step is returned.
        WizardBuilder builder = WizardFacade.getInstance().createWizardBuilder(parameters,nextStep);
        WizardStepBuilder paramsStepBuilder = builder.prependStep("kmer-wizard",
                "K-mer Based Tree Construction");
		createStep(paramsStepBuilder, wcf);
        return builder.getFirstStep();
    }

	@Override
	public String getName(){
		return "K-mer Based Tree Construction";
	}

	@Override
	public String getToolTip(){
		return "Create phylogenetic tree using k-mer based approaches";
	}

    @Override
    public ClcIcon createIcon() {
        return super.createIcon("actions/kmer_tree");
    }

    public String getHelpPropertyID() {
        return "K_mer_Based_Tree_Construction";
    }

}
