package com.zalvevio.progene.workflow.manager;

import com.zalvevio.api.base.framework.ProgramInfo;
import com.zalvevio.api.base.util.CreateSet;
import com.zalvevio.api.base.workflow.InstallableWorkflow;
import com.zalvevio.api.clc.migration.WorkflowMigration;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.free.workbench.WorkflowActionFacade;
import com.zalvevio.api.free.workbench.WorkflowManager;
import com.zalvevio.api.free.workbench.WorkflowManagerValidationObject;
import com.zalvevio.api.free.workbench.WorkflowUpdateChecker;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Collects installed workflows that fail validation and can be migrated without errors. Users can
 * skip these per workflow version.
 */
public class WorkflowUpdateCheckerImpl implements WorkflowUpdateChecker {
	
	private static final String KEY_CURRENT_SKIPLIST_WB_VERSION = "com.zalvevio.workflow.CurrentSkipListVersion";

	private Collection<InstallableWorkflow> workflowsNeedingUpdate = CreateSet.of();

	private Map<String, Double> skippedUpdates = null;
	
	private WorkbenchManager workbenchManager = null;
	
	public WorkflowUpdateCheckerImpl(WorkbenchManager workbenchManager) {
		this.workbenchManager = workbenchManager;
	}
	
	@Override
	public boolean checkWorkflowUpdates() {
		
		// Runs first, so on a new workbench version the stored skip list is emptied before it is
		// read below.
		checkForWorkbenchVersionUpdates();
		
		Object rawUserSetting = workbenchManager.getUserSettingsManager().getObject("com.zalvevio.workflow.SkippedWorkflowUpdates");
		
		// Only a Map is taken from the setting. Otherwise an earlier list is kept, or a fresh
		// empty one is used.
		if(rawUserSetting instanceof Map) {
			this.skippedUpdates = (Map<String, Double>)workbenchManager.getUserSettingsManager().getObject("com.zalvevio.workflow.SkippedWorkflowUpdates");
		}
		
		if(skippedUpdates==null){
			skippedUpdates = new HashMap();
		}
		WorkflowManager myWorkflowManager = workbenchManager.getWorkflowManager();
		Collection<InstallableWorkflow> theWorkflows = myWorkflowManager.getWorkflows();
		workflowsNeedingUpdate.clear();
		for (InstallableWorkflow workflow : theWorkflows) {
			
			//First check if there are any validation issues
			Collection<WorkflowManagerValidationObject> validationInfo=myWorkflowManager.validateIgnoreParameters(workflow);
			//If there are no validation issues, then there is no point in keep going
			if (!validationInfo.isEmpty()) {
				boolean skip = false;
				
				if(skippedUpdates.containsKey(workflow.getUniqueId())) {
					double skippedVersion = skippedUpdates.get(workflow.getUniqueId());
					double version = workflow.getVersion();
					
					// A skip only holds for the exact version recorded. Any other version is
					// checked again.
					if (version == skippedVersion) {
						skip = true;
					}
				}
				
				if(!skip) {
					WorkflowMigration migration =WorkflowActionFacade.getInstance().runWorkflowMigration(workflow,workbenchManager);
					// Only migrations that change something and report no errors are offered as
					// updates.
					if (migration.hasMigrations() && !migration.hasErrors()) {
						workflowsNeedingUpdate.add(workflow);
					}
				}
			}
			
		}
		// The collection is cleared at the start of each check, so it holds only this run's results.
		return    (!workflowsNeedingUpdate.isEmpty());
	}
	
	private void checkForWorkbenchVersionUpdates() {
		
		Object versionObj = workbenchManager.getUserSettingsManager().getObject(KEY_CURRENT_SKIPLIST_WB_VERSION);
		
		Long currentVersion = Long.valueOf(ProgramInfo.getVersion());
		
		if(!currentVersion.equals(versionObj)) {
			// Update version we are checking against
			clearSkippedWorkflowUpdates();
			
			workbenchManager.getUserSettingsManager().putObject(KEY_CURRENT_SKIPLIST_WB_VERSION, ProgramInfo.getVersion());
		}
	}

	@Override
	public Collection<InstallableWorkflow> getWorkflowsNeedingUpdate() {
		return workflowsNeedingUpdate;
	}
	
	@Override
	public void clearSkippedWorkflowUpdates() {
		Map<String, Double> emptySkippedUpdates = new HashMap<>();
		workbenchManager.getUserSettingsManager().putObject("com.zalvevio.workflow.SkippedWorkflowUpdates", emptySkippedUpdates);
	}
	
	@Override
	public void skipUpdates() {
		// Running the check first ensures the map exists and the pending updates are known.
		if(this.skippedUpdates == null) {
			checkWorkflowUpdates();
		}
		
		Collection<InstallableWorkflow> updates = this.workflowsNeedingUpdate;
		
		for(InstallableWorkflow workflow : updates ) {
			skippedUpdates.put(workflow.getUniqueId(), workflow.getVersion());
		}
		
		// Stores the whole map, including earlier skips, under the setting key.
		workbenchManager.getUserSettingsManager().putObject("com.zalvevio.workflow.SkippedWorkflowUpdates", skippedUpdates);
	}

}
