/*
 * Multi-structure persistence browser that returns its selection as URL beans, each resolved to a
 * reference URL where WorkflowReferenceUrlUtils can resolve it. It carries a navigator usage
 * context that callers may replace; it defaults to BROWSER_RESOLVING_TO_REFERENCE. The
 * withRestrictor factory returns a private subclass that supplies a MultiSelectRestrictor. When
 * the workflow-role flag is on and a reference data facade is available, that subclass also uses a
 * reference-data role selector instead of the inherited one.
 */
package com.zalvevio.progene.workflow.editor;

import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;
import com.zalvevio.api.base.persistence.model.PersistenceStructure;
import com.zalvevio.api.clc.referencedata.ReferenceDataFacadeManager;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.framework.navigation.NavigatorUsageContext;
import com.zalvevio.api.free.gui.components.MultiSelectPanel;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;
import com.zalvevio.api.free.gui.components.PersistenceMultiStructureBrowser;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.progene.workflow.refdata.WorkflowReferenceDataFlags;
import com.zalvevio.progene.navigator.ProgeneNavigatorUsageContexts;
import com.zalvevio.progene.refdata.KnownRolesPopulator;
import com.zalvevio.progene.refdata.ReferenceDataRoleSelector;
import com.zalvevio.progene.workflow.execution.refdata.WorkflowReferenceUrlUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class PersistenceBrowser extends PersistenceMultiStructureBrowser {
    private static final long serialVersionUID = 1L;
    /**
     * Holds the default context until overrideNavigatorUsageContext replaces it.
     */
    private NavigatorUsageContext navigatorUsageContext=ProgeneNavigatorUsageContexts.BROWSER_RESOLVING_TO_REFERENCE;
    
    public PersistenceBrowser(WorkbenchManager manager) {
        super(manager);
    }

    /**
     * Called when objects have been selected; does nothing by default.
     */
    public void objectsSelected(PersistenceStructure[] ps) {
    }

    protected NavigatorUsageContext getNavigatorUsageContext() {
      return navigatorUsageContext;
    }
    
    public void overrideNavigatorUsageContext(NavigatorUsageContext navigatorUsageContext) {
      this.navigatorUsageContext=navigatorUsageContext;
    }
    
    /**
     * Yields one bean per selected object, in selection order; the list is sized to the selection
     * up front.
     */
    public List<ClcUrlBean> getSelectedUrlsTryResolveToReferences() {
      List<ClcObject> selectedObjects=getSelectedObjectsAsList();
      List<ClcUrlBean> urlBeans = new ArrayList<ClcUrlBean>(selectedObjects.size());
      for (ClcObject o : selectedObjects) {
        ClcUrlBean urlBean=WorkflowReferenceUrlUtils.tryResolveToReferenceUrl(o);
        urlBeans.add(urlBean);
      }
      return urlBeans;
    }
    
    public static PersistenceBrowser withRestrictor(final WorkbenchManager manager,final MultiSelectRestrictor restrictor) {
      return new ResolveToReferencesBrowserWithRestrictor(manager, restrictor);
    }
    
    private static class ResolveToReferencesBrowserWithRestrictor extends PersistenceBrowser {
     private static final long serialVersionUID = 1L;
     
     private final MultiSelectRestrictor restrictor;

      public ResolveToReferencesBrowserWithRestrictor(final WorkbenchManager manager,final MultiSelectRestrictor restrictor) {
        super(manager);
        this.restrictor=restrictor;
      }
      
      /**
       * Returns the restrictor handed to withRestrictor.
       */
      protected MultiSelectRestrictor getMultiSelector() {
        return this.restrictor;
      }
      
      @Override
      protected MultiSelectPanel.RoleSelector createRoleSelector(
          MultiSelectPanel.RoleSelectorListener listener) {
        // The inherited role selector is used if the workflow-role flag is off or the reference
        // data facade is unavailable; both checks must pass for the reference-data selector.
        if(!WorkflowReferenceDataFlags.isWorkflowRoleOnObjectSelector())
          return super.createRoleSelector(listener);
        if(!ReferenceDataFacadeManager.isReferenceDataFacadeAvailable())
          return super.createRoleSelector(listener);
        ReferenceDataRoleSelector selector=new ReferenceDataRoleSelector();
        // The selector starts with no role chosen, and the caller's listener is attached before
        // KnownRolesPopulator begins filling it.
        selector.setSelectedRole(null);
        selector.addRoleSelectorListener(listener);
        KnownRolesPopulator.startPopulating(selector);
        return selector;
      }
      
    }
    
}
