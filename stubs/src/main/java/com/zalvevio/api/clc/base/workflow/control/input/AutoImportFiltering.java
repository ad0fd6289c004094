// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.workflow.control.input;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.clc.workflow.util.InputElementTypeFilter;
import com.zalvevio.api.free.datatypes.ClcObject;

import java.util.Collection;
import java.util.List;

/** Chooses the importers a workflow input can use from the data types its channels take. */
public final class AutoImportFiltering {
    private AutoImportFiltering() {
    }

    /** An importer as the filtering sees it. */
    public interface AutoImporter {
        Collection<? extends Class<? extends ClcObject>> getImportTypes();

        String getFilesKey();

        Collection<? extends String> getAutoImportExcludeKeys();

        String getCommandId();

        boolean canImportAllTypes();

        String getName();
    }

    public static <T extends AutoImporter> AutoImportersSelection<T> selectSupportedImporters(
        List<? extends T> importers, Collection<InputElementTypeFilter> filters, AlgoParameters inputParameters) {
        boolean restricted = inputParameters != null && WorkflowInputConfiguredRestrictions.isRestrictedImporters(inputParameters);
        Collection<String> restrictedTo = inputParameters == null ? java.util.Collections.emptyList()
            : WorkflowInputConfiguredRestrictions.getRestrictedToImporters(inputParameters);
        AutoImportersSelection<T> selection = new AutoImportersSelection<>();
        for (T each : importers) {
            boolean preconfigured = restricted && restrictedTo.contains(each.getCommandId());
            if (restricted && !preconfigured) {
                selection.addDisallowed(each, AutoImportersSelection.DisallowedReasonType.NOT_ALLOWED_IN_PRECONFIGURE,
                    each.getName() + " is not among the importers chosen for this input");
                continue;
            }
            String mismatch = checkChannelTypesReturnDescription(each, filters);
            if (mismatch == null) {
                selection.addSupported(each);
            } else {
                selection.addDisallowed(each, preconfigured
                    ? AutoImportersSelection.DisallowedReasonType.CHANNEL_TYPE_MISMATCH_PRECONFIGURED
                    : AutoImportersSelection.DisallowedReasonType.CHANNEL_TYPE_MISMATCH, mismatch);
            }
        }
        return selection;
    }

    /** Null when every channel takes some type the importer makes, else why not. */
    public static String checkChannelTypesReturnDescription(AutoImporter importer, Collection<InputElementTypeFilter> filters) {
        if (importer.canImportAllTypes() || filters == null) {
            return null;
        }
        for (InputElementTypeFilter filter : filters) {
            boolean any = false;
            for (Class<? extends ClcObject> type : importer.getImportTypes()) {
                if (filter.isAccepted(type)) {
                    any = true;
                    break;
                }
            }
            if (!any) {
                return importer.getName() + " makes no data usable as " + filter.getDescription();
            }
        }
        return null;
    }
}
