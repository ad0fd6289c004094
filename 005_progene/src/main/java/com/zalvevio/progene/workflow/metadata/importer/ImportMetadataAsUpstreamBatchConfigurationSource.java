/*
 * Exposes one Import Metadata workflow element as a source of batch configuration for an Iterate
 * element. The column names offered for iteration are read lazily from the element's current
 * parameters through the upstream parameter source. The parsed metadata is cached in a field and
 * replaced only when the parameters find it out of date. Each instance creates a single
 * iterate-columns object and a single origin key. The origin key compares equal for any instance
 * built on an equal workflow element.
 */
package com.zalvevio.progene.workflow.metadata.importer;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.base.workflow.control.ControlWorkflowAsserts;
import com.zalvevio.api.clc.base.workflow.metadata.importer.ImportableMetadata;
import com.zalvevio.api.clc.base.workflow.metadata.importer.ImportableMetadataException;
import com.zalvevio.api.clc.workflow.upstream.UpstreamAlgoParametersSource;
import com.zalvevio.api.clc.workflow.upstream.UpstreamBatchConfigurationSource;
import com.zalvevio.progene.base.workflow.metadata.importer.ImportMetadataParameters;

import java.util.List;

class ImportMetadataAsUpstreamBatchConfigurationSource implements UpstreamBatchConfigurationSource {

    private final WorkflowElement importMetadataElement;
    private final UpstreamAlgoParametersSource upstreamAlgoParametersSource;
    /**
     * The same object is returned for every iterate element; it reads the columns anew on each
     * call rather than storing them.
     */
    private final ImportMetadataIterateColumns iterateColumns = new ImportMetadataIterateColumns();
    /**
     * Cached metadata, null until first read; it is passed back to the parameters so they can
     * decide whether to re-read.
     */
    private ImportableMetadata importableMetadata;


    public ImportMetadataAsUpstreamBatchConfigurationSource(WorkflowElement importMetadataElement, UpstreamAlgoParametersSource upstreamAlgoParametersSource) {
        this.importMetadataElement = importMetadataElement;
        this.upstreamAlgoParametersSource = upstreamAlgoParametersSource;

    }


    @Override
    public String getSourceCaption() {
        return importMetadataElement.getName();
    }




    @Override
    public boolean isSupplyingIterateColumns(WorkflowElement iterateElement) {
        // The answer is true for any iterate element; the assertion call runs first on every
        // query.
        ControlWorkflowAsserts.assertNoParallelIterationsWhenUpstreamDefined();
        return true;
    }

    @Override
    public ImportMetadataIterateColumns getIterateColumns(WorkflowElement iterateElement) {
        return iterateColumns;
    }

    private ImportableMetadata getImportableMetadata() {
        // Re-reads the metadata only when the cached copy is not up to date
        AlgoParameters params = upstreamAlgoParametersSource.getAlgoParametersForElement(importMetadataElement);
        // Parameters are fetched and wrapped on every call, so changes made to the element are
        // seen on the next read.
        ImportMetadataParameters parameters = new ImportMetadataParameters(params);
        try {
            importableMetadata = parameters.getImportableMetadataIfNotUpToDate(importableMetadata);
        } catch (ImportableMetadataException e) {
            // Parse failures are rethrown unchecked with the original message and cause, so
            // callers of getColumns see an IllegalStateException.
            throw new IllegalStateException(e.getMessage(), e);
        }
        return importableMetadata;
    }

    private class ImportMetadataIterateColumns implements UpstreamBatchConfigurationIterateColumns {
        private final ImportMetadataOriginKey originKey = new ImportMetadataOriginKey();


        @Override
        public String getColumnSourceDescription() {
            return "Define batch units using imported metadata";
        }

        @Override
        public List<String> getColumns() {
            ImportableMetadata md = getImportableMetadata();
            // Each call goes through getImportableMetadata and so may re-read the metadata if the
            // cached copy is stale.
            return md.getColumnNames();
        }

        @Override
        public OriginKey getOriginKey() {
            return originKey;
        }
    }

    /**
     * Identifies where iterate columns came from. Equality and hash depend only on the enclosing
     * element, so keys from two sources over equal elements are interchangeable.
     */
    private class ImportMetadataOriginKey implements OriginKey {

        @Override
        public int hashCode() {
            return importMetadataElement.hashCode();
        }

        private WorkflowElement getImportMetadataElement() {
            return importMetadataElement;
        }

        @Override
        public boolean equals(Object obj) {
            // Any instance of this inner class qualifies, whatever its enclosing source; comparing
            // elements rather than enclosing objects keeps equals consistent with hashCode.
            if (obj instanceof ImportMetadataAsUpstreamBatchConfigurationSource.ImportMetadataOriginKey) {
                ImportMetadataOriginKey that = (ImportMetadataOriginKey)obj;
                WorkflowElement thatImportMetadataElement = that.getImportMetadataElement();
                return importMetadataElement.equals(thatImportMetadataElement);

            }
            return false;
        }
    }


}
