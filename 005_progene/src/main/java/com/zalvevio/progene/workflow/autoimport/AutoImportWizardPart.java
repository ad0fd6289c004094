package com.zalvevio.progene.workflow.autoimport;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.Parameter;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.process.NullActivity;
import com.zalvevio.api.base.util.AndFilter;
import com.zalvevio.api.base.util.Filter;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.workflows.BaseWorkflowElement;
import com.zalvevio.api.clc.workflows.WorkflowElementBeanParameterInternal;
import com.zalvevio.api.clc.workflows.bean.WorkflowElementBean;
import com.zalvevio.api.clc.workflows.bean.WorkflowRole;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationFacade;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationListenerAdapter;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationMode;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationObject;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationValidation;
import com.zalvevio.progene.workflow.execution.NoClearOfNextStepModel;
import com.zalvevio.progene.workflow.manager.configure.AbstractWorkflowConfigurationWidgetContainer;
import com.zalvevio.progene.workflow.manager.configure.ConfigurationViewBuilder;
import com.zalvevio.progene.workflow.manager.configure.WorkflowConfigurationBuilderImpl;
import com.zalvevio.progene.workflow.manager.configure.WorkflowConfigurationStepModel;
import com.zalvevio.progene.workflow.util.WorkflowWorkbenchTool;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * A UI-part for the autoimport wizard that handles import settings. Instantiated with the builder API
 * with {@link AutoImportWizardPart#begin(WorkbenchManager, WorkflowRole, AutoImportEntry)}. A filled in
 * UI part can be retrieved via {@link #getComponent()};
 *
 */
public class AutoImportWizardPart {

    /**
     * Fluent build API for creating stuff.
     * 
     */
    public static class Builder {

        private final WorkbenchManager manager;
        private final WorkflowRole role;
        private final AutoImportEntry autoImportEntry;
        private final BaseWorkflowElement importElement;
        private final WorkflowConfigurationBuilderImpl workflowConfigurationBuilder;

        /**
         * if non-null, the {@link #finish()} will ensure that this step is set up
         * to wired in the end of the wizard.
         */
        private ClcWizardStepModel nextStep;

        /**
         * If {@code true}, then the final chosen settings, for example, for resource status should
         * be persisted upon commit, even when NOT executing.
         * 
         * @see #alsoSaveRoles()
         */
        private boolean alsoSaveRoles = false;
        
        /**
         * When there are no settings for import, this is the caption of the panel
         */
        private String noSettingsCaption = "No settings";
        private ConfigurationViewBuilder configurationViewBuilder;
        private final Collection<Filter<Key<?>>> standardKeyFilters;
        
        public Builder(WorkbenchManager manager, WorkflowRole role, AutoImportEntry autoImportEntry) {
            this.manager = manager;
            this.role = role;
            this.autoImportEntry = autoImportEntry;
            // Must run after manager, role and autoImportEntry are assigned, because
            // createImportElement reads autoImportEntry and role.
            this.importElement = createImportElement();
            Collection<WorkflowElement> workflowElements = Collections.singleton(importElement);
            // The static factory is read here and again in finish(), so an override must be in
            // place before begin() and stay until finish().
            workflowConfigurationBuilder = configurationFactory.supplyWorkflowConfigurationBuilder(workflowElements, manager, role);
            // Only the algorithm with class key "clc_import" puts the builder into CLC-format auto
            // import.
            workflowConfigurationBuilder.clcFormatAutoImport("clc_import".equals(autoImportEntry.getAlgo().getClassKey()));

            // we will wire up to the next step in finish()
            this.standardKeyFilters = List.of(WorkflowWorkbenchTool.ONLY_PUBLIC_GROUP, new IgnoreAutoImportExcludesKeyFilter());
            // Keys must pass both filters: public-group keys only, minus the importer's
            // auto-import exclude keys.
            workflowConfigurationBuilder.keyFilter(AndFilter.of(standardKeyFilters));  
        }
        
        /**
         * Sets the configuration mode of the underlying workflow configuration builder.
         * <p>
         * In {@link WorkflowConfigurationMode#EXECUTE} the import element gets its parameters
         * from the algorithm parameters source in {@link #finish()}.
         * 
         * @return the same builder instance for chaining
         */
        public Builder configurationMode(WorkflowConfigurationMode configurationMode) {
            workflowConfigurationBuilder.configurationMode(configurationMode);
            return this;
        }
        
        /**
         * Add an algorithm parameters source, which will then be used to create the
         * steps needed for configuring the given file import.
         * 
         * @param algoParametersSource a {@link Function} from the internal {@link WorkflowElement}
         *        corresponding to the import algorithm to the {@link AlgoParameters} that will
         *        be set into {@link WorkflowElement#setParameters(WorkflowElementBeanParameterInternal)}
         *        for execution
         * @return the same builder instance for chaining
         */
        public Builder algoParametersSource(Function<WorkflowElement, AlgoParameters> algoParametersSource) {
            workflowConfigurationBuilder.algoParametersSource(algoParametersSource);
            return this;
        }
        
        public Builder parametersByRoleSource(Function<WorkflowElement, Map<String, WorkflowRole>> parameterByRoleSourceRoleSource) {
            workflowConfigurationBuilder.parametersByRoleSource(parameterByRoleSourceRoleSource);
            return this;
        }

        /**
         * When configured, the files key of the import algorithm is filtered out,
         * so no file selection is shown.
         * 
         * @return the same builder instance for chaining
         */
        public Builder ignoreFileSelection() {
            // Starts from the standard filters rather than the current one, so the public-group
            // and exclude rules still apply. Repeated calls set the same combined filter.
            Collection<Filter<Key<?>>> keyFilters = new ArrayList<>(standardKeyFilters);
            keyFilters.add(new IgnoreFilesKeyFilter());
            workflowConfigurationBuilder.keyFilter(AndFilter.of(keyFilters));
            return this;
        }

        /**
         * Replaces the placeholder id set in createImportElement.
         */
        public Builder importElementId(String importElementId) {
            this.importElement.getWorkflowElementBean().setId(importElementId);
            return this;
        }
        
        /**
         * Replaces the placeholder name set in createImportElement.
         */
        public Builder importElementName(String importElementName) {
            this.importElement.getWorkflowElementBean().setName(importElementName);
            return this;
        }
        
        /**
         * When {@link #finish()} is called and no UI is needed to configure the
         * import element settings, this caption will be shown for the wizard part.
         * 
         * @return the same builder instance for chaining
         */
        public Builder noSettingsCaption(String noSettingsCaption) {
            this.noSettingsCaption = noSettingsCaption;
            return this;
        }
        
        public Builder workflowConfigurationValidation(WorkflowConfigurationValidation validation) {
            workflowConfigurationBuilder.validateWith(validation);
            return this;
        }

        /**
         * Wire the import in a step of its own, and continue into the given step in the wizard
         * 
         * @return the same builder instance for chaining
         */
        public Builder nextStep(ClcWizardStepModel nextStep) {
            this.nextStep = nextStep;
            return this;
        }

        /**
         * If configured, the chosen roles are applied when the configuration is finished.
         * {@link AutoImportWizardPart#commit()} MUST be called!
         * 
         * @return the same builder instance for chaining
         */
        public Builder alsoSaveRoles() {
            this.alsoSaveRoles = true;
            // The listener runs only when the configuration view builder is finished, which
            // commit() does only after a successful commit with this flag set.
            workflowConfigurationBuilder.whenFinished(new ApplyRolesWhenFinishedListener());
            return this;
        }

        /**
         * Finish building and create a filled in UI part, which can be added to wizard pages.
         * Its UI component is found in {@link AutoImportWizardPart#getComponent()}
         * <p>
         * Note that this step configures the underlying engines. No other methods on this instance
         * may be called after this method.
         * <p>
         * The UI is determined by the instance returned by  {@link WorkflowConfigurationStepModel#getView()}.
         * 
         * @return a UI part, somewhere between a step in a wizard and a full wizard.
         */
        public AutoImportWizardPart finish() {
            // Wrapping keeps the wizard from clearing the caller's next step. Null means the
            // import part has no following step.
            final ClcWizardStepModel safeNextStep;
            // ensure the next step is never cleared
            if (nextStep != null) {
                safeNextStep = new NoClearOfNextStepModel(nextStep);                
            } else {
                safeNextStep = null;
            }
            
            // Prepare the parameters of the algo import element
            if (workflowConfigurationBuilder.getConfigurationMode() == WorkflowConfigurationMode.EXECUTE) {
                AlgoParameters algoParameters = (AlgoParameters) workflowConfigurationBuilder.getAlgoParametersSource().apply(importElement);
                WorkflowElementBeanParameterInternal parameters = WorkflowElementBeanParameterInternal.createFrom(algoParameters);
                importElement.setParameters(parameters);
            }
            
            // Kept on the builder because commit() finishes it when roles are to be saved.
            configurationViewBuilder = configurationFactory.supplyConfigurationViewBuilder(workflowConfigurationBuilder);
            Collection<? extends WorkflowConfigurationStepModel> importSteps = configurationViewBuilder.build(importElement, safeNextStep);
            // No steps means no configurable keys were left after filtering. The label-only part
            // then commits trivially and never finishes the view builder.
            if (importSteps.isEmpty()) {
                // we got a no-settings import
                return new NoSettingsAutoImportWizardPart(this, noSettingsCaption);
            }
            // Exactly one step is supported, since the part exposes a single view.
            if (importSteps.size() > 1) {
                throw new IllegalStateException("Unexpected got multiple (" + importSteps.size() + ") steps for " + autoImportEntry.getName() + "; Don't know how to handle that");
            }
            WorkflowConfigurationStepModel importStepModel = importSteps.iterator().next();
            // disable name editing
            importStepModel.getView().disableNameEditing();
            
            // Entered here so the view is live before it is shown. cleanup() pairs this with
            // stepExited().
            importStepModel.stepEntered();
            
            return new AutoImportWizardPart(this, importStepModel);
        }

        
        /**
         * Creates the workflow element for the import algorithm from its default parameters,
         * with every parameter assigned the role of this builder.
         */
        private BaseWorkflowElement createImportElement() {
            // Ids and names are placeholders until importElementId and importElementName are
            // called. Parameter keys come from a map and are unique, so toMap cannot hit
            // duplicates.
            Algo importAlgo = autoImportEntry.getAlgo(); 
            AlgoParameters importAlgoParameters = importAlgo.createNewDefaultParameterObject();
            Map<String, Parameter<?>> importerParams = importAlgoParameters.asMap();
            WorkflowElementBean importElementBean = new WorkflowElementBean();
            importElementBean.setId("importElementId");
            importElementBean.setCommandId(autoImportEntry.getCommandId());
            importElementBean.setVersion(importAlgo.getVersion());
            importElementBean.setParameterByRole(importerParams
                    .keySet()
                    .stream()
                    .collect(Collectors.toMap((x)->x, (x) -> role))
            );
            importElementBean.setName("importElementName");
            importElementBean.setParameterNames(importerParams
                    .entrySet()
                    .stream()
                    .collect(Collectors.toMap(Map.Entry::getKey, e -> e.getValue().getShortDescription()))
            );
            return new BaseWorkflowElement(importElementBean);
        }

        /**
         * Merges the final locking over the map from parametersByRoleSource, so that source must
         * return a mutable map. Otherwise putAll throws UnsupportedOperationException.
         */
        private class ApplyRolesWhenFinishedListener extends WorkflowConfigurationListenerAdapter {
            @Override
            public void configurationFinished(WorkflowConfigurationObject configurationObject, WorkflowElement element) {
                Map<String, WorkflowRole> incomingParametersByRole = configurationObject.getLocking();
                Map<String, WorkflowRole> parametersByRole = workflowConfigurationBuilder.getParametersByRoleSource().apply(importElement);
                parametersByRole.putAll(incomingParametersByRole);
            }
        }
        
        private class IgnoreFilesKeyFilter implements Filter<Key<?>> {
            /**
             * The files key is read once, when the filter is created.
             */
            private final String filesUniqueKey = autoImportEntry.getFilesKey();
            @Override
            public boolean doesInclude(Key<?> key) {
                if (key.getUniqueKey().equals(filesUniqueKey)) {
                    return false;
                }
                return true;
            }
        }
        
        private class IgnoreAutoImportExcludesKeyFilter implements Filter<Key<?>> {
            /**
             * Exclude keys are captured when the filter is built in the Builder constructor.
             */
            private final Collection<? extends String> autoImportIgnoreKeys = autoImportEntry.getAutoImportExcludeKeys();
            @Override
            public boolean doesInclude(Key<?> key) {
                if (autoImportIgnoreKeys.contains(key.getUniqueKey())) {
                    return false;
                }
                return true;
            }
        }
    }


    /**
     * The default implementation of {@link #getComponent()} when there are no configuration settings.
     * <p>
     * The {@link #getImportStepModel()} and {@link #getView()} are unsupported
     * 
     */
    private static class NoSettingsAutoImportWizardPart extends AutoImportWizardPart {

        /**
         * Built with a null step model. Every base method that uses the step model is overridden
         * here.
         */
        private final JLabel label;

        private NoSettingsAutoImportWizardPart(AutoImportWizardPart.Builder builder, String noSettingsCaption) {
            super(builder, null);
            label = new JLabel(noSettingsCaption, SwingConstants.CENTER);
        }

        @Override
        public WorkflowConfigurationStepModel getImportStepModel() {
            throw new UnsupportedOperationException("getImportStepModel() is not supported for no-settings");
        }

        @Override
        public AbstractWorkflowConfigurationWidgetContainer getView() {
            throw new UnsupportedOperationException("getImportStepModel() is not supported for no-settings");
        }

        @Override
        public JComponent getComponent() {
            return label;
        }

        /**
         * Nothing to reset without settings.
         */
        @Override
        public void resetToDefault() {
        }

        @Override
        public boolean isSettingsValid() {
            return true;
        }

        @Override
        public boolean commit() {
            // Reports success without finishing the view builder, so with alsoSaveRoles the roles
            // listener never runs.
            return true;
        }

        @Override
        public void cleanup() {
            //nothing
        }
    }
    
    /**
     * Supplies the configuration engine instances. Can be replaced, e.g. in unit tests,
     * via {@link AutoImportWizardPart#overrideConfigurationFactory(WorkflowConfigurationFactory)}.
     * 
     */
    public interface WorkflowConfigurationFactory {
        WorkflowConfigurationBuilderImpl supplyWorkflowConfigurationBuilder(Collection<WorkflowElement> workflowElements, WorkbenchManager manager, WorkflowRole role);
        ConfigurationViewBuilder supplyConfigurationViewBuilder(WorkflowConfigurationBuilderImpl configurationBuilder);
    }
    
    /**
     * Default implementation of workflow configuration factory
     * 
     */
    private static class DefaultWorkflowConfigurationFactory implements WorkflowConfigurationFactory {
        /**
         * Stateless, so one shared instance serves all builders.
         */
        public static final WorkflowConfigurationFactory DEFAULT_INSTANCE = new DefaultWorkflowConfigurationFactory();
        @Override
        public WorkflowConfigurationBuilderImpl supplyWorkflowConfigurationBuilder(Collection<WorkflowElement> workflowElements, WorkbenchManager manager, WorkflowRole role) {
            // Assumes the facade returns the implementation class; any other builder type throws
            // ClassCastException.
            return (WorkflowConfigurationBuilderImpl) WorkflowConfigurationFacade.getInstance().getConfigurationBuilder(workflowElements, manager, role);
        }
        
        @Override
        public ConfigurationViewBuilder supplyConfigurationViewBuilder(WorkflowConfigurationBuilderImpl configurationBuilder) {
            return new ConfigurationViewBuilder(configurationBuilder);
        }
    }

    /**
     * Static and shared by every builder, so an override affects all parts built while it is set.
     */
    private static WorkflowConfigurationFactory configurationFactory = DefaultWorkflowConfigurationFactory.DEFAULT_INSTANCE;
    
    private final Builder builder;
    private final WorkflowConfigurationStepModel importStepModel;
    
    private AutoImportWizardPart(AutoImportWizardPart.Builder builder, WorkflowConfigurationStepModel importStepModel) {
        this.builder = builder;
        this.importStepModel = importStepModel;
    }

    /**
     * The step model granted by the configuration view builder.
     */
    public WorkflowConfigurationStepModel getImportStepModel() {
        return importStepModel;
    }
    
    public AbstractWorkflowConfigurationWidgetContainer getView() {
        return importStepModel.getView();
    }
    
    /**
     * For a part with settings, this is the UI of the single step's view.
     */
    public JComponent getComponent() {
        return getView().getUI();
    }
    
    /**
     * Ask the parts to reset to the default values they are configured with.
     */
    public void resetToDefault() {
        importStepModel.restoreToFactory();
    }
    
    public boolean isSettingsValid() {
        return importStepModel.isCommitable();
    }
    
    /**
     * Commit the settings of the view. When roles are also to be saved, the configuration
     * view builder is finished as well.
     * 
     * @return whether the commit succeeded
     */
    public boolean commit() {
        AbstractWorkflowConfigurationWidgetContainer view = getView();
        // don't show a busy window
        final boolean showBusyWindow = false;
        // NullActivity and no busy window mean the commit reports no progress.
        boolean committed = view.commit(builder.manager, NullActivity.INSTANCE, showBusyWindow);
        // The view builder is finished only after a successful commit, so failed commits never
        // apply roles.
        if (committed && builder.alsoSaveRoles) {
            builder.configurationViewBuilder.finish();
        }
        return committed;
    }
    
    /**
     * Exit and clean up the import step
     */
    public void cleanup() {
        // Exit before cleanup, mirroring stepEntered() in finish().
        importStepModel.stepExited();
        importStepModel.cleanup();
    }

    /**
     * Create a builder for creating an import wizard part
     * 
     * @param manager the workbench manager
     * @param role the role assigned to the import parameters
     * @param importAlgoEntry the entry for the import
     * @return a builder instance
     */
    public static Builder begin(WorkbenchManager manager, WorkflowRole role, AutoImportEntry importAlgoEntry) {
        return new AutoImportWizardPart.Builder(manager, role, importAlgoEntry);
    }

    /**
     * When testing it is often useful to override the configuration factory to make it work in a unit test scenario.
     * 
     * @param newFactory a new factory instance
     */
    public static void overrideConfigurationFactory (WorkflowConfigurationFactory newFactory) {
        // Tests should restore the default with undoOverrideConfigurationFactory, since the field
        // is global.
        AutoImportWizardPart.configurationFactory = newFactory;
    }

    /**
     * Restore the default configuration factory.
     */
    public static void undoOverrideConfigurationFactory () {
        AutoImportWizardPart.configurationFactory = DefaultWorkflowConfigurationFactory.DEFAULT_INSTANCE;
    }
}
