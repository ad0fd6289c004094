/*
 * Finds a metadata table supplier for a workflow element that is fed directly by an
 * import-metadata element. tryGetMetadataSupplier unpacks the input and delegates to the static
 * lookup. The lookup scans the connections for one whose target is the element and whose source
 * has the import-metadata command id. The supplier it returns fetches that source element's
 * parameters again on every request, and it caches whatever importable metadata the parameters
 * hand back.
 */
package com.zalvevio.progene.workflow.metadata.importer;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.workflow.WorkflowConnection;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.base.workflow.metadata.importer.ImportableMetadata;
import com.zalvevio.api.clc.base.workflow.metadata.importer.ImportableMetadataException;
import com.zalvevio.api.clc.workflow.metadata.ImportableMetadataAsMetadataTableSupplier;
import com.zalvevio.api.clc.workflow.metadata.MetadataTableSupplier;
import com.zalvevio.api.clc.workflow.metadata.MetadataTableSupplierProvider;
import com.zalvevio.api.clc.workflow.metadata.MetadataTableSupplierProviderInput;
import com.zalvevio.progene.base.workflow.metadata.importer.ImportMetadataParameters;

import java.util.Collection;
import java.util.function.Function;

public class MetadataAfterImportMetadataHelper implements MetadataTableSupplierProvider {

  public static final MetadataTableSupplierProvider INSTANCE = new MetadataAfterImportMetadataHelper();

  @Override
  public MetadataTableSupplier tryGetMetadataSupplier(MetadataTableSupplierProviderInput input) {
    WorkflowElement element = input.getElement();
    Collection<? extends WorkflowConnection> connections = input.getConnections();
    Function<WorkflowElement, AlgoParameters> algoParametersSource = input.getAlgoParametersSource();

    return tryGetMetadataAfterImportMetadata(element, connections, algoParametersSource);
  }

  /**
   * Try to construct a {@link MetadataTableSupplier} for the element using the input connections.
   * The supplier will try to find a metadata table after having executed import metadata.
   * 
   * @return null if not possible
   */
  public static MetadataTableSupplier tryGetMetadataAfterImportMetadata(WorkflowElement element,
      Collection<? extends WorkflowConnection> connections,
      Function<WorkflowElement, AlgoParameters> algoParametersSource) {
    // The first matching connection wins, so further import-metadata elements feeding the same
    // element are ignored; an empty collection falls through to null.
    for (WorkflowConnection connection : connections) {
      if (element.equals(connection.getTarget())) {
        WorkflowElement source = connection.getSource();
        if ("workflow_import_metadata".equals(source.getCommandId())) {
          return new ImportMetadataAsMetadataTableSupplier(source, algoParametersSource);
        }
      }
    }
    return null;
  }

  private static class ImportMetadataAsMetadataTableSupplier
      extends ImportableMetadataAsMetadataTableSupplier {

    private final WorkflowElement importMetadataElement;
    private final Function<WorkflowElement, AlgoParameters> algoParametersSource;
    /**
     * Last metadata returned by getImportableMetadata; it starts null and is overwritten on every
     * call.
     */
    private ImportableMetadata importableMetadata;

    public ImportMetadataAsMetadataTableSupplier(WorkflowElement importMetadataElement,
        Function<WorkflowElement, AlgoParameters> algoParametersSource) {
      this.importMetadataElement = importMetadataElement;
      this.algoParametersSource = algoParametersSource;
    }

    protected ImportableMetadata getImportableMetadata() throws ImportableMetadataException {
      // Parameters are taken from the source function on each call rather than stored at
      // construction, so the current configuration of the import element is used.
      AlgoParameters algoParameters = algoParametersSource.apply(importMetadataElement);
      ImportMetadataParameters importMetadataParameters = new ImportMetadataParameters(algoParameters);
      // The previous result is passed in and whatever comes back replaces it, so the cached value
      // is decided entirely by the parameters object.
      importableMetadata =
          importMetadataParameters.getImportableMetadataIfNotUpToDate(importableMetadata);
      return importableMetadata;
    }
  }

}
