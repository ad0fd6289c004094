// Stand-in for the absent workbench host.
package com.zalvevio.api.free.algorithm.internal;

import com.zalvevio.api.free.algorithm.AlgoMultiSelectStep;
import com.zalvevio.api.free.datatypes.ClcObject;

public final class AlgoInputProviderTools {
    private AlgoInputProviderTools() {
    }

    // The objects of the first batch (in batch mode) or the selection itself.
    public static ClcObject[] getBatchPrototypeObjects(AlgoMultiSelectStep step) {
        return step.getSelectedObjectsResolveMetadata();
    }
}
