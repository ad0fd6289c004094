/*
 * Runs the plugin's start-up work: it installs ProgenePluginFactoryManager as the shared factory
 * manager, then registers info provider prototypes and filters in the static motif, nucleotide,
 * protein and alignment groups, each provider built around the given WorkbenchManager. Some
 * filters are built from one provider instance and tie it to particular editors; others take no
 * provider and act by alphabet or editor type. The class key and plugin group name are set once by
 * a static initializer that runs decode over encoded literals. init also bumps a shared counter
 * when the factory manager's countingEnabled field is nonzero.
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
import com.zalvevio.plugins.editors.graphics.sequence.info.NucleotideGradientInfoProvider;
import com.zalvevio.plugins.editors.graphics.sequence.info.NucleotideAlignmentInfoProvider;
import com.zalvevio.plugins.editors.graphics.sequence.info.NucleotideCompositionInfoProvider;
import com.zalvevio.plugins.editors.graphics.sequence.info.SequenceGradientInfoProvider;
import com.zalvevio.plugins.editors.graphics.sequencecluster.FreeAssemblyEditor;
import com.zalvevio.plugins.editors.graphics.sequencecluster.FreeSequenceClusterEditor;
import com.zalvevio.plugins.editors.graphics.sequencecluster.ClusterEditorInfoProvider;
import com.zalvevio.plugins.editors.graphics.sequencecluster.ClusterAlphabetFilter;
import com.zalvevio.progene.editors.newsequence.actions.NewSequenceActionFlags;
import com.zalvevio.progene.editors.sequence.MotifInfoProvider;
import com.zalvevio.progene.editors.sequencecluster.AssemblyConsensusInfoProvider;
import com.zalvevio.progene.editors.sequencecluster.AssemblyCoverageInfoProvider;
import com.zalvevio.progene.editors.sequencecluster.AssemblyDepthInfoProvider;
import com.zalvevio.progene.editors.sequencecluster.AssemblyGapInfoProvider;
import com.zalvevio.progene.editors.sequencecluster.AssemblyQualityInfoProvider;
import com.zalvevio.progene.editors.sequencecluster.AssemblyStatisticsInfoProvider;
import com.zalvevio.progene.hydroplot.HydroplotChouFasmanProvider;
import com.zalvevio.progene.hydroplot.HydroplotEisenbergProvider;
import com.zalvevio.progene.hydroplot.HydroplotFauchereProvider;
import com.zalvevio.progene.hydroplot.HydroplotHoppWoodsProvider;
import com.zalvevio.progene.hydroplot.HydroplotHydrophobicityProvider;
import com.zalvevio.progene.hydroplot.HydroplotKyteDoolittleProvider;
import com.zalvevio.progene.hydroplot.HydroplotSurfaceProvider;

/**
 * Initializes the plugin.  Installs the algorithm factory and registers the info providers.
 */
public final class ProgenePluginInitializer extends PluginInitializer
{
    /**
     * Assigned only in the static initializer, from decode, and handed out by getClassKey.
     */
    private static final String classKey;
    /**
     * Public constant filled in by the static initializer through decode; nothing in this class
     * reads it.
     */
    public static final String PLUGIN_GROUP;
    


    @Override
    public void init(WorkbenchManager workbenchManager) 
    {
        // Copied into a local at the start, so the check at the end of init uses the value the
        // field held when init began.
        int countingEnabled = ProgenePluginFactoryManager.countingEnabled;

        // Install the algorithm factory
        ProgeneFactoryManager manager = new ProgenePluginFactoryManager();
        // Replaces the shared ProgeneFactoryManager instance with one whose factory creates this
        // plugin's PairwiseComparisonAlgorithm and MotifSearchAlgorithm classes.
        ProgeneFactoryManager.setInstance(manager);

        // The motif provider is added to MOTIF_INFO with no filter of its own.
        MotifInfoProvider motifProvider = new MotifInfoProvider(workbenchManager);
        StaticInfoProviderGroupDefinitions.MOTIF_INFO.addInfoProviderPrototype(motifProvider);

        // Add Nucleotide info providers
        NucleotideCompositionInfoProvider nucleotideComp = new NucleotideCompositionInfoProvider(workbenchManager);
        StaticInfoProviderGroupDefinitions.NUCLEOTIDE_INFO.addInfoProviderPrototype(nucleotideComp);
        // The filter is built from the same nucleotideComp instance registered just above and
        // allows it only in FreeSequenceEditor and SequenceListEditor; a new provider added this
        // way needs both the prototype call and its own filter.
        StaticInfoProviderGroupDefinitions.NUCLEOTIDE_INFO.addFilter(EditorInfoProviderGroupFilter.createAllowedEditorsInstance(nucleotideComp, new Class[]{FreeSequenceEditor.class,
                                                                                                                                                             SequenceListEditor.class}));
        ClusterEditorInfoProvider clusterProvider = new ClusterEditorInfoProvider(workbenchManager);
        StaticInfoProviderGroupDefinitions.NUCLEOTIDE_INFO.addInfoProviderPrototype(clusterProvider);
        // Required-editor filter: the cluster provider is tied to FreeSequenceClusterEditor.
        StaticInfoProviderGroupDefinitions.NUCLEOTIDE_INFO.addFilter(EditorInfoProviderGroupFilter.createRequiredEditorInstance(clusterProvider, FreeSequenceClusterEditor.class));
        NucleotideAlignmentInfoProvider nucleotideAlignmentInfo = new NucleotideAlignmentInfoProvider(workbenchManager);
        StaticInfoProviderGroupDefinitions.NUCLEOTIDE_INFO.addInfoProviderPrototype(nucleotideAlignmentInfo);
        // Tied in the same way to FreeAlignmentEditor only.
        StaticInfoProviderGroupDefinitions.NUCLEOTIDE_INFO.addFilter(EditorInfoProviderGroupFilter.createRequiredEditorInstance(nucleotideAlignmentInfo, FreeAlignmentEditor.class));
        
        // The nucleotide gradient provider gets no filter of its own here and is built with
        // NUCLEOTIDE_WINDOW_LENGTHS, unlike the protein plots below, which use
        // PROTEIN_WINDOW_LENGTHS.
        StaticInfoProviderGroupDefinitions.NUCLEOTIDE_INFO.addInfoProviderPrototype(new NucleotideGradientInfoProvider(workbenchManager, InfoProviderConstants.GRADIENTS, InfoProviderConstants.NUCLEOTIDE_WINDOW_LENGTHS));

        // These two filters are built without a provider: one from createExcludeProteinInstance,
        // one disallowing FreeCircularSequenceEditor.
        StaticInfoProviderGroupDefinitions.NUCLEOTIDE_INFO.addFilter(AlphabetInfoProviderGroupFilter.createExcludeProteinInstance());
        StaticInfoProviderGroupDefinitions.NUCLEOTIDE_INFO.addFilter(EditorInfoProviderGroupFilter.createDisallowedEditorInstance(FreeCircularSequenceEditor.class));


        //Add Protein Hydroplots
        StaticInfoProviderGroupDefinitions.PROTEIN_INFO.addInfoProviderPrototype(new HydroplotHydrophobicityProvider(workbenchManager, InfoProviderConstants.GRADIENTS, InfoProviderConstants.PROTEIN_WINDOW_LENGTHS));
        // All seven hydroplot providers are built with the same GRADIENTS and
        // PROTEIN_WINDOW_LENGTHS and differ only in their class; none gets a filter of its own.
        StaticInfoProviderGroupDefinitions.PROTEIN_INFO.addInfoProviderPrototype(new HydroplotKyteDoolittleProvider(workbenchManager, InfoProviderConstants.GRADIENTS, InfoProviderConstants.PROTEIN_WINDOW_LENGTHS));
        StaticInfoProviderGroupDefinitions.PROTEIN_INFO.addInfoProviderPrototype(new HydroplotEisenbergProvider(workbenchManager, InfoProviderConstants.GRADIENTS, InfoProviderConstants.PROTEIN_WINDOW_LENGTHS));
        StaticInfoProviderGroupDefinitions.PROTEIN_INFO.addInfoProviderPrototype(new HydroplotHoppWoodsProvider(workbenchManager, InfoProviderConstants.GRADIENTS, InfoProviderConstants.PROTEIN_WINDOW_LENGTHS));
        StaticInfoProviderGroupDefinitions.PROTEIN_INFO.addInfoProviderPrototype(new HydroplotSurfaceProvider(workbenchManager, InfoProviderConstants.GRADIENTS, InfoProviderConstants.PROTEIN_WINDOW_LENGTHS));
        StaticInfoProviderGroupDefinitions.PROTEIN_INFO.addInfoProviderPrototype(new HydroplotChouFasmanProvider(workbenchManager, InfoProviderConstants.GRADIENTS, InfoProviderConstants.PROTEIN_WINDOW_LENGTHS));
        StaticInfoProviderGroupDefinitions.PROTEIN_INFO.addInfoProviderPrototype(new HydroplotFauchereProvider(workbenchManager, InfoProviderConstants.GRADIENTS, InfoProviderConstants.PROTEIN_WINDOW_LENGTHS));

        // One require-protein filter, built without a provider, is added after all seven
        // prototypes.
        StaticInfoProviderGroupDefinitions.PROTEIN_INFO.addFilter(AlphabetInfoProviderGroupFilter.createRequireProteinInstance());

        // Unlike the nucleotide gradient provider, this one takes a boolean instead of window
        // lengths; its filter comes from ClusterAlphabetFilter, built from this same instance.
        SequenceGradientInfoProvider sequenceGradientInfo = new SequenceGradientInfoProvider(workbenchManager, InfoProviderConstants.GRADIENTS, false);
        StaticInfoProviderGroupDefinitions.ALIGNMENT_INFO.addInfoProviderPrototype(sequenceGradientInfo);
        StaticInfoProviderGroupDefinitions.ALIGNMENT_INFO.addFilter(ClusterAlphabetFilter.createInstance(sequenceGradientInfo));

        // The six assembly providers from here on follow one pattern: build with GRADIENTS, add as
        // an ALIGNMENT_INFO prototype, then add a required-editor filter for that same instance
        // naming FreeAssemblyEditor.
        AssemblyConsensusInfoProvider assemblyConsensusProvider = new AssemblyConsensusInfoProvider(workbenchManager, InfoProviderConstants.GRADIENTS);
        StaticInfoProviderGroupDefinitions.ALIGNMENT_INFO.addInfoProviderPrototype(assemblyConsensusProvider);
        StaticInfoProviderGroupDefinitions.ALIGNMENT_INFO.addFilter(EditorInfoProviderGroupFilter.createRequiredEditorInstance(assemblyConsensusProvider, FreeAssemblyEditor.class));
        
        // Coverage provider, same pattern and same FreeAssemblyEditor requirement.
        AssemblyCoverageInfoProvider assemblyCoverage = new AssemblyCoverageInfoProvider(workbenchManager, InfoProviderConstants.GRADIENTS);
        StaticInfoProviderGroupDefinitions.ALIGNMENT_INFO.addInfoProviderPrototype(assemblyCoverage);
        StaticInfoProviderGroupDefinitions.ALIGNMENT_INFO.addFilter(EditorInfoProviderGroupFilter.createRequiredEditorInstance(assemblyCoverage, FreeAssemblyEditor.class));

        // Quality provider, same pattern.
        AssemblyQualityInfoProvider assemblyQuality = new AssemblyQualityInfoProvider(workbenchManager, InfoProviderConstants.GRADIENTS);
        StaticInfoProviderGroupDefinitions.ALIGNMENT_INFO.addInfoProviderPrototype(assemblyQuality);
        StaticInfoProviderGroupDefinitions.ALIGNMENT_INFO.addFilter(EditorInfoProviderGroupFilter.createRequiredEditorInstance(assemblyQuality, FreeAssemblyEditor.class));

        // Depth provider, same pattern.
        AssemblyDepthInfoProvider assemblyDepth = new AssemblyDepthInfoProvider(workbenchManager, InfoProviderConstants.GRADIENTS);
        StaticInfoProviderGroupDefinitions.ALIGNMENT_INFO.addInfoProviderPrototype(assemblyDepth);
        StaticInfoProviderGroupDefinitions.ALIGNMENT_INFO.addFilter(EditorInfoProviderGroupFilter.createRequiredEditorInstance(assemblyDepth, FreeAssemblyEditor.class));

        // Gap provider, same pattern.
        AssemblyGapInfoProvider assemblyGaps = new AssemblyGapInfoProvider(workbenchManager, InfoProviderConstants.GRADIENTS);
        StaticInfoProviderGroupDefinitions.ALIGNMENT_INFO.addInfoProviderPrototype(assemblyGaps);
        StaticInfoProviderGroupDefinitions.ALIGNMENT_INFO.addFilter(EditorInfoProviderGroupFilter.createRequiredEditorInstance(assemblyGaps, FreeAssemblyEditor.class));

        // Statistics provider, the last of the six assembly registrations.
        AssemblyStatisticsInfoProvider assemblyStatistics = new AssemblyStatisticsInfoProvider(workbenchManager, InfoProviderConstants.GRADIENTS);
        StaticInfoProviderGroupDefinitions.ALIGNMENT_INFO.addInfoProviderPrototype(assemblyStatistics);
        StaticInfoProviderGroupDefinitions.ALIGNMENT_INFO.addFilter(EditorInfoProviderGroupFilter.createRequiredEditorInstance(assemblyStatistics, FreeAssemblyEditor.class));
        

        // Any nonzero value counts, so 1 or -1 alike adds exactly one per init call, while 0, the
        // field's starting value, leaves initCount unchanged.
        if (countingEnabled != 0)
        {
            NewSequenceActionFlags.initCount++;
        }
    }

    @Override
    public double getVersion() 
    {
        // A fixed value; it does not depend on any state set in init.
        return 1.0;
    }

    @Override
    public String getClassKey() 
    {
        // Returns the interned string that decode produced in the static initializer, the same
        // instance on every call.
        return classKey;
    }

    // XOR-decodes an encoded string with a repeating five-value key and interns the result
    private static String decode(String encoded)
    {
        // toCharArray returns a new array, so XORing its characters in place leaves the encoded
        // argument unchanged.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            // The key cycles with period five: positions 0, 5, 10 use 61, positions 1, 6, 11 use
            // 118, and so on up to positions 4, 9, 14, which use 83.
            switch (i % 5)
            {
                case 0:
                    key = 61;
                    break;
                case 1:
                    key = 118;
                    break;
                case 2:
                    key = 78;
                    break;
                case 3:
                    key = 18;
                    break;
                default:
                    key = 83;
                    break;
            }
            // XOR is its own inverse, so applying this loop to its own output with the same keys
            // restores the input; every key is below 128, so only the low seven bits of each
            // character can change.
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern returns the pooled instance, so two equal results are the same object and compare
        // equal with ==.
        return new String(chars).intern();
    }

    static {
        // Runs once when the class is initialized, before any getClassKey call, so both constants
        // are fixed from then on.
        classKey = decode("");
        PLUGIN_GROUP = decode("");
    }
}
