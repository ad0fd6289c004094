package com.zalvevio.progene.workflow.migration;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;
import com.zalvevio.api.base.algorithm.parameter.Parameter;
import com.zalvevio.api.base.algorithm.parameter.keys.ClcObjectKey;
import com.zalvevio.api.base.math.misc.DoubleDouble;
import com.zalvevio.api.base.math.misc.Target;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.base.workflow.WorkflowTool;
import com.zalvevio.api.clc.migration.MigrationAdditionApplicationHolder;
import com.zalvevio.api.clc.workflows.InputWorkflowElementInterpreter;
import com.zalvevio.api.clc.workflows.WorkflowElementBeanParameterInternal;
import com.zalvevio.api.clc.workflows.bean.WorkflowRole;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.plugins.workflow.AlgoWorkflowElement;
import com.zalvevio.plugins.workflow.WorkflowFactory;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowConnection;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowHandler;
import com.zalvevio.progene.workflow.util.WorkflowWorkbenchTool;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * End of chain migration that replaces the element with a new one, handling baseline changes
 * by using input and output maps.
 * <p>
 * See {@link ReplaceEndMigration} for limitations and examples.
 * <p>
 * If keys are mixed i.e mixing some configured and some connected keys into the same
 * parameter, a new node called {@code workflow_input_classkey_configured} containing the 
 * configured input is painted into the workflow, connecting to the input in the replaced
 * element. Convergent inputs needs to belong to the same configured mixed parameter.
 * The mapfrom key must match a parameter in the replaced element.
 * 
 * @param from  the version number of the migration
 * @param fromName the element to migrate
 * @param toClassKey the class key of the new element.
 * @param inputMap a map for input classkeys. Key: Old input. Value: New input.
 * @param outputMap a map for output classkeys. Key: Old output. Value: New output.
 */
public class RemapEndMigration extends ReplaceEndMigration {
    
    /**
     * Spacing between each new input inserted
     */
    private final static double NEW_INPUT_POSITION_INCREMENT_X = 30.0;
    
    /**
     * Offset subtracted from the y position of the replaced element at which new inputs are inserted.
     */
    private final static double NEW_INPUT_POSITION_OFFSET_Y = 100.0;

    /**
     * Maps old input key to new input key. Keys absent from the map keep their own name. Several
     * old keys mapping to one new key form a convergent input.
     */
    private final Map<String, String> inputMap;
    private final Map<String, String> outputMap;
    /**
     * Set only while doMigrate runs and cleared in its finally block. isConvergentKeyMixed and
     * resolveConvergence depend on it being set.
     */
    private Map<String, ConvergentInputInfo> convergenceInfoMap;

    /**
     * Constructs a migration from the specified element name. This element will
     * be replaced with an element with the specified class key.
     * 
     * @param from  the version number of the migration
     * @param fromName the element to migrate from
     * @param toClassKey the class key of the new element
     * @param inputMap a map for input classkeys. Key: Old input. Value: New input.
     * @param outputMap a map for output classkeys. Key: Old output. Value: New output.
     */
    public RemapEndMigration(double from, String fromName, String toClassKey, Map<String, String> inputMap, Map<String, String> outputMap) {
        super(from, fromName, toClassKey);
        this.inputMap = inputMap;  
        this.outputMap = outputMap;
    }
    
    /**
     * Constructs a migration from the specified element name. This element will
     * be replaced with an element with the specified class key, with identical inputs and outputs
     *
     * @param from  the version number of the migration
     * @param fromName the element to migrate from
     * @param toClassKey the class key of the new element
     */
    public RemapEndMigration(double from, String fromName, String toClassKey) {
        this(from, fromName, toClassKey, Collections.emptyMap(),Collections.emptyMap());
    }

    /**
     * Always succeeds without copying any parameter values from the old element.
     */
    @Override
    protected boolean doMigrateParameters(AlgoParameters parameters, AlgoParameters oldParameters, Target<String> errors) {
        return true;
    }

    /**
     * Always succeeds without changing any locking information.
     */
    @Override
    protected boolean doMigrateLockingInformation(AlgoParameters parameters, Map<String, WorkflowRole> roles, Map<String, WorkflowRole> oldRoles, Target<String> errors) {
        return true;
    }

    @Override
    protected boolean doMigrateConnections(Map<EditableWorkflowConnection, EditableWorkflowConnection> newConnections,
            EditableWorkflowElement newElement, Collection<EditableWorkflowConnection> sourceConnections,
            Collection<EditableWorkflowConnection> targetConnections, Collection<EditableWorkflowHandler> outputHandlers,
            Collection<EditableWorkflowHandler> inputHandlers, Target<String> errors) {
        // The second and fourth functions rename handler keys through outputMap and inputMap
        // respectively. A key missing from a map keeps its name, so the short constructor's empty
        // maps keep every input and output.
        return transferConnections(newConnections, newElement, sourceConnections, targetConnections, outputHandlers, inputHandlers,
                ReplaceEndMigration::getKeyForHandler, h -> {
                    String k = getKeyForHandler(h);
                    return outputMap.getOrDefault(k, k);
                }, ReplaceEndMigration::getKeyForHandler, h -> {
                    String k = getKeyForHandler(h);
                    return inputMap.getOrDefault(k, k);
                }, errors);
    }
    
    /**
     * Returns whether the key is a convergent qualified input or not.
     */
    protected boolean isConvergentKeyMixed(ClcObjectKey key) {
        return convergenceInfoMap.containsKey(key.getKey());
    }

    /**
     * Creates a map of connections and parameters related to a convergent input key partly set in its parameter  
     */
    protected Map<String, ConvergentInputInfo> createConvergenceInfoMap(AlgoParameters oldParameters, Collection<EditableWorkflowConnection> oldTargetConnections) {
        // Example: inputMap {a->x, b->x, c->y} reverses to {x:[a,b], y:[c]}. y is dropped as it
        // has one source. x is recorded only if a or b has a non-null old value and an incoming
        // connection targets a or b.
        Map<String, ConvergentInputInfo> outputConvergenceInfoMap = new HashMap<>();
        Map<String, List<String>> reverseMap = inputMap.entrySet().stream().collect(
                Collectors.groupingBy(Map.Entry::getValue,
                Collectors.mapping(Map.Entry::getKey, Collectors.toList())));

        reverseMap.entrySet().removeIf(e -> e.getValue().size() == 1);

        for(Map.Entry<String, List<String>> reverseMapEntry : reverseMap.entrySet()) {
            boolean hasParameterSet = false;
            boolean hasConnectionIncoming = false;
            Function<String, String> mapOldKey = this::getKeyForParameterClassKey;
            // Old parameter keys are converted to the same form as inputMap keys. If two
            // parameters convert to the same key, toMap throws IllegalStateException.
            Map<String, Parameter<?>> oldParamMap = oldParameters.asMap().entrySet().stream().collect(Collectors.toMap(p -> mapOldKey.apply(p.getKey()), p -> p.getValue()));
            
            for(String parameterKey : reverseMapEntry.getValue()) {
                // Every old key in a group must name an old parameter. Otherwise param is null and
                // the resulting exception is reported by doMigrate as an error.
                Parameter<?> param = oldParamMap.get(parameterKey);
                if (param.getValue() != null) {
                    hasParameterSet = true;
                    break;
                }
            }
            for (EditableWorkflowConnection targetConnection : oldTargetConnections) {
                EditableWorkflowHandler inputHandler = targetConnection.getInputReference();
                // Connections are matched on the local key of the target handler's class key.
                if (reverseMapEntry.getValue().contains(AlgoParametersInterpreter.getLocalKey(inputHandler.getClassKey()))) {
                    hasConnectionIncoming = true;
                    break;
                }
            }
            // Only mixed groups are recorded, meaning at least one configured value and at least
            // one incoming connection.
            if (hasParameterSet && hasConnectionIncoming) {                 
                outputConvergenceInfoMap.put(reverseMapEntry.getKey(), new ConvergentInputInfo(oldParamMap.entrySet().stream().filter(p -> reverseMapEntry.getValue().contains(p.getKey()))
                        .collect(Collectors.toMap(map -> map.getKey(), map -> map.getValue()))));
            }                
        }
        
        return outputConvergenceInfoMap;
    }

    /**
     * Resolve a configured mixed parameter.
     * 
     * These are resolved by:
     * 1) Adding a new node "workflow_input_classkey_configured" for the configured input above the replaced element
     * 2) Adding a new connection between the new node and replaced element. 
     */
    protected void resolveConvergence(EditableWorkflowElement newElement, EndMigrationContext context, Target<String> errors) {
        // Adds one configured-input node per configured old parameter of each convergent group.
        // For example, with the new element at (200, 150) and two configured parameters, the nodes
        // go to (200, 50) and (230, 50). A y of 60 would clamp to 0.
        EditableWorkflow workflow = context.getWorkflow();
        Map<EditableWorkflowElement, EditableWorkflowElement> elements = context.getElementReplacements();
        List<EditableWorkflowElement> additionalElements = context.getAdditionalElements();
        List<EditableWorkflowConnection> additionalConnections = context.getAdditionalConnections();
                
        for (String convergentKey : convergenceInfoMap.keySet()) {                        
            int numNewElements = 0;
            for (Parameter<?> configuredParameter : convergenceInfoMap.get(convergentKey).getConfiguredParameters()) {                
                // get() throws when the new element has no input handler with the convergent local
                // key. doMigrate catches that as a RuntimeException.
                EditableWorkflowHandler convergentInputHandler = AbstractReplaceEndMigration
                        .<EditableWorkflowHandler>getInputHandlers(context.retrieveAlgo(toClassKey)).stream().filter(e -> AlgoParametersInterpreter.getLocalKey(e.getClassKey()).equals(convergentKey))
                        .findFirst().get();
                
                EditableWorkflowElement newConfiguredInput = WorkflowFactory.getInstance().createWorkflowElement("workflow_input_classkey_configured", convergentInputHandler.getName());
                AlgoParameters algoParameters = new AlgoParameters();
                InputWorkflowElementInterpreter interpreter = new InputWorkflowElementInterpreter(algoParameters);
                algoParameters.putClcUrl(interpreter.inputKey.getUniqueKey(), configuredParameter);
                
                newConfiguredInput.setParameters(WorkflowElementBeanParameterInternal.createFrom(algoParameters));                
                
                DoubleDouble location = newElement.getLocation();
                if (location != null) {
                    double newInputX = location.d1 + numNewElements * NEW_INPUT_POSITION_INCREMENT_X;
                    double newInputY = (location.d2 - NEW_INPUT_POSITION_OFFSET_Y > 0) ? location.d2 - NEW_INPUT_POSITION_OFFSET_Y : 0;
                    newConfiguredInput.setLocation(new DoubleDouble(newInputX, newInputY));
                }
   
                WorkbenchManager workbenchManager = WorkbenchManager.getSharedInstance();
                if (workbenchManager != null) {
                    WorkflowWorkbenchTool.adoptWorkflowElement(newConfiguredInput, workbenchManager);
                }
                // Nodes added earlier in this loop are already in additionalElements, so they are
                // part of the list passed here.
                setUniqueExecutionNumber(newConfiguredInput, 0, workflow, Stream.concat(elements.values().stream(), additionalElements.stream()).collect(Collectors.toList()));
                additionalElements.add(newConfiguredInput);
                numNewElements++;

                // Connects the new node into the new element's convergent input handler.
                EditableWorkflowConnection newConfigureInputConnection = WorkflowFactory.getInstance().
                    createWorkflowConnection(newConfiguredInput, newElement, convergentInputHandler, null);
                additionalConnections.add(newConfigureInputConnection);
            }
        }
    }

    @Override
    protected boolean doMigrate(WorkflowElement object, Target<String> messages, Target<String> errors,
            MigrationAdditionApplicationHolder additionals) {
        // Only algorithm elements are handled; anything else returns false.
        if (!(object instanceof AlgoWorkflowElement))
            return false;
        
        AlgoWorkflowElement oldElement = (AlgoWorkflowElement) object;
        // additionals must be an EndMigrationContext; anything else fails with ClassCastException
        // before the try block.
        EndMigrationContext context = (EndMigrationContext) additionals;
        EditableWorkflow workflow = context.getWorkflow();
        Map<EditableWorkflowElement, EditableWorkflowElement> elements = context.getElementReplacements();
        try { 
            // Built from the old element's parameters and incoming connections before
            // super.doMigrate runs. Convergence is resolved only if super.doMigrate returns true.
            convergenceInfoMap = createConvergenceInfoMap(context.getElementParameters(object), WorkflowTool.findConnectionForTarget(workflow, oldElement));

            if(super.doMigrate(object, messages, errors, additionals)) {
                resolveConvergence(elements.get(oldElement), context, errors);
            }
        } catch (RuntimeException ex) {
            errors.put(ex.getMessage() + " in converging migration from: " + oldElement.getName());
            return true;
        } finally {
            // Cleared in every case so no convergence state carries over to the next element.
            convergenceInfoMap = null;
        }
        
        return true;
    }
    
    private class ConvergentInputInfo {

        private Map<String, Parameter<?>> keyParameterMap;

        public ConvergentInputInfo(Map<String, Parameter<?>> keyParameterMap) {
            this.keyParameterMap = keyParameterMap;
        }           

        public boolean isParameterConfigured(String parameterKey) {
            return keyParameterMap.get(parameterKey).getValue() != null;                    
        }

        /**
         * Configured means a non-null value. The iteration order of this set decides which node
         * gets which x offset.
         */
        public Set<Parameter<?>> getConfiguredParameters() {
            return keyParameterMap.entrySet().stream().filter(e -> isParameterConfigured(e.getKey())).map(p -> p.getValue()).collect(Collectors.toSet());
        }        
    }    
}
