/*
 * Registers the Progene plugin with the workbench. init first installs AlgorithmFactoryManager as
 * the global ProgeneFactoryManager instance, then adds info-provider prototypes and filters to the
 * static nucleotide, protein and alignment info groups. A provider that is limited to certain
 * editors is held in a local variable, because the same object is passed both as the prototype and
 * to the filter that restricts it. Group-wide alphabet and editor filters follow each group's
 * providers. A static initializer builds classKey and PLUGIN_GROUP once, and getClassKey returns
 * classKey.
 */
package com.zalvevio.progene.plugins.init;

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
import com.zalvevio.plugins.editors.graphics.sequence.AlignmentInfoProvider;
import com.zalvevio.plugins.editors.graphics.sequence.NucleotideGradientInfoProvider;
import com.zalvevio.plugins.editors.graphics.sequence.AlignmentEditorInfoProvider;
import com.zalvevio.plugins.editors.graphics.sequence.SequenceEditorInfoProvider;
import com.zalvevio.plugins.editors.graphics.sequencecluster.AlignmentInfoProviderFilters;
import com.zalvevio.plugins.editors.graphics.sequencecluster.FreeAssemblyEditor;
import com.zalvevio.plugins.editors.graphics.sequencecluster.FreeSequenceClusterEditor;
import com.zalvevio.plugins.editors.graphics.sequencecluster.SequenceClusterInfoProvider;
import com.zalvevio.plugins.editors.graphics.sequencelist.SequenceListEditor;
import com.zalvevio.progene.ProteinPiInfoProvider;
import com.zalvevio.progene.ProteinMassInfoProvider;
import com.zalvevio.progene.ProteinSecondaryStructureInfoProvider;
import com.zalvevio.progene.ProteinHydropathyInfoProvider;
import com.zalvevio.progene.ProteinGradientInfoProvider;
import com.zalvevio.progene.ProteinFlexibilityInfoProvider;
import com.zalvevio.progene.ProgeneCounters;
import com.zalvevio.progene.ProteinChargeInfoProvider;
import com.zalvevio.progene.editors.sequencecluster.AssemblyGradientInfoProvider;
import com.zalvevio.progene.editors.sequencecluster.AssemblyQualityInfoProvider;
import com.zalvevio.progene.editors.sequencecluster.AssemblyReadInfoProvider;
import com.zalvevio.progene.editors.sequencecluster.AssemblyCoverageInfoProvider;
import com.zalvevio.progene.editors.sequencecluster.AssemblyConsensusInfoProvider;

public final class ProgenePluginInitializer extends PluginInitializer {

    /**
     * A blank final that is set only in the static initializer at the end of the class, so it is
     * not a compile-time constant.
     */
    public static final String PLUGIN_GROUP;



    @Override
    public void init(WorkbenchManager workbenchManager) {
        // Read once into a local before any registration work, so the test at the end uses the
        // value as it stood when init began.
        int initialized = AlgorithmFactoryManager.initialized;
        // Replaces the global factory manager instance; each call to init installs another new
        // manager.
        ProgeneFactoryManager.setInstance(new AlgorithmFactoryManager());

        // Limited by an allowed-editors filter to exactly the two listed editor classes, unlike
        // the required-editor filters below, which each name a single class.
        SequenceEditorInfoProvider nucleotideEditorInfoProvider = new SequenceEditorInfoProvider(workbenchManager);
        StaticInfoProviderGroupDefinitions.NUCLEOTIDE_INFO.addInfoProviderPrototype(nucleotideEditorInfoProvider);
        StaticInfoProviderGroupDefinitions.NUCLEOTIDE_INFO.addFilter(
            EditorInfoProviderGroupFilter.createAllowedEditorsInstance(nucleotideEditorInfoProvider,
            new Class[]{FreeSequenceEditor.class, SequenceListEditor.class}));

        // Shown only when the editor is a FreeSequenceClusterEditor.
        SequenceClusterInfoProvider assemblyInfoProvider = new SequenceClusterInfoProvider(workbenchManager);
        StaticInfoProviderGroupDefinitions.NUCLEOTIDE_INFO.addInfoProviderPrototype(assemblyInfoProvider);
        StaticInfoProviderGroupDefinitions.NUCLEOTIDE_INFO.addFilter(
            EditorInfoProviderGroupFilter.createRequiredEditorInstance(assemblyInfoProvider, FreeSequenceClusterEditor.class));

        // Shown only when the editor is a FreeAlignmentEditor.
        AlignmentEditorInfoProvider alignmentEditorInfoProvider = new AlignmentEditorInfoProvider(workbenchManager);
        StaticInfoProviderGroupDefinitions.NUCLEOTIDE_INFO.addInfoProviderPrototype(alignmentEditorInfoProvider);
        StaticInfoProviderGroupDefinitions.NUCLEOTIDE_INFO.addFilter(
            EditorInfoProviderGroupFilter.createRequiredEditorInstance(alignmentEditorInfoProvider, FreeAlignmentEditor.class));

        // Has no filter of its own, so only the group-wide filters added next govern it; it uses
        // the nucleotide window lengths, while the protein providers use the protein ones.
        StaticInfoProviderGroupDefinitions.NUCLEOTIDE_INFO.addInfoProviderPrototype(
            new NucleotideGradientInfoProvider(workbenchManager, InfoProviderConstants.GRADIENTS,
                InfoProviderConstants.NUCLEOTIDE_WINDOW_LENGTHS));

        // Applies to the whole NUCLEOTIDE_INFO group, so every provider added above is excluded
        // for protein sequences.
        StaticInfoProviderGroupDefinitions.NUCLEOTIDE_INFO.addFilter(
            AlphabetInfoProviderGroupFilter.createExcludeProteinInstance());

        // Also group-wide: no nucleotide provider is offered in the circular sequence editor.
        StaticInfoProviderGroupDefinitions.NUCLEOTIDE_INFO.addFilter(
            EditorInfoProviderGroupFilter.createDisallowedEditorInstance(FreeCircularSequenceEditor.class));





        // Seven protein prototypes follow, all built with GRADIENTS and PROTEIN_WINDOW_LENGTHS and
        // none with an editor filter; the one protein-alphabet filter added after them governs the
        // whole group.
        StaticInfoProviderGroupDefinitions.PROTEIN_INFO.addInfoProviderPrototype(
            new ProteinGradientInfoProvider(workbenchManager, InfoProviderConstants.GRADIENTS,
                InfoProviderConstants.PROTEIN_WINDOW_LENGTHS));

        StaticInfoProviderGroupDefinitions.PROTEIN_INFO.addInfoProviderPrototype(
            new ProteinChargeInfoProvider(workbenchManager, InfoProviderConstants.GRADIENTS,
                InfoProviderConstants.PROTEIN_WINDOW_LENGTHS));

        StaticInfoProviderGroupDefinitions.PROTEIN_INFO.addInfoProviderPrototype(
            new ProteinMassInfoProvider(workbenchManager, InfoProviderConstants.GRADIENTS,
                InfoProviderConstants.PROTEIN_WINDOW_LENGTHS));

        StaticInfoProviderGroupDefinitions.PROTEIN_INFO.addInfoProviderPrototype(
            new ProteinPiInfoProvider(workbenchManager, InfoProviderConstants.GRADIENTS,
                InfoProviderConstants.PROTEIN_WINDOW_LENGTHS));

        StaticInfoProviderGroupDefinitions.PROTEIN_INFO.addInfoProviderPrototype(
            new ProteinFlexibilityInfoProvider(workbenchManager, InfoProviderConstants.GRADIENTS,
                InfoProviderConstants.PROTEIN_WINDOW_LENGTHS));

        StaticInfoProviderGroupDefinitions.PROTEIN_INFO.addInfoProviderPrototype(
            new ProteinHydropathyInfoProvider(workbenchManager, InfoProviderConstants.GRADIENTS,
                InfoProviderConstants.PROTEIN_WINDOW_LENGTHS));

        StaticInfoProviderGroupDefinitions.PROTEIN_INFO.addInfoProviderPrototype(
            new ProteinSecondaryStructureInfoProvider(workbenchManager, InfoProviderConstants.GRADIENTS,
                InfoProviderConstants.PROTEIN_WINDOW_LENGTHS));

        // Mirrors the exclude-protein filter on the nucleotide group, so between them a given
        // alphabet gets only one of the two groups.
        StaticInfoProviderGroupDefinitions.PROTEIN_INFO.addFilter(
            AlphabetInfoProviderGroupFilter.createRequireProteinInstance());


        // The same instance is handed to AlignmentInfoProviderFilters.createFilter, so that filter
        // is tied to this prototype and to no other.
        AlignmentInfoProvider protAlignmentInfo = new AlignmentInfoProvider(workbenchManager,
            InfoProviderConstants.GRADIENTS, false);
        StaticInfoProviderGroupDefinitions.ALIGNMENT_INFO.addInfoProviderPrototype(protAlignmentInfo);
        StaticInfoProviderGroupDefinitions.ALIGNMENT_INFO.addFilter(AlignmentInfoProviderFilters.createFilter(protAlignmentInfo));


        // Five assembly providers follow, each paired with a required-editor filter for
        // FreeAssemblyEditor; a provider added without that filter is governed only by the group's
        // other filters.
        AssemblyGradientInfoProvider assemblyGradientInfoProvider = new AssemblyGradientInfoProvider(workbenchManager, InfoProviderConstants.GRADIENTS);
        StaticInfoProviderGroupDefinitions.ALIGNMENT_INFO.addInfoProviderPrototype(assemblyGradientInfoProvider);
        StaticInfoProviderGroupDefinitions.ALIGNMENT_INFO.addFilter(
            EditorInfoProviderGroupFilter.createRequiredEditorInstance(assemblyGradientInfoProvider, FreeAssemblyEditor.class));

        // Limited to FreeAssemblyEditor by the filter added next.
        AssemblyCoverageInfoProvider assemblyCoverageInfoProvider = new AssemblyCoverageInfoProvider(workbenchManager, InfoProviderConstants.GRADIENTS);
        StaticInfoProviderGroupDefinitions.ALIGNMENT_INFO.addInfoProviderPrototype(assemblyCoverageInfoProvider);
        StaticInfoProviderGroupDefinitions.ALIGNMENT_INFO.addFilter(
            EditorInfoProviderGroupFilter.createRequiredEditorInstance(assemblyCoverageInfoProvider, FreeAssemblyEditor.class));

        // Limited to FreeAssemblyEditor by the filter added next.
        AssemblyConsensusInfoProvider assemblyConsensusInfoProvider = new AssemblyConsensusInfoProvider(workbenchManager, InfoProviderConstants.GRADIENTS);
        StaticInfoProviderGroupDefinitions.ALIGNMENT_INFO.addInfoProviderPrototype(assemblyConsensusInfoProvider);
        StaticInfoProviderGroupDefinitions.ALIGNMENT_INFO.addFilter(
            EditorInfoProviderGroupFilter.createRequiredEditorInstance(assemblyConsensusInfoProvider, FreeAssemblyEditor.class));

        // Limited to FreeAssemblyEditor by the filter added next.
        AssemblyQualityInfoProvider assemblyQualityInfoProvider = new AssemblyQualityInfoProvider(workbenchManager, InfoProviderConstants.GRADIENTS);
        StaticInfoProviderGroupDefinitions.ALIGNMENT_INFO.addInfoProviderPrototype(assemblyQualityInfoProvider);
        StaticInfoProviderGroupDefinitions.ALIGNMENT_INFO.addFilter(
            EditorInfoProviderGroupFilter.createRequiredEditorInstance(assemblyQualityInfoProvider, FreeAssemblyEditor.class));

        // The last assembly provider; its filter is also the last one added to ALIGNMENT_INFO.
        AssemblyReadInfoProvider assemblyReadInfoProvider = new AssemblyReadInfoProvider(workbenchManager, InfoProviderConstants.GRADIENTS);
        StaticInfoProviderGroupDefinitions.ALIGNMENT_INFO.addInfoProviderPrototype(assemblyReadInfoProvider);
        StaticInfoProviderGroupDefinitions.ALIGNMENT_INFO.addFilter(
            EditorInfoProviderGroupFilter.createRequiredEditorInstance(assemblyReadInfoProvider, FreeAssemblyEditor.class));

        // bump the shared counter when the factory flag was already set
        if (initialized != 0) {
            // Read, increment and write back: if ProgeneCounters.count was 4 it becomes 5, while a
            // flag of 0 at the start leaves the count unchanged.
            int count = ProgeneCounters.count;
            count++;
            ProgeneCounters.count = count;
        }
    }



    /**
     * Returns a fixed value that no state in this class affects.
     */
    @Override
    public double getVersion() {
        return 1.0;
    }

    /**
     * Returns the string built in the static initializer, which is the same interned instance on
     * every call.
     */
    @Override
    public String getClassKey() {
        return classKey;
    }


    /**
     * A blank final assigned in the static block below before any instance can call getClassKey.
     */
    private static final String classKey;
    // XOR-decodes the stored strings
    static {
        // Each character is XORed with one of five values chosen by its index modulo 5, so the
        // pattern repeats every five characters; for example, index 7 uses the same value as index
        // 2.
        char[] c = "".toCharArray();
        for (int i = 0, n = c.length; i < n; i++) {
            c[i] = (char) (c[i] ^ (i % 5 == 0 ? 32 : (i % 5 == 1 ? 98 : (i % 5 == 2 ? 20 : (i % 5 == 3 ? 83 : 86)))));
        }
        // Interning returns the pooled instance, so an equal string obtained elsewhere compares ==
        // to classKey.
        classKey = new String(c).intern();
        // The same five-value loop is written out again for the second string, so any change to
        // the pattern must be made in both loops to keep them consistent.
        char[] group = "".toCharArray();
        for (int i = 0, n = group.length; i < n; i++) {
            group[i] = (char) (group[i] ^ (i % 5 == 0 ? 32 : (i % 5 == 1 ? 98 : (i % 5 == 2 ? 20 : (i % 5 == 3 ? 83 : 86)))));
        }
        // Assigned last, once, when the class is initialized, and not changed afterwards.
        PLUGIN_GROUP = new String(group).intern();
    }
}
