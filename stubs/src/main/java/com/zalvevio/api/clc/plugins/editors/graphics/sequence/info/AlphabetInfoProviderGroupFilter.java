// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.plugins.editors.graphics.sequence.info;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeCanvasRendererContext;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.Alphabet;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;

/** Filters a whole group by whether the view shows protein. */
public final class AlphabetInfoProviderGroupFilter implements InfoProviderGroupFilter {
    private final boolean requireProtein;

    private AlphabetInfoProviderGroupFilter(boolean requireProtein) {
        this.requireProtein = requireProtein;
    }

    public static AlphabetInfoProviderGroupFilter createExcludeProteinInstance() {
        return new AlphabetInfoProviderGroupFilter(false);
    }

    public static AlphabetInfoProviderGroupFilter createRequireProteinInstance() {
        return new AlphabetInfoProviderGroupFilter(true);
    }

    @Override
    public boolean accept(InfoProvider prototype, SequenceTypeCanvasRendererContext context) {
        Alphabet alphabet = context.getEditorModel() == null ? null : context.getEditorModel().getAlphabet();
        boolean protein = alphabet != null && AlphabetTools.PROTEINTYPE.equals(alphabet.getType());
        return protein == requireProtein;
    }
}
