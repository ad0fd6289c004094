/*
 * Looks up a metadata table supplier for a workflow element in two stages. First it looks for a
 * collect element feeding the element, through MetadataAfterCollectHelper. Otherwise it asks each
 * provider from MetadataTableSupplierProviderRegistry in turn and returns the first non-null
 * answer. Null means neither stage found a supplier.
 */
package com.zalvevio.progene.workflow.execution.batch;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.workflow.WorkflowConnection;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.workflow.metadata.MetadataTableSupplier;
import com.zalvevio.api.clc.workflow.metadata.MetadataTableSupplierProvider;
import com.zalvevio.api.clc.workflow.metadata.MetadataTableSupplierProviderInput;
import com.zalvevio.api.clc.workflow.metadata.MetadataTableSupplierProviderRegistry;

import java.util.Collection;
import java.util.function.Function;

public class MetadataTableSupplierRetriever {
  /**
   * Tries to find a metadata supplier for an "unknown" element by looking first at a preceding collect, and then using providers.
   */
  public static MetadataTableSupplier tryGetMetadataSupplier(
      WorkflowElement element,
      Collection<? extends WorkflowElement> elements,
      Collection<? extends WorkflowConnection> connections,
      BatchMetadatas batchMetadatas,
      Function<WorkflowElement, AlgoParameters> algoParametersSource
  ) {
    // First we try to find a preceding collect
    MetadataTableSupplier byCollect = MetadataAfterCollectHelper.tryGetMetadataSupplier(element, elements, connections, batchMetadatas);
    if (byCollect != null) {
      return byCollect;
    }

    // The connections go through a raw Collection cast to fit the provider input, and this one
    // input object is shared by every provider tried.
    MetadataTableSupplierProviderInput providerInput = new MetadataTableSupplierProviderInput(element, (Collection) connections, algoParametersSource);
    Collection<MetadataTableSupplierProvider> providers = MetadataTableSupplierProviderRegistry.getProviders();
    // The order the registry returns providers in decides which supplier wins when several could
    // answer.
    for (MetadataTableSupplierProvider provider : providers) {
      MetadataTableSupplier forProvider = provider.tryGetMetadataSupplier(providerInput);
      if (forProvider != null) {
        return forProvider;
      }
    }
    return null;
  }
}
