/*
 * Wires the Progene plugin into the workbench by registering objects with static registries and
 * singletons, so the class keeps no state of its own. init first installs the factory manager,
 * then adds info-provider prototypes to the motif, nucleotide, protein and alignment groups, often
 * paired with a filter that receives the same prototype instance. It then registers two wizard
 * widgets, the control-structures action group, rewrite and config contributors, batch checks,
 * three validation add-ons and metadata-import support. Toolbox action groups are collected later,
 * in a launch observer, so they reflect the toolbox as it stands when launching is done rather
 * than during init.
 */
package com.zalvevio.progene.plugins.init;

import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.session.LaunchObserver;
import com.zalvevio.api.clc.base.workflow.rewrite.WorkflowRewriteContributorRegistry;
import com.zalvevio.api.clc.base.workflow.validate.WorkflowValidationAddOnRegistry;
import com.zalvevio.api.clc.gui.wizard.WizardFacade;
import com.zalvevio.api.clc.gui.wizard.WizardState;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceListEditor;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.AlphabetInfoProviderGroupFilter;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.CanvasRendererContextInfoProviderGroupFilter;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.InfoProvider;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.InfoProviderConstants;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.StaticInfoProviderGroupDefinitions;
import com.zalvevio.api.clc.workflow.execution.BatchPermissibleCheckerRegistry;
import com.zalvevio.api.clc.workflow.execution.MuteWorkflowElementStepRegistry;
import com.zalvevio.api.clc.workflow.metadata.MetadataTableSupplierProviderRegistry;
import com.zalvevio.api.clc.workflow.upstream.UpstreamOfBatchContributorRegistry;
import com.zalvevio.api.free.actions.framework.ActionGroup;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.actions.framework.StaticActionGroupDefinitions;
import com.zalvevio.api.free.workbench.PluginInitializer;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.free.workbench.WorkflowActionFacade;
import com.zalvevio.api.free.workbench.WorkflowActionGroup;
import com.zalvevio.api.progene.base.workflow.WorkbenchAlgoLookup;
import com.zalvevio.api.progene.workbench.ProgeneFactoryManager;
import com.zalvevio.api.progene.workflow.WorkbenchWorkflowAlgoProvider;
import com.zalvevio.api.progene.workflow.action.WorkflowActionGroupContributorRegistry;
import com.zalvevio.plugins.editors.graphics.alignment.FreeAlignmentEditor;
import com.zalvevio.plugins.editors.graphics.circular.FreeCircularSequenceEditor;
import com.zalvevio.plugins.editors.graphics.newsequence.FreeSequenceEditor;
import com.zalvevio.plugins.editors.graphics.sequence.info.AlignmentSequenceTranslateInfoProvider;
import com.zalvevio.plugins.editors.graphics.sequence.info.AlignmentSequenceTranslateInfoProviderModel;
import com.zalvevio.plugins.editors.graphics.sequence.info.GcContentSequenceInfoProvider;
import com.zalvevio.plugins.editors.graphics.sequence.info.GcContentSequenceInfoProviderModel;
import com.zalvevio.plugins.editors.graphics.sequence.info.LogoInfoProvider;
import com.zalvevio.plugins.editors.graphics.sequence.info.LogoInfoProviderModel;
import com.zalvevio.plugins.editors.graphics.sequence.info.SequenceTranslateInfoProvider;
import com.zalvevio.plugins.editors.graphics.sequence.info.SequenceTranslateInfoProviderModel;
import com.zalvevio.plugins.editors.graphics.sequencecluster.FreeAssemblyEditor;
import com.zalvevio.plugins.editors.graphics.sequencecluster.FreeSequenceClusterEditor;
import com.zalvevio.plugins.editors.graphics.sequencecluster.info.BlastProgramInfoProviderGroupFilter;
import com.zalvevio.plugins.editors.graphics.sequencecluster.info.SequenceClusterTranslateInfoProvider;
import com.zalvevio.plugins.editors.graphics.sequencecluster.info.SequenceClusterTranslateInfoProviderModel;
import com.zalvevio.progene.ProgeneNonInteractiveInfoProviderRegistration;
import com.zalvevio.progene.actions.wizards.report.CombinedSectionsWizardWidget;
import com.zalvevio.progene.actions.wizards.report.ReportOrderWizardWidget;
import com.zalvevio.progene.base.algo.report.CombinedSectionsKey;
import com.zalvevio.progene.base.algo.report.ReportOrderKey;
import com.zalvevio.progene.base.workflow.configure.input.PreconfiguredImportMigrations;
import com.zalvevio.progene.base.workflow.control.importer.AutomaticImportRewriteContributor;
import com.zalvevio.progene.base.workflow.control.validate.ControlWorkflowValidator;
import com.zalvevio.progene.base.workflow.metadata.importer.ImportMetadataInWorkflowRewriteContributor;
import com.zalvevio.progene.base.workflow.validate.ForwardAndOutputChecker;
import com.zalvevio.progene.base.workflow.validate.MultipleOutputChecker;
import com.zalvevio.progene.editors.sequence.info.motif.ProgeneMotifInfoProvider;
import com.zalvevio.progene.editors.sequence.info.motif.ProgeneMotifInfoProviderModel;
import com.zalvevio.progene.editors.sequencecluster.info.CoverageInfoProvider;
import com.zalvevio.progene.editors.sequencecluster.info.CoverageInfoProviderModel;
import com.zalvevio.progene.editors.sequencecluster.info.DoubleMatchInfoProvider;
import com.zalvevio.progene.editors.sequencecluster.info.DoubleMatchInfoProviderModel;
import com.zalvevio.progene.editors.sequencecluster.info.NonPerfectMatchInfoProvider;
import com.zalvevio.progene.editors.sequencecluster.info.NonPerfectMatchInfoProviderModel;
import com.zalvevio.progene.editors.sequencecluster.info.PairedEndDistanceInfoProvider;
import com.zalvevio.progene.editors.sequencecluster.info.PairedEndDistanceInfoProviderModel;
import com.zalvevio.progene.editors.sequencecluster.info.PairedEndSingleReadsInfoProvider;
import com.zalvevio.progene.editors.sequencecluster.info.PairedEndSingleReadsInfoProviderModel;
import com.zalvevio.progene.editors.sequencecluster.info.SplicedMatchInfoProvider;
import com.zalvevio.progene.editors.sequencecluster.info.SplicedMatchInfoProviderModel;
import com.zalvevio.progene.hydroplot.CornetteHydroPlotInfoProvider;
import com.zalvevio.progene.hydroplot.CornetteHydroPlotInfoProviderModel;
import com.zalvevio.progene.hydroplot.EisenbergHydroPlotInfoProvider;
import com.zalvevio.progene.hydroplot.EisenbergHydroPlotInfoProviderModel;
import com.zalvevio.progene.hydroplot.EngelmanHydroPlotInfoProvider;
import com.zalvevio.progene.hydroplot.EngelmanHydroPlotInfoProviderModel;
import com.zalvevio.progene.hydroplot.HoppWoodsHydroPlotInfoProvider;
import com.zalvevio.progene.hydroplot.HoppWoodsHydroPlotInfoProviderModel;
import com.zalvevio.progene.hydroplot.JaninHydroPlotInfoProvider;
import com.zalvevio.progene.hydroplot.JaninHydroPlotInfoProviderModel;
import com.zalvevio.progene.hydroplot.KyteDoolittleHydroPlotInfoProvider;
import com.zalvevio.progene.hydroplot.KyteDoolittleHydroPlotInfoProviderModel;
import com.zalvevio.progene.hydroplot.RoseHydroPlotInfoProvider;
import com.zalvevio.progene.hydroplot.RoseHydroPlotInfoProviderModel;
import com.zalvevio.progene.workflow.actions.ProgeneWorkflowActionGroupContributor;
import com.zalvevio.progene.workflow.branching.BranchingWorkflowActionGroup;
import com.zalvevio.progene.workflow.control.WorkbenchAutomaticImportRewriteContributorEnvironment;
import com.zalvevio.progene.workflow.control.WorkflowControlStructuresActionGroup;
import com.zalvevio.progene.workflow.execution.batch.IterateBatchPermissibleChecker;
import com.zalvevio.progene.workflow.manager.configure.contribute.MuteWorkflowElementConfigContributor;
import com.zalvevio.progene.workflow.manager.configure.contribute.WorkflowElementConfigContributorRegistry;
import com.zalvevio.progene.workflow.manager.configure.input.WorkflowInputElementConfigContributor;
import com.zalvevio.progene.workflow.metadata.importer.ImportMetadataBatchPermissibleChecker;
import com.zalvevio.progene.workflow.metadata.importer.ImportMetadataDefinitions;
import com.zalvevio.progene.workflow.metadata.importer.ImportMetadataUpstreamContributor;
import com.zalvevio.progene.workflow.metadata.importer.MetadataAfterImportMetadataHelper;
import com.zalvevio.progene.workflow.metadata.importer.MuteSubsequentImportMetadataStepAddOn;
import com.zalvevio.progene.workflow.migration.InstalledWorkflowMigrationSkipChecker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The class declares no instance fields, so every effect of init lives in the shared registries,
 * facades and static group definitions it calls into.
 */
public final class ProgenePluginInitializer extends PluginInitializer {

    public static final String PLUGIN_GROUP = "progene";

    /**
     * Registers the info providers, wizard widgets, workflow action groups, rewrite contributors
     * and validation add-ons of the plugin.
     */
    public void init(WorkbenchManager overall) {
        // Installed before anything else in init, so any lookup of the ProgeneFactoryManager
        // instance made later in this method already finds this implementation.
        ProgeneFactoryManager.setInstance(new ProgeneFactoryManagerImpl());

        // Held in a local variable even though no filter follows, keeping the same shape as the
        // providers below where the instance is reused.
        InfoProvider motifInfoProviderPrototype = new ProgeneMotifInfoProvider(
                overall,
                new ProgeneMotifInfoProviderModel());
        StaticInfoProviderGroupDefinitions.MOTIF_INFO.addInfoProviderPrototype(
                motifInfoProviderPrototype);

        // Kept in a variable because the filter below must be built from this exact prototype
        // instance, not from a fresh provider of the same type.
        InfoProvider translateInfoProviderPrototype = new SequenceTranslateInfoProvider(
                overall,
                new SequenceTranslateInfoProviderModel());
        StaticInfoProviderGroupDefinitions.NUCLEOTIDE_INFO.addInfoProviderPrototype(
                translateInfoProviderPrototype);
        // Ties the translate prototype to an allowed set of two editor classes, passed as a plain
        // Class array; add a class to this array to show the provider in another editor.
        StaticInfoProviderGroupDefinitions.NUCLEOTIDE_INFO.addFilter(
                CanvasRendererContextInfoProviderGroupFilter.createAllowedTypeInstance(
                        translateInfoProviderPrototype,
                        new Class[]{FreeSequenceEditor.class,
                        SequenceListEditor.class}));

        // The cluster translate provider gets its own prototype and its own filter, so it can be
        // restricted to a different editor than the plain sequence translate provider.
        InfoProvider sequenceClusterTranslateInfoProviderPrototype = new SequenceClusterTranslateInfoProvider(
                overall,
                new SequenceClusterTranslateInfoProviderModel());
        StaticInfoProviderGroupDefinitions.NUCLEOTIDE_INFO.addInfoProviderPrototype(
                sequenceClusterTranslateInfoProviderPrototype);
        // The required-type filter names a single editor class and is built from the prototype
        // created just above.
        StaticInfoProviderGroupDefinitions.NUCLEOTIDE_INFO.addFilter(
                CanvasRendererContextInfoProviderGroupFilter.createRequiredTypeInstance(
                        sequenceClusterTranslateInfoProviderPrototype,
                        FreeSequenceClusterEditor.class));


        // Same pattern as the cluster variant, but restricted to the alignment editor.
        InfoProvider alignmentTranslateInfoProviderPrototype = new AlignmentSequenceTranslateInfoProvider(
                overall,
                new AlignmentSequenceTranslateInfoProviderModel());
        StaticInfoProviderGroupDefinitions.NUCLEOTIDE_INFO.addInfoProviderPrototype(
                alignmentTranslateInfoProviderPrototype);
        StaticInfoProviderGroupDefinitions.NUCLEOTIDE_INFO.addFilter(
                CanvasRendererContextInfoProviderGroupFilter.createRequiredTypeInstance(
                        alignmentTranslateInfoProviderPrototype,
                        FreeAlignmentEditor.class));

        // Built inline because no filter needs a reference to it; its model takes the shared
        // nucleotide window lengths constant.
        StaticInfoProviderGroupDefinitions.NUCLEOTIDE_INFO.addInfoProviderPrototype(
                new GcContentSequenceInfoProvider(
                        overall,
                        new GcContentSequenceInfoProviderModel(InfoProviderConstants.NUCLEOTIDE_WINDOW_LENGTHS)));
        // Unlike the filters above, this one takes no prototype argument, so it is not bound to
        // any single provider instance in the nucleotide group.
        StaticInfoProviderGroupDefinitions.NUCLEOTIDE_INFO.addFilter(
                AlphabetInfoProviderGroupFilter.createExcludeProteinInstance());
        // Also built without a prototype; it names the circular editor as a disallowed type for
        // the nucleotide group.
        StaticInfoProviderGroupDefinitions.NUCLEOTIDE_INFO.addFilter(
				CanvasRendererContextInfoProviderGroupFilter.createDisallowedTypeInstance(
						FreeCircularSequenceEditor.class));

        // Seven hydrophobicity providers follow, each constructed inline with the same protein
        // window lengths constant and none kept in a variable, because no per-provider filter is
        // needed.
        StaticInfoProviderGroupDefinitions.PROTEIN_INFO.addInfoProviderPrototype(
                new KyteDoolittleHydroPlotInfoProvider(
                        overall,
                        new KyteDoolittleHydroPlotInfoProviderModel(InfoProviderConstants.PROTEIN_WINDOW_LENGTHS)));
        StaticInfoProviderGroupDefinitions.PROTEIN_INFO.addInfoProviderPrototype(
                new CornetteHydroPlotInfoProvider(
                        overall,
                        new CornetteHydroPlotInfoProviderModel(InfoProviderConstants.PROTEIN_WINDOW_LENGTHS)));
        StaticInfoProviderGroupDefinitions.PROTEIN_INFO.addInfoProviderPrototype(
                new EngelmanHydroPlotInfoProvider(
                        overall,
                        new EngelmanHydroPlotInfoProviderModel(InfoProviderConstants.PROTEIN_WINDOW_LENGTHS)));
        StaticInfoProviderGroupDefinitions.PROTEIN_INFO.addInfoProviderPrototype(
                new EisenbergHydroPlotInfoProvider(
                        overall,
                        new EisenbergHydroPlotInfoProviderModel(InfoProviderConstants.PROTEIN_WINDOW_LENGTHS)));
        StaticInfoProviderGroupDefinitions.PROTEIN_INFO.addInfoProviderPrototype(
                new RoseHydroPlotInfoProvider(
                        overall,
                        new RoseHydroPlotInfoProviderModel(InfoProviderConstants.PROTEIN_WINDOW_LENGTHS)));
        StaticInfoProviderGroupDefinitions.PROTEIN_INFO.addInfoProviderPrototype(
                new JaninHydroPlotInfoProvider(
                        overall,
                        new JaninHydroPlotInfoProviderModel(InfoProviderConstants.PROTEIN_WINDOW_LENGTHS)));
        StaticInfoProviderGroupDefinitions.PROTEIN_INFO.addInfoProviderPrototype(
                new HoppWoodsHydroPlotInfoProvider(
                        overall,
                        new HoppWoodsHydroPlotInfoProviderModel(InfoProviderConstants.PROTEIN_WINDOW_LENGTHS)));
        // A single require-protein filter is added once, after all seven prototypes, with no
        // prototype argument, mirroring the exclude-protein filter on the nucleotide group.
        StaticInfoProviderGroupDefinitions.PROTEIN_INFO.addFilter(
                AlphabetInfoProviderGroupFilter.createRequireProteinInstance());

        // The boolean passed to the model is fixed at false here; the instance is kept so the
        // filter below can reference it.
        InfoProvider logoInfoProviderPrototype = new LogoInfoProvider(
                overall,
                new LogoInfoProviderModel(false));
        StaticInfoProviderGroupDefinitions.ALIGNMENT_INFO.addInfoProviderPrototype(
                logoInfoProviderPrototype);
        // The logo prototype's filter comes from a BLAST-program filter factory rather than an
        // editor-type filter, unlike the alignment providers that follow.
        StaticInfoProviderGroupDefinitions.ALIGNMENT_INFO.addFilter(
                BlastProgramInfoProviderGroupFilter.createBlastxInstance(logoInfoProviderPrototype));
        
        // The five alignment-group providers from here down all follow one pattern: create a
        // prototype with a fresh model, add it, then add a required-type filter built from that
        // same instance and FreeAssemblyEditor.
        InfoProvider coverageInfoProviderPrototype = new CoverageInfoProvider(
        		overall,
        		new CoverageInfoProviderModel());
        StaticInfoProviderGroupDefinitions.ALIGNMENT_INFO.addInfoProviderPrototype(
        		coverageInfoProviderPrototype);
        StaticInfoProviderGroupDefinitions.ALIGNMENT_INFO.addFilter(
        		CanvasRendererContextInfoProviderGroupFilter.createRequiredTypeInstance(
        				coverageInfoProviderPrototype,
        				FreeAssemblyEditor.class));
        
        // The paired-end distance provider repeats the same prototype-then-filter pairing, again
        // bound to FreeAssemblyEditor.
        InfoProvider pairedEndDistanceInfoProviderPrototype = new PairedEndDistanceInfoProvider(
            overall,
            new PairedEndDistanceInfoProviderModel());
        StaticInfoProviderGroupDefinitions.ALIGNMENT_INFO.addInfoProviderPrototype(
        		pairedEndDistanceInfoProviderPrototype);
        StaticInfoProviderGroupDefinitions.ALIGNMENT_INFO.addFilter(
        		CanvasRendererContextInfoProviderGroupFilter.createRequiredTypeInstance(
        				pairedEndDistanceInfoProviderPrototype,
        				FreeAssemblyEditor.class));

        // Paired-end single reads uses the same pairing; the filter must receive this instance,
        // not a new provider.
        InfoProvider pairedEndSingleReadsInfoProviderPrototype = 
            new PairedEndSingleReadsInfoProvider(
            overall,
            new PairedEndSingleReadsInfoProviderModel());
        StaticInfoProviderGroupDefinitions.ALIGNMENT_INFO.addInfoProviderPrototype(
        		pairedEndSingleReadsInfoProviderPrototype);
        StaticInfoProviderGroupDefinitions.ALIGNMENT_INFO.addFilter(
        		CanvasRendererContextInfoProviderGroupFilter.createRequiredTypeInstance(
        				pairedEndSingleReadsInfoProviderPrototype,
        				FreeAssemblyEditor.class));
        
        // Double-match provider; same required-type restriction to FreeAssemblyEditor.
        InfoProvider doubleMatchInfoProviderPrototype = new DoubleMatchInfoProvider(
        		overall,
        		new DoubleMatchInfoProviderModel());
        StaticInfoProviderGroupDefinitions.ALIGNMENT_INFO.addInfoProviderPrototype(
        		doubleMatchInfoProviderPrototype);
        StaticInfoProviderGroupDefinitions.ALIGNMENT_INFO.addFilter(
        		CanvasRendererContextInfoProviderGroupFilter.createRequiredTypeInstance(
        				doubleMatchInfoProviderPrototype,
        				FreeAssemblyEditor.class));        
        // Non-perfect match provider; same restriction to FreeAssemblyEditor.
        InfoProvider nonPerfectMatchInfoProviderPrototype = new NonPerfectMatchInfoProvider(
        		overall,
        		new NonPerfectMatchInfoProviderModel());
        StaticInfoProviderGroupDefinitions.ALIGNMENT_INFO.addInfoProviderPrototype(
        		nonPerfectMatchInfoProviderPrototype);
        StaticInfoProviderGroupDefinitions.ALIGNMENT_INFO.addFilter(
        		CanvasRendererContextInfoProviderGroupFilter.createRequiredTypeInstance(
        				nonPerfectMatchInfoProviderPrototype,
        				FreeAssemblyEditor.class));        
        // Spliced match provider, the last alignment prototype registered with its own editor
        // filter.
        InfoProvider splicedMatchInfoProviderPrototype = new SplicedMatchInfoProvider(
                overall,
                new SplicedMatchInfoProviderModel());
        StaticInfoProviderGroupDefinitions.ALIGNMENT_INFO.addInfoProviderPrototype(
                splicedMatchInfoProviderPrototype);
        StaticInfoProviderGroupDefinitions.ALIGNMENT_INFO.addFilter(
                CanvasRendererContextInfoProviderGroupFilter.createRequiredTypeInstance(
                        splicedMatchInfoProviderPrototype,
                        FreeAssemblyEditor.class));        
        
        // Called after every interactive prototype above has been added to its group.
        ProgeneNonInteractiveInfoProviderRegistration.registerNonInteractiveInfoProviders();

        // The factory lambda casts the generic key to CombinedSectionsKey, which only succeeds
        // when the facade passes a key of the registered class; any other Key would raise a
        // ClassCastException.
        WizardFacade.getInstance().registerDefaultWizardWidget(
                CombinedSectionsKey.class,
                (WizardState state, Key<?> key) ->  new CombinedSectionsWizardWidget(state, (CombinedSectionsKey) key) );

        // Same registration shape for report-order keys, with the same cast relying on the key
        // class given here.
        WizardFacade.getInstance().registerDefaultWizardWidget(
                ReportOrderKey.class,
                (WizardState state, Key<?> key) ->  new ReportOrderWizardWidget(state, (ReportOrderKey) key) );

        // Create control structures group
        WorkflowActionGroup workflowControlStructuresActionGroup = WorkflowControlStructuresActionGroup.initialize(overall);

        // The observer's callback runs when launching is done, not during init; it captures both
        // overall and the control-structures group created just above, so that group must exist
        // before this point.
        overall.addLaunchObserver(new LaunchObserver() {
			// Copies the toolbox top group's children into a new list, so adding the import group
			// and sorting change only this copy and never the toolbox group's own children.
			public void launchingIsDone() {
				// collect the top level toolbox groups
				List<ActionGroup> topLevelWorkflowBuilderActions = new ArrayList<ActionGroup>(
						StaticActionGroupDefinitions.TOOLBOX_TOP_GROUP.getChildGroups());

				// add import workflow builder actions group
				ActionGroup importActionGroup = new ActionGroup(overall, "import", "NGS Import", ActionGroup.AREATYPE, null);
				// The import group gets a preferred menu location of 510 before sorting, so its
				// place among the copied groups depends on how ActionGroup orders that value.
				importActionGroup.setPreferredMenuLocation(510);
				// The import group is not part of the toolbox top group; it exists only in the
				// list handed to the workflow facade.
				topLevelWorkflowBuilderActions.add(importActionGroup);
				
				// Sorting uses ActionGroup's natural ordering and must happen before registration
				// so the facade receives the groups already in that order.
				Collections.sort(topLevelWorkflowBuilderActions);
				// Groups are registered before the individual actions below, and the branching
				// group is populated only after both steps.
				WorkflowActionFacade.getInstance().registerActionGroups(topLevelWorkflowBuilderActions);
				
				// Actions placed directly in the toolbox top group, rather than inside one of its
				// child groups, are registered one by one here.
				for (ClcAction action : StaticActionGroupDefinitions.TOOLBOX_TOP_GROUP.getContainedActions()) {
					// Each contained action goes to the same workflow facade singleton that
					// received the sorted groups.
					WorkflowActionFacade.getInstance().registerWorkflowAction(action);
				}
				// Create workflow branching group.
				BranchingWorkflowActionGroup.populateAndAdd(
						overall,
						workflowControlStructuresActionGroup);
			}
		});
        // Runs during init itself, before the launch observer has fired.
        createActionGroups(overall);

        InstalledWorkflowMigrationSkipChecker.checkSkippedWorkflowMigrations();

        // Workflow element rewrite contributors
        AutomaticImportRewriteContributor automaticImportRewriteContributor =
                new AutomaticImportRewriteContributor(
                        new WorkbenchAutomaticImportRewriteContributorEnvironment(overall));
        // The rewrite contributor's environment wraps the workbench manager; a second rewrite
        // contributor is added later to the same registry in addMetadataImportWorkflowSupport.
        WorkflowRewriteContributorRegistry.register(automaticImportRewriteContributor);
        // Two config contributors are registered: the workflow-input singleton here and the mute
        // instance on the next line.
        WorkflowElementConfigContributorRegistry.register(WorkflowInputElementConfigContributor.INSTANCE);
        WorkflowElementConfigContributorRegistry.register(MuteWorkflowElementConfigContributor.MUTE_INSTANCE);
        // The lookup wraps a workbench-backed algorithm provider, and the lookup class's fully
        // qualified name is passed as a second argument alongside the instance.
        PreconfiguredImportMigrations.registerMigrations(new WorkbenchAlgoLookup(new WorkbenchWorkflowAlgoProvider(overall)),WorkbenchAlgoLookup.class.getName());
        // The first of two batch-permissible checkers in this class; the metadata-import checker
        // is added to the same registry afterwards.
        BatchPermissibleCheckerRegistry.register(IterateBatchPermissibleChecker.ITERATE_INSTANCE);

        // Validation add ons
		WorkflowValidationAddOnRegistry.registerValidationAddOn(
				(validationInput) -> MultipleOutputChecker.checkNoMultipleOutputs(validationInput));

		// Each validation add-on is a lambda that forwards the validation input unchanged to a
		// static checker; this one handles forward-to-output cases.
		WorkflowValidationAddOnRegistry.registerValidationAddOn(
				(validationInput) -> ForwardAndOutputChecker.checkNoForwardToOutputAndRegularAlgo(validationInput));

		// The third add-on delegates to the control workflow validator.
		WorkflowValidationAddOnRegistry.registerValidationAddOn(
				(validationInput) -> ControlWorkflowValidator.validate(validationInput));

		// Metadata-import support is registered last, after the other rewrite contributor and
		// batch checker are already in place.
		addMetadataImportWorkflowSupport(overall);
    }

	/**
	 * Registers metadata-import support across six registries plus one definitions call; the
	 * manager is only needed by the action-group contributor, so the method can stay static.
	 */
	private static void addMetadataImportWorkflowSupport(WorkbenchManager manager) {
		WorkflowActionGroupContributorRegistry.register(new ProgeneWorkflowActionGroupContributor(manager));
		WorkflowRewriteContributorRegistry.register(ImportMetadataInWorkflowRewriteContributor.INSTANCE);
		// Sits between the rewrite and upstream registrations and takes no arguments, relying only
		// on state reachable from ImportMetadataDefinitions.
		ImportMetadataDefinitions.registerImportMetadataVsIterate();
		UpstreamOfBatchContributorRegistry.register(ImportMetadataUpstreamContributor.INSTANCE);
		MuteWorkflowElementStepRegistry.register(MuteSubsequentImportMetadataStepAddOn.INSTANCE);
		// Added after the iterate checker registered in init, so the batch registry holds both.
		BatchPermissibleCheckerRegistry.register(ImportMetadataBatchPermissibleChecker.INSTANCE);
		MetadataTableSupplierProviderRegistry.register(MetadataAfterImportMetadataHelper.INSTANCE);
	}

	private void createActionGroups(WorkbenchManager overall) {
		// intentionally empty
	}

	/**
	 * Returns the version of the plugin.
	 */
	public double getVersion() {
		// A constant literal; nothing in this class derives it from other state.
		return 1.0;
	}

	/**
	 * Returns the class key of this plugin initializer.
	 */
	public String getClassKey() {
		// A fixed literal rather than a value taken from getClass(), so renaming the class leaves
		// the key unchanged.
		return "ProgenePluginInitializer";
	}

}
