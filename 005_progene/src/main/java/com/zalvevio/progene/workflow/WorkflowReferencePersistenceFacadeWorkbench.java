/*
 * Holds one shared reference-data persistence facade, loaded by class name through the plugin
 * class loader when this class is initialised. If loading or constructing fails with any
 * exception, a fallback is used instead. The fallback reports no data location, creates an empty
 * reference list and returns a null persistence model, so getInstance never returns null.
 */
package com.zalvevio.progene.workflow;

import com.zalvevio.api.base.persistence.model.PersistenceModel;
import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.base.util.CreateList;
import com.zalvevio.api.base.util.clcurl.ClcUrl;
import com.zalvevio.api.clc.workflows.bean.WorkflowReferenceObject;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.progene.base.workflow.reference.WorkflowReferencePersistenceFacade;

import java.util.List;

public abstract class WorkflowReferencePersistenceFacadeWorkbench {

  // Instance

  private static final String IMPLEMENTATION = "com.zalvevio.genomics.referencedata.WorkflowReferencePersistenceFacadeImpl";

  /**
   * Built once during class initialisation; a failed load is not retried later, and the fallback
   * stays in use.
   */
  private static final WorkflowReferencePersistenceFacade INSTANCE = createInstance();

  private static WorkflowReferencePersistenceFacade createInstance() {
    try {
      // The true flag runs the loaded class's static initialisers as part of loading.
      Class cls = Class.forName(IMPLEMENTATION, true, ApplicationContext.PLUGIN_CLASS_LOADER);
      return (WorkflowReferencePersistenceFacade) cls.getDeclaredConstructor().newInstance();
    } catch (Exception e) {
      return new NullWorkflowReferencePersistenceFacade();
    }
  }

  private static class NullWorkflowReferencePersistenceFacade implements WorkflowReferencePersistenceFacade {
    public DataLocation getReferenceDataLocation(ClcUrl<?> clcUrl) {
      return DataLocation.NONE;
    }

    public List<WorkflowReferenceObject> createReferenceData(List<ClcObject> objects) {
      // Creates an empty list
      return CreateList.of();
    }

    public PersistenceModel getPersistenceModel(ClcUrl<?> clcUrl) {
      // Callers of the fallback receive null here and need to handle it.
      return null;
    }
  }

  public static WorkflowReferencePersistenceFacade getInstance() {
    return INSTANCE;
  }
}
