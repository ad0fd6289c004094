// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.plugins.editors.graphics.sequence.info;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeCanvasRendererContext;
import java.util.function.Predicate;

/** Filters a whole group by a test on the view. */
public class EditorInfoProviderGroupFilter implements InfoProviderGroupFilter {
    private final Predicate<SequenceTypeCanvasRendererContext> test;

    public EditorInfoProviderGroupFilter(Predicate<SequenceTypeCanvasRendererContext> test) {
        this.test = test;
    }

    @Override
    public boolean accept(InfoProvider prototype, SequenceTypeCanvasRendererContext context) {
        return test.test(context);
    }
}
