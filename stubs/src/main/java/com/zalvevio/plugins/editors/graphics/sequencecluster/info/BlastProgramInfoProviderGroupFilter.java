// Stand-in for the absent workbench host.
package com.zalvevio.plugins.editors.graphics.sequencecluster.info;

import com.zalvevio.api.clc.datatypes.bioinformatics.blast.BlastOutput;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeCanvasRendererContext;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.InfoProvider;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.InfoProviderGroupFilter;
import com.zalvevio.api.free.datatypes.ClcObject;

import java.util.function.Predicate;

/** Hides one prototype in views of BLAST results of a program where it makes no sense. */
public class BlastProgramInfoProviderGroupFilter implements InfoProviderGroupFilter {
    private final InfoProvider prototype;
    private final Predicate<ClcObject> hiddenFor;

    public BlastProgramInfoProviderGroupFilter(InfoProvider prototype, Predicate<ClcObject> hiddenFor) {
        this.prototype = prototype;
        this.hiddenFor = hiddenFor;
    }

    /** Hides the prototype for BLASTX results (nucleotide query, protein hits). */
    public static BlastProgramInfoProviderGroupFilter createBlastxInstance(InfoProvider prototype) {
        return new BlastProgramInfoProviderGroupFilter(prototype,
                object -> object instanceof BlastOutput && "blastx".equalsIgnoreCase(((BlastOutput) object).getProgram()));
    }

    @Override
    public boolean accept(InfoProvider candidate, SequenceTypeCanvasRendererContext context) {
        if (candidate != prototype || context == null || context.getEditorModel() == null) {
            return true;
        }
        return !hiddenFor.test(context.getEditorModel().getObject());
    }
}
