/*
 * Registers the ProGene plugin with the workbench when init is called. It first installs an
 * AlgorithmFactoryManager as the shared ProgeneFactoryManager. It then builds info providers bound
 * to wbm and adds each as a prototype to a static group in StaticInfoProviderGroupDefinitions: one
 * motif provider, four nucleotide providers, seven protein hydroplot providers and seven alignment
 * providers. Filters are added to the same groups, some paired with a provider and an editor
 * class, others naming only an alphabet or editor condition. The static
 * AlgorithmFactoryManager.enabled flag is read before all of this and acted on only at the very
 * end.
 */
package com.zalvevio.progene.plugins.init;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceListEditor;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.AlphabetInfoProviderGroupFilter;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.EditorInfoProviderGroupFilter;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.InfoProviderConstants;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.StaticInfoProviderGroupDefinitions;
import com.zalvevio.api.free.workbench.PluginInitializer;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.progene.workbench.ProgeneFactoryManager;
import com.zalvevio.plugins.editors.graphics.alignment.FreeAlignmentEditor;
import com.zalvevio.plugins.editors.graphics.circular.FreeCircularSequenceEditor;
import com.zalvevio.plugins.editors.graphics.newsequence.FreeSequenceEditor;
import com.zalvevio.plugins.editors.graphics.sequence.info.NucleotideWindowInfoProvider;
import com.zalvevio.plugins.editors.graphics.sequence.info.AlignmentInfoProvider;
import com.zalvevio.plugins.editors.graphics.sequence.info.NucleotideInfoProvider;
import com.zalvevio.plugins.editors.graphics.sequencecluster.FreeAssemblyEditor;
import com.zalvevio.plugins.editors.graphics.sequencecluster.FreeSequenceClusterEditor;
import com.zalvevio.plugins.editors.graphics.sequencecluster.ClusterInfoProvider;
import com.zalvevio.plugins.editors.graphics.sequencecluster.SequenceClusterInfoFilters;
import com.zalvevio.progene.editors.newsequence.actions.NewSequenceActions;
import com.zalvevio.progene.editors.sequence.MotifInfoProvider;
import com.zalvevio.progene.editors.sequencecluster.AssemblyMosaicInfoProvider;
import com.zalvevio.progene.hydroplot.ThirdHydroplotInfoProvider;
import com.zalvevio.progene.hydroplot.SeventhHydroplotInfoProvider;
import com.zalvevio.progene.hydroplot.SixthHydroplotInfoProvider;
import com.zalvevio.progene.hydroplot.FirstHydroplotInfoProvider;

/**
 * PluginInitializer for the ProGene editors
 */
public final class ProgenePluginInitializer extends PluginInitializer
{
    public static final String PLUGIN_GROUP    = "".intern();
    private static final String class_key = "".intern();

    /**
     * Fixed at 1.0; nothing in init depends on it.
     */
    public double getVersion()  {
        return 1.0;
    }

    public String getClassKey()  {
        return class_key;
    }

    /**
     * Runs in a fixed sequence: the factory manager first, then the motif, nucleotide, protein and
     * alignment groups, and the flag last. Every provider is built with the same wbm, and every
     * registration goes into static, shared group definitions; the initializer itself keeps no
     * per-instance state.
     */
    public void init(WorkbenchManager wbm) {

        // Copied into a local before setInstance and all the registrations, so the value acted on
        // at the end is the one the flag held when init began.
        boolean enabled = AlgorithmFactoryManager.enabled;

        //Set up factories
        ProgeneFactoryManager.setInstance(new AlgorithmFactoryManager());

        //Definitions
        MotifInfoProvider motifInfoProvider =
                new MotifInfoProvider(wbm);

        // The motif group gets only this one prototype and no filter here.
        StaticInfoProviderGroupDefinitions.MOTIF_INFO.addInfoProviderPrototype(motifInfoProvider);
        
        // The same instance is passed both to addInfoProviderPrototype and to the filter below,
        // which is what pairs that filter with this prototype.
        NucleotideInfoProvider nucleotideInfoProvider =
                new NucleotideInfoProvider(wbm);
        StaticInfoProviderGroupDefinitions.NUCLEOTIDE_INFO.addInfoProviderPrototype(nucleotideInfoProvider);
        // Pairs nucleotideInfoProvider with an allowed-editors list of exactly two classes,
        // FreeSequenceEditor and SequenceListEditor. To let another editor use it, extend this
        // array.
        StaticInfoProviderGroupDefinitions.NUCLEOTIDE_INFO.addFilter(
                EditorInfoProviderGroupFilter.createAllowedEditorsInstance(nucleotideInfoProvider, new Class[] {
                        FreeSequenceEditor.class,
                        SequenceListEditor.class
                    }));

        // cluster_ip and alignment_ip follow the same prototype-then-filter pattern. Each is
        // paired with a single required editor: FreeSequenceClusterEditor here,
        // FreeAlignmentEditor for the next.
        ClusterInfoProvider cluster_ip =
            new ClusterInfoProvider(wbm);
        StaticInfoProviderGroupDefinitions.NUCLEOTIDE_INFO.addInfoProviderPrototype(cluster_ip);
        StaticInfoProviderGroupDefinitions.NUCLEOTIDE_INFO.addFilter(
                EditorInfoProviderGroupFilter.createRequiredEditorInstance(cluster_ip, FreeSequenceClusterEditor.class));

        AlignmentInfoProvider alignment_ip =
            new AlignmentInfoProvider(wbm);
        StaticInfoProviderGroupDefinitions.NUCLEOTIDE_INFO.addInfoProviderPrototype(alignment_ip);
        StaticInfoProviderGroupDefinitions.NUCLEOTIDE_INFO.addFilter(
                EditorInfoProviderGroupFilter.createRequiredEditorInstance(alignment_ip, FreeAlignmentEditor.class));

        // The window provider takes NUCLEOTIDE_WINDOW_LENGTHS, while the hydroplot providers in
        // the protein group take PROTEIN_WINDOW_LENGTHS; all of them share GRADIENTS. No
        // provider-specific filter is added for it.
        StaticInfoProviderGroupDefinitions.NUCLEOTIDE_INFO.addInfoProviderPrototype(
                new NucleotideWindowInfoProvider(wbm, InfoProviderConstants.GRADIENTS, InfoProviderConstants.NUCLEOTIDE_WINDOW_LENGTHS));
        // This filter and the next name no provider, unlike the editor filters above, and are
        // added to the nucleotide group itself. One excludes protein alphabets; the other
        // disallows FreeCircularSequenceEditor.
        StaticInfoProviderGroupDefinitions.NUCLEOTIDE_INFO.addFilter(
                AlphabetInfoProviderGroupFilter.createExcludeProteinInstance());
        StaticInfoProviderGroupDefinitions.NUCLEOTIDE_INFO.addFilter(
                EditorInfoProviderGroupFilter.createDisallowedEditorInstance(FreeCircularSequenceEditor.class));

        // Seven hydroplot providers are registered with identical arguments and differ only in
        // class. Some are written fully qualified and some are imported, which has no effect on
        // behaviour.
        StaticInfoProviderGroupDefinitions.PROTEIN_INFO.addInfoProviderPrototype(
                new FirstHydroplotInfoProvider(wbm, InfoProviderConstants.GRADIENTS, InfoProviderConstants.PROTEIN_WINDOW_LENGTHS));
        StaticInfoProviderGroupDefinitions.PROTEIN_INFO.addInfoProviderPrototype(
                new com.zalvevio.progene.hydroplot.SecondHydroplotInfoProvider(wbm, InfoProviderConstants.GRADIENTS, InfoProviderConstants.PROTEIN_WINDOW_LENGTHS));
        StaticInfoProviderGroupDefinitions.PROTEIN_INFO.addInfoProviderPrototype(
                new ThirdHydroplotInfoProvider(wbm, InfoProviderConstants.GRADIENTS, InfoProviderConstants.PROTEIN_WINDOW_LENGTHS));
        StaticInfoProviderGroupDefinitions.PROTEIN_INFO.addInfoProviderPrototype(
                new com.zalvevio.progene.hydroplot.FourthHydroplotInfoProvider(wbm, InfoProviderConstants.GRADIENTS, InfoProviderConstants.PROTEIN_WINDOW_LENGTHS));
        StaticInfoProviderGroupDefinitions.PROTEIN_INFO.addInfoProviderPrototype(
                new com.zalvevio.progene.hydroplot.FifthHydroplotInfoProvider(wbm, InfoProviderConstants.GRADIENTS, InfoProviderConstants.PROTEIN_WINDOW_LENGTHS));
        StaticInfoProviderGroupDefinitions.PROTEIN_INFO.addInfoProviderPrototype(
                new SixthHydroplotInfoProvider(wbm, InfoProviderConstants.GRADIENTS, InfoProviderConstants.PROTEIN_WINDOW_LENGTHS));
        StaticInfoProviderGroupDefinitions.PROTEIN_INFO.addInfoProviderPrototype(
                new SeventhHydroplotInfoProvider(wbm, InfoProviderConstants.GRADIENTS, InfoProviderConstants.PROTEIN_WINDOW_LENGTHS));
        // The protein group receives a single filter, the require-protein counterpart of the
        // exclude-protein filter on the nucleotide group, and no editor filter.
        StaticInfoProviderGroupDefinitions.PROTEIN_INFO.addFilter(
            AlphabetInfoProviderGroupFilter.createRequireProteinInstance());

        // The third constructor argument is false here. This provider is paired with a filter from
        // SequenceClusterInfoFilters rather than with an editor filter.
        com.zalvevio.plugins.editors.graphics.sequence.info.SequenceInfoProvider sequenceInfoProvider =
            new com.zalvevio.plugins.editors.graphics.sequence.info.SequenceInfoProvider(wbm, InfoProviderConstants.GRADIENTS, false);
        StaticInfoProviderGroupDefinitions.ALIGNMENT_INFO.addInfoProviderPrototype(sequenceInfoProvider);
        StaticInfoProviderGroupDefinitions.ALIGNMENT_INFO.addFilter(SequenceClusterInfoFilters.createFilter(sequenceInfoProvider));

        // This provider and the next five (consensus, coverage, ambiguity, unaligned, mosaic) take
        // only wbm and GRADIENTS. Each one is paired with a required-editor filter for
        // FreeAssemblyEditor. A new provider meant only for that editor would repeat the same
        // prototype-then-filter pair.
        com.zalvevio.progene.editors.sequencecluster.AssemblyMismatchInfoProvider assemblyMmismatchInfoProvider =
            new com.zalvevio.progene.editors.sequencecluster.AssemblyMismatchInfoProvider(wbm, InfoProviderConstants.GRADIENTS);
        StaticInfoProviderGroupDefinitions.ALIGNMENT_INFO.addInfoProviderPrototype(assemblyMmismatchInfoProvider);
        StaticInfoProviderGroupDefinitions.ALIGNMENT_INFO.addFilter(
                EditorInfoProviderGroupFilter.createRequiredEditorInstance(assemblyMmismatchInfoProvider, FreeAssemblyEditor.class));

        com.zalvevio.progene.editors.sequencecluster.ConsensusInfoProvider consensusInfoProvider =
            new com.zalvevio.progene.editors.sequencecluster.ConsensusInfoProvider(wbm, InfoProviderConstants.GRADIENTS);
        StaticInfoProviderGroupDefinitions.ALIGNMENT_INFO.addInfoProviderPrototype(consensusInfoProvider);
        StaticInfoProviderGroupDefinitions.ALIGNMENT_INFO.addFilter(
                EditorInfoProviderGroupFilter.createRequiredEditorInstance(consensusInfoProvider, FreeAssemblyEditor.class));
        
        com.zalvevio.progene.editors.sequencecluster.CoverageInfoProvider coverageInfoProvider =
            new com.zalvevio.progene.editors.sequencecluster.CoverageInfoProvider(wbm, InfoProviderConstants.GRADIENTS);
        StaticInfoProviderGroupDefinitions.ALIGNMENT_INFO.addInfoProviderPrototype(coverageInfoProvider);
        StaticInfoProviderGroupDefinitions.ALIGNMENT_INFO.addFilter(
                EditorInfoProviderGroupFilter.createRequiredEditorInstance(coverageInfoProvider, FreeAssemblyEditor.class));
        
        com.zalvevio.progene.editors.sequencecluster.AmbiguityInfoProvider ambiguityInfoProvider =
            new com.zalvevio.progene.editors.sequencecluster.AmbiguityInfoProvider(wbm, InfoProviderConstants.GRADIENTS);
        StaticInfoProviderGroupDefinitions.ALIGNMENT_INFO.addInfoProviderPrototype(ambiguityInfoProvider);
        StaticInfoProviderGroupDefinitions.ALIGNMENT_INFO.addFilter(
                EditorInfoProviderGroupFilter.createRequiredEditorInstance(ambiguityInfoProvider, FreeAssemblyEditor.class));
        
        com.zalvevio.progene.editors.sequencecluster.UnalignedInfoProvider unaligendInfoProvider =
            new com.zalvevio.progene.editors.sequencecluster.UnalignedInfoProvider(wbm, InfoProviderConstants.GRADIENTS);
        StaticInfoProviderGroupDefinitions.ALIGNMENT_INFO.addInfoProviderPrototype(unaligendInfoProvider);
        StaticInfoProviderGroupDefinitions.ALIGNMENT_INFO.addFilter(
                EditorInfoProviderGroupFilter.createRequiredEditorInstance(unaligendInfoProvider, FreeAssemblyEditor.class));
        
        AssemblyMosaicInfoProvider assemblyMosaicInfoProvider =
            new AssemblyMosaicInfoProvider(wbm, InfoProviderConstants.GRADIENTS);
        StaticInfoProviderGroupDefinitions.ALIGNMENT_INFO.addInfoProviderPrototype(assemblyMosaicInfoProvider);
        StaticInfoProviderGroupDefinitions.ALIGNMENT_INFO.addFilter(
                EditorInfoProviderGroupFilter.createRequiredEditorInstance(assemblyMosaicInfoProvider, FreeAssemblyEditor.class));

        // Flips NewSequenceActions.enabled rather than setting it, so while the flag is true each
        // run of init inverts its current value once. With the flag false, the default, the field
        // is left untouched.
        if ( enabled )
            NewSequenceActions.enabled = !NewSequenceActions.enabled;
    }
}
