/*
 * Reads and writes the parameter values and roles stored on workflow elements, checks element
 * configurations, opens configuration dialogs and builds a one-algorithm workflow from an algo.
 * Parameter values live in the internal parameter bean taken from an element, and roles live in
 * the element's parameters-by-role map keyed by unique key. Validation of an element is routed by
 * kind: input and output elements get their own checks, and other elements go through the algo's
 * interpreters or fall back to per-key checks and then the server. The only instance state is two
 * replaceable message sources; other members work on the arguments they are given.
 */
package com.zalvevio.progene.workflow.execution;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.Channel;
import com.zalvevio.api.base.algorithm.CollectingParameterValidationHandler;
import com.zalvevio.api.base.algorithm.InputChannel;
import com.zalvevio.api.base.algorithm.OutputChannel;
import com.zalvevio.api.base.algorithm.parameter.AlgoInputSelection;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;
import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;
import com.zalvevio.api.base.algorithm.parameter.Parameter;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.algorithm.parameter.keys.KeyChecker;
import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.base.persistence.accesscontrol.AuthenticationFailureException;
import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.base.process.NullActivity;
import com.zalvevio.api.base.util.CreateList;
import com.zalvevio.api.base.util.CreateMap;
import com.zalvevio.api.base.util.Null;
import com.zalvevio.api.base.util.clcurl.ClcUrlFactory;
import com.zalvevio.api.base.util.clcurl.InvalidClcUrlException;
import com.zalvevio.api.base.workflow.DefaultParameterisedWorkflow;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.base.workflow.WorkflowIdClassification;
import com.zalvevio.api.base.workflow.WorkflowParametersRetrieval;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.clc.workflows.InputWorkflowElementInterpreter;
import com.zalvevio.api.clc.workflows.OutputWorkflowElementInterpreter;
import com.zalvevio.api.clc.workflows.WorkflowElementBeanParameterInternal;
import com.zalvevio.api.clc.workflows.bean.WorkflowRole;
import com.zalvevio.api.free.actions.framework.execution.ExecutionLocalAccessor;
import com.zalvevio.api.free.actions.publickeys.ActionToCommandTranslationMap;
import com.zalvevio.api.free.algorithm.wizard.AlgoWizardStepModel;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.free.workbench.WorkflowActionFacade;
import com.zalvevio.api.progene.workflow.WorkbenchWorkflowAlgoProvider;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationBuilder;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationFacade;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationListener;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationMode;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationResult;
import com.zalvevio.api.progene.workflow.WorkflowParameterDialog;
import com.zalvevio.api.server.facade.impl.ServerFacadeImpl;
import com.zalvevio.api.server.validation.ClientAlgoValidator;
import com.zalvevio.client.thin.model.command.algo.parameter.validation.AlgoParameterValidationBean;
import com.zalvevio.client.thin.model.command.algo.parameter.validation.AlgoParameterValidationBeans;
import com.zalvevio.client.thin.model.command.algo.parameter.validation.ParameterValidationType;
import com.zalvevio.client.thin.model.exceptions.ServiceException;
import com.zalvevio.plugins.workflow.WorkflowFactory;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowHandler;
import com.zalvevio.progene.workflow.WorkflowUnknownInputSelection;
import com.zalvevio.progene.workflow.manager.configure.WorkflowConfigurationBuilderImpl;
import com.zalvevio.progene.workflow.manager.configure.validation.WorkflowConfigurationValidations;
import com.zalvevio.progene.workflow.util.WorkflowWorkbenchTool;

import java.awt.Dialog;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/**
 * Apart from the two message sources, each call builds its own algo provider, validation handler
 * or builder, so no results carry over between calls.
 */
public class WorkflowConfigurationFacadeImpl extends WorkflowConfigurationFacade {

    /**
     * Default text returned by getParameterOnlyLocalMessage until setParameterOnlyLocalMessage
     * replaces it.
     */
    private String localObjectMessage = "The workflow is configured with local data and about to be executed on the server.\n" +
            "This is not possible. Please configure the workflow in 'Workflow Manage' with server based data if you want to execute it on the server.";
    private static final String NOT_RESOLVABLE_MESSAGE = "The parameter '%s' can not be resolved.";
    /**
     * Formats the not-resolvable text from the parameter's name, e.g. a parameter named Reads
     * gives "The parameter 'Reads' can not be resolved."; setParameterNotResolvableMessage can
     * swap in another provider.
     */
    private WorkflowMessageProvider<ClcUrlBean> notResolvableMessageSource = new WorkflowMessageProvider<ClcUrlBean>() {
        @Override
        public String get(ClcUrlBean parameter) {
            return String.format(NOT_RESOLVABLE_MESSAGE, parameter.getName());
        }
    };

    @Override
    public String getParameterOnlyLocalMessage() {
        return localObjectMessage;
    }

    public void setParameterOnlyLocalMessage(String message) {
        this.localObjectMessage = message;
    }

    @Override
    public String getParameterNotResolvableMessage(ClcUrlBean parameter) {
        return notResolvableMessageSource.get(parameter);
    }

    public void setParameterNotResolvableMessage(WorkflowMessageProvider<ClcUrlBean> provider) {
        this.notResolvableMessageSource = provider;
    }

    @Override
    public WorkflowParameterDialog createParameterDialog(WorkbenchManager manager, AlgoWizardStepModel model, Workflow workflow, WorkflowParametersRetrieval retrieval) {
        return new WorkflowViewAllParametersDialog(manager, model
                , new DefaultParameterisedWorkflow(workflow, retrieval));
    }

    @Override
    public WorkflowConfigurationBuilder getConfigurationBuilder(Collection<? extends WorkflowElement> elements,
                                                                WorkbenchManager workbenchManager, WorkflowRole role) {
        return WorkflowConfigurationBuilderImpl.createFor(elements, workbenchManager, role);
    }

    /**
     * Assigns a role only to a key the role map already holds; an unknown key yields lockingFailed
     * and the map is left as it was. The role is written into the map the element returns, with no
     * setter call afterwards.
     */
    public WorkflowConfigurationResult setLocking(WorkflowElement element, Key<?> key, WorkflowRole role) {
        Map<String, WorkflowRole> parametersByRole = element.getParametersByRole();
        if (!parametersByRole.containsKey(key.getUniqueKey()))
            return WorkflowConfigurationResult.lockingFailed();
        parametersByRole.put(key.getUniqueKey(), role);
        return WorkflowConfigurationResult.success();
    }

    /**
     * The result is an unchecked cast of the stored value, so a wrong T surfaces only where the
     * caller uses it. Null means either that no parameter has this unique key or that its value is
     * null.
     */
    public <T> T getParameter(WorkflowElement element, Key<T> key) {
        WorkflowElementBeanParameterInternal parameters = WorkflowElementBeanParameterInternal.getFrom(element);
        Map<String, Parameter<?>> internalAlgoParameters = parameters.getInternalAlgoParameters();
        Parameter<?> parameter = internalAlgoParameters.get(key.getUniqueKey());
        if (parameter != null) {
            return (T) parameter.getValue();
        }
        return null;
    }

    public List<Key<?>> getConfiguredKeys(WorkflowElement element, WorkbenchManager workbenchManager) {
        return getKeys(element, workbenchManager, WorkflowBaseTool.toAlgoParameters(element));
    }

    /**
     * Collects the key objects of every interpreter the algo returns for these parameters, in
     * interpreter order, with no removal of duplicates. An element whose algo cannot be found
     * gives an empty list.
     */
    private List<Key<?>> getKeys(WorkflowElement element, WorkbenchManager workbenchManager, AlgoParameters algoParameters) {
        List<Key<?>> keys = CreateList.of();
        Algo algo = new WorkbenchWorkflowAlgoProvider(workbenchManager).getAlgo(element);
        if (algo == null)
            return keys;
        for (AlgoParametersInterpreter each : algo.getInterpreters(algoParameters)) {
            keys.addAll(each.getKeyObjects());
        }
        return keys;
    }

    /**
     * Unlike getConfiguredKeys, this reads the parameters through the workbench's workflow action,
     * and it returns null rather than an empty list when no action exists for the workflow.
     */
    public List<Key<?>> getRuntimeKeys(Workflow workflow, WorkflowElement element, WorkbenchManager workbenchManager) {
        AlgoParameters parameters = getRuntimeConfiguration(workflow, element, workbenchManager);
        if (parameters == null)
            return null;
        return getKeys(element, workbenchManager, parameters);
    }

    public Key<?> getConfiguredKey(WorkflowElement element, WorkbenchManager workbenchManager, String uniqueKey) {
        return getKey(element, uniqueKey, workbenchManager, WorkflowBaseTool.toAlgoParameters(element));
    }

    /**
     * Returns the first key whose unique key matches, searching interpreters in the order the algo
     * gives them. It returns null when the algo is missing or nothing matches.
     */
    private Key<?> getKey(WorkflowElement element, String uniqueKey, WorkbenchManager workbenchManager, AlgoParameters algoParameters) {
        Algo algo = new WorkbenchWorkflowAlgoProvider(workbenchManager).getAlgo(element);
        if (algo == null)
            return null;
        for (AlgoParametersInterpreter each : algo.getInterpreters(algoParameters)) {
            for (Key<?> key : each.getKeyObjects()) {
                if (key.getUniqueKey().equals(uniqueKey))
                    return key;
            }
        }
        return null;
    }

    private AlgoParameters getRuntimeConfiguration(Workflow wf, WorkflowElement element, WorkbenchManager workbenchManager) {
        // The action found for the workflow must be a GenericWorkflowAction for this cast to
        // succeed; a missing action makes the method return null.
        GenericWorkflowAction action = (GenericWorkflowAction) WorkflowActionFacade.getInstance().getWorkbenchWorkflowAction(workbenchManager, wf);
        if (action == null)
            return null;
        // The parameters are read with the null execution-local accessor, so no state of a running
        // execution is supplied to readParameters.
        ExecutionLocalAccessor snapshot = ExecutionLocalAccessor.NULL_INSTANCE;
        WorkflowElementBeanParameterInternal configuration = action.readParameters(element, snapshot);
        return WorkflowBaseTool.toAlgoParameters(configuration);
    }

    public <T> WorkflowConfigurationResult setParameters(WorkflowElement element, Key<T> key, List<T> parameters, WorkflowRole role) {
        return setParameters(element, key.getUniqueKey(), parameters, role);
    }

    /**
     * Both single-value overloads wrap the value in a one-element list and delegate to the list
     * form keyed by parameter id.
     */
    public <T> WorkflowConfigurationResult setParameter(WorkflowElement element, Key<T> key, T parameter, WorkflowRole role) {
        return setParameters(element, key.getUniqueKey(), CreateList.of(parameter), role);
    }

    public <T> WorkflowConfigurationResult setParameter(WorkflowElement element, String parameterId, T parameter, WorkflowRole role) {
        return setParameters(element, parameterId, CreateList.of(parameter), role);
    }

    /**
     * Order matters: the values are stored and written back to the element before the role is
     * checked. A lockingFailed result therefore still leaves the new values in place, while a null
     * role skips locking entirely and reports success.
     */
    public <T> WorkflowConfigurationResult setParameters(WorkflowElement element, String parameterId, List<T> parameters, WorkflowRole role) {
        WorkflowElementBeanParameterInternal theParameters = WorkflowElementBeanParameterInternal.getFrom(element);
        Map<String, Parameter<?>> internalAlgoParameters = theParameters.getInternalAlgoParameters();
        // Unchecked cast: the list's element type is not compared with the stored parameter's type
        // here.
        Parameter<T> parameterToSet = (Parameter<T>) internalAlgoParameters.get(parameterId);
        if (parameterToSet == null)
            return WorkflowConfigurationResult.parametersFailed();
        parameterToSet.setValues(parameters);
        element.setParameters(theParameters);
        if (role != null) {
            Map<String, WorkflowRole> parametersByRole = element.getParametersByRole();
            if (!parametersByRole.containsKey(parameterId))
                return WorkflowConfigurationResult.lockingFailed();
            parametersByRole.put(parameterId, role);
        }
        return WorkflowConfigurationResult.success();
    }

    /**
     * Replaces both the element's parameters and its whole role map. Each parameter whose type is
     * ClcUrlBean or a subtype gets ENDUSER and every other one gets CREATOR, so a reference
     * parameter and a numeric one end up with ENDUSER and CREATOR respectively. Roles set earlier
     * for these keys are not kept.
     */
    public WorkflowConfigurationResult setParameters(WorkflowElement element, AlgoParameters algoParameters) {
        WorkflowElementBeanParameterInternal from = WorkflowElementBeanParameterInternal.createFrom(algoParameters);
        element.setParameters(from);
        Map<String, WorkflowRole> newMap = CreateMap.of();
        Map<String, Parameter<?>> internalAlgoParameters = from.getInternalAlgoParameters();
        for (Map.Entry<String, Parameter<?>> entry : internalAlgoParameters.entrySet()) {
            Parameter<?> parameter = entry.getValue();
            boolean isReferenceParameter = ClcUrlBean.class.isAssignableFrom(parameter.getType());
            newMap.put(entry.getKey(), isReferenceParameter ? WorkflowRole.ENDUSER : WorkflowRole.CREATOR);
        }
        element.setParametersByRole(newMap);
        return WorkflowConfigurationResult.success();
    }

    /**
     * Raw editing of workflows for admins only.
     */
    public void configureWorkflow(final Workflow workflow, WorkbenchManager manager,
                                  final WorkflowConfigurationListener listener, Dialog owner) {
        // Inputs, inner elements and outputs are concatenated in that order, so all three kinds
        // are offered for editing together.
        List<WorkflowElement> elements = CreateList.asConcatenationOf(workflow.getWorkflowInputs(),
                workflow.getWorkflowElements(), workflow.getWorkflowOutputs());
        // Uses the administrator role and edit mode, attaches the workflow's connections and the
        // new-configuration validation, and notifies the listener when the dialog finishes.
        final WorkflowConfigurationBuilder builder = WorkflowConfigurationBuilderImpl.createFor(elements, manager, WorkflowRole.ADMINISTRATOR)
                .connections(workflow.getWorkflowConnections())
                .whenFinished(listener)
                .configurationMode(WorkflowConfigurationMode.EDIT)
                .validateWith(WorkflowConfigurationValidations.newConfigurationValidation());
        builder.finishAndShowDialog("Configure workflow", owner);
    }

    @Override
    public void configureWorkflow(final Workflow workflow, WorkbenchManager manager,
                                  final WorkflowConfigurationListener listener) {
        // Passes a null owner dialog to the four-argument form.
        configureWorkflow(workflow, manager, listener, null);
    }

    @Override
    public void configureWorkflow(Workflow workflow, WorkbenchManager manager, Dialog owner) {
        // Without a caller-supplied listener, a WorkflowElementConfigurationAdapter for the same
        // workflow and manager receives the finished configuration.
        configureWorkflow(workflow, manager, new WorkflowElementConfigurationAdapter(workflow, manager), owner);
    }

    public void configureWorkflow(Workflow workflow, WorkbenchManager manager) {
        configureWorkflow(workflow, manager, new WorkflowElementConfigurationAdapter(workflow, manager));
    }

    public AlgoParameterValidationBeans checkConfiguration(WorkflowElement element, WorkbenchManager manager,
                                                           Activity activity, AlgoParameters algoParameters, Collection<Key<?>> keysToCheck) {
        // Supplies a WorkflowUnknownInputSelection when the caller has no input selection.
        return checkConfiguration(element, manager, activity, algoParameters, keysToCheck, new WorkflowUnknownInputSelection());
    }

    @Override
    public AlgoParameterValidationBeans checkConfiguration(WorkflowElement element, WorkbenchManager manager,
                                                           Activity activity, AlgoParameters algoParameters, Collection<Key<?>> keysToCheck, AlgoInputSelection inputSelection) {
        // Output elements are checked before input elements, and both return before any algo
        // lookup. For these two kinds the keys to check, the activity and the input selection are
        // not used.
        if (WorkflowBaseTool.isOutputAction(element))
            return checkWorkflowOutputConfiguration(manager, algoParameters);
        if (WorkflowBaseTool.isInputAction(element))
            return checkWorkflowInputConfiguration(manager, algoParameters);
        Algo algo = new WorkbenchWorkflowAlgoProvider(manager).getAlgo(element);
        // Full validation runs only when an algo is found and its version is at least the element's.
        // A missing algo or an element newer than its algo falls through to key-only checks.
        if (algo != null && algo.getVersion() >= element.getVersion())
            return validateByAlgo(element, manager, activity, algoParameters, keysToCheck, algo, inputSelection);
        // Reached only without a usable algo. Any finding from the given keys is returned at once,
        // and the server is not asked.
        AlgoParameterValidationBeans basicValidationResult = basicKeyValidation(manager, activity, keysToCheck);
        if (!basicValidationResult.getValidations().isEmpty())
            return basicValidationResult;
        // The server is consulted only while logged in. Otherwise null is returned, meaning the
        // local key checks found nothing.
        if (ServerFacadeImpl.getFacade().getLoginManager().isLoggedIn())
            return validateByServer(element, algoParameters);
        return null;
    }

    private AlgoParameterValidationBeans checkWorkflowInputConfiguration(WorkbenchManager manager, AlgoParameters algoParameters) {
        InputWorkflowElementInterpreter inputInterpreter = new InputWorkflowElementInterpreter(algoParameters);
        // An empty parameter map is filled with the interpreter's defaults before its input key is
        // read.
        if (algoParameters.asMap().isEmpty()) {
            inputInterpreter.setToDefault();
        }
        AlgoParameterValidationBeans validationBeans = new AlgoParameterValidationBeans();
        // Produces one bean per configured URL that fails, each carrying the same input key id. An
        // unresolvable URL is reported as Missing, while a URL that throws while being resolved is
        // reported as Invalid; neither stops the loop over the remaining URLs.
        for (ClcUrlBean clcUrlBean : inputInterpreter.inputKey.getAll()) {
            String url = clcUrlBean.getUrl();
            try {
                if (!ClcUrlFactory.isUrlResolvable(manager, url)) {
                    AlgoParameterValidationBean vb = new AlgoParameterValidationBean();
                    vb.setKeyIDs(CreateList.of(inputInterpreter.inputKey.getUniqueKey()));
                    vb.setValidation("Configured input parameter is not resolvable");
                    vb.setValidationType(ParameterValidationType.Missing);
                    validationBeans.getValidations().add(vb);
                }
            } catch (InvalidClcUrlException | PersistenceException | AuthenticationFailureException e) {
                AlgoParameterValidationBean vb = new AlgoParameterValidationBean();
                vb.setKeyIDs(CreateList.of(inputInterpreter.inputKey.getUniqueKey()));
                vb.setValidation("is not found");
                vb.setValidationType(ParameterValidationType.Invalid);
                validationBeans.getValidations().add(vb);
            }
        }
        return validationBeans;
    }

    private AlgoParameterValidationBeans checkWorkflowOutputConfiguration(WorkbenchManager manager, AlgoParameters algoParameters) {
        OutputWorkflowElementInterpreter outputInterpreter = new OutputWorkflowElementInterpreter(algoParameters);
        // As for inputs, an empty parameter map gets the interpreter's defaults first.
        if (algoParameters.asMap().isEmpty()) {
            outputInterpreter.setToDefault();
        }
        CollectingParameterValidationHandler validationHandler = new CollectingParameterValidationHandler();
        KeyChecker keyChecker = outputInterpreter.createKeyChecker(manager);
        try {
            // The checker runs over all output keys with no input selection and a null activity.
            // Findings posted before an interruption are still returned.
            keyChecker.validate(outputInterpreter.getKeyObjects(), null, validationHandler, NullActivity.INSTANCE);
        } catch (InterruptedException e) {

        }
        return validationHandler.validations();
    }

    public AlgoParameterValidationBeans checkConfiguration(WorkflowElement element, WorkbenchManager manager,
                                                           Activity activity, AlgoParameters algoParameters, AlgoInputSelection inputSelection) {
        // Passing null keys makes each interpreter validate its own keys.
        return checkConfiguration(element, manager, activity, algoParameters, null, inputSelection);
    }

    private AlgoParameterValidationBeans validateByAlgo(WorkflowElement element, WorkbenchManager manager, Activity activity,
                                                        AlgoParameters algoParameters, Collection<Key<?>> keysToCheck, Algo algo, AlgoInputSelection inputSelection) {
        // The caller lets in only algos at least as new as the element, so here the element is
        // either older, which yields a single inconsistency bean, or of the same version, which
        // goes on to full validation.
        if (element.getVersion() < algo.getVersion()) {
            return validateVersion(element, algo);
        }
        // The algo is given the parameters before its interpreters are requested for those same
        // parameters.
        algo.setParameters(algoParameters);
        Collection<? extends AlgoParametersInterpreter> interpreters = algo.getInterpreters(algoParameters);
        // An algo that gives no interpreters returns null, the same result as no findings.
        if (interpreters.size() > 0) {
            return validateByInterpreters(interpreters, manager, activity, keysToCheck, inputSelection);
        }
        return null;
    }

    public AlgoParameterValidationBeans checkConfiguration(WorkflowElement element, WorkbenchManager manager, Activity activity, AlgoParameters algoParameters) {
        return checkConfiguration(element, manager, activity, algoParameters, null, new WorkflowUnknownInputSelection());
    }

    /**
     * Builds a single Inconsistency bean with no key ids, e.g. an element Trim at version 2
     * against algo version 3 reads "Trim exists in a different version (2 - 3). Consider updating
     * your workflow first."
     */
    private AlgoParameterValidationBeans validateVersion(WorkflowElement element, Algo algo) {
        AlgoParameterValidationBeans beans = new AlgoParameterValidationBeans();
        AlgoParameterValidationBean bean = new AlgoParameterValidationBean();
        bean.setValidationType(ParameterValidationType.Inconsistency);
        bean.setValidation(element.getName() + " exists in a different version (" + element.getVersion() + " - " + algo.getVersion() + "). Consider updating your workflow first.");
        beans.setValidations(CreateList.of(bean));
        return beans;
    }

    /**
     * Validation is done remotely using the element's command id. A ServiceException is logged as
     * a warning and turned into null, so a server failure looks the same to callers as a clean
     * result.
     */
    private AlgoParameterValidationBeans validateByServer(WorkflowElement element, AlgoParameters algoParameters) {
        try {
            return new ClientAlgoValidator(algoParameters, element.getCommandId()).validate();
        } catch (ServiceException e) {
            ClcLogger.Workflow.warn("Failed to retrieve validation from server: " + e.getMessage());
            return null;
        }
    }

    public AlgoParameterValidationBeans checkConfiguration(WorkflowElement element, WorkbenchManager manager, Activity activity) {
        // Validates the parameters already stored on the element.
        return checkConfiguration(element, manager, activity, WorkflowBaseTool.toAlgoParameters(element));
    }

    /**
     * Covers only the workflow's inner elements, not its inputs or outputs, and a value in the map
     * may be null when that element's check found nothing.
     */
    public Map<WorkflowElement, AlgoParameterValidationBeans> checkConfiguration(Workflow workflow, WorkbenchManager manager, Activity activity) {
        Map<WorkflowElement, AlgoParameterValidationBeans> result = CreateMap.of();
        for (WorkflowElement element : workflow.getWorkflowElements()) {
            result.put(element, checkConfiguration(element, manager, activity));
        }
        return result;
    }

    /**
     * Each key checks its current value into one shared handler. A null collection produces the
     * handler's empty result.
     */
    private static AlgoParameterValidationBeans basicKeyValidation(WorkbenchManager manager, Activity activity,
                                                                   Collection<Key<?>> keys) {
        CollectingParameterValidationHandler validation = new CollectingParameterValidationHandler();
        if (keys != null) {
            for (Key<?> key : keys) {
                key.validateCurrent(validation, manager);
            }
        }
        return validation.validations();
    }

    private AlgoParameterValidationBeans validateByInterpreters(Collection<? extends AlgoParametersInterpreter> interpreters,
                                                                WorkbenchManager manager, Activity activity, Collection<Key<?>> keys, AlgoInputSelection input) {
        // One handler collects findings from every interpreter, so the returned beans combine
        // results across all of them.
        CollectingParameterValidationHandler validation = new CollectingParameterValidationHandler();
        for (AlgoParametersInterpreter each : interpreters) {
            KeyChecker keyChecker = each.createKeyChecker(manager);
            try {
                // A null or empty key collection falls back to the interpreter's own keys, chosen
                // separately for each interpreter in the loop.
                Collection<Key<?>> keysToValidate = keys;
                if (Null.isEmpty(keysToValidate))
                    keysToValidate = each.getKeyObjects();
                keyChecker.validate(keysToValidate, input, validation, activity);
            } catch (IllegalStateException e) {
                validation.postInconsistentParameters(e.getMessage());
            } catch (InterruptedException e) {
                ClcLogger.Workflow.error("failed to validate " + each.getClassKey(), e);
            }
        }
        return validation.validations();
    }

    public Optional<Workflow> createSingleAlgoWorkflow(WorkbenchManager manager,
                                                           Algo algo,
                                                           List<? extends ClcObject> inputObjects,
                                                           AlgoParameters parameters) {
        WorkflowFactory factory = WorkflowFactory.getInstance();

        EditableWorkflow wf = factory.createWorkflow();
        // Every change up to endNoUndoBlock is grouped into a block the workflow does not record
        // for undo.
        wf.startNoUndoBlock();
        // The algo element's action is looked up from the algo's class key, and the element is
        // given the caller's parameters directly.
        EditableWorkflowElement algoElm = factory.createWorkflowElement(ActionToCommandTranslationMap.getActionForCommandID(algo.getClassKey()), algo.getName());
        WorkflowWorkbenchTool.adoptWorkflowElement(algoElm, manager);
        algoElm.setParameters(WorkflowElementBeanParameterInternal.createFrom(parameters));
        wf.addElements(List.of(algoElm));

        EditableWorkflowElement input = factory.createWorkflowElement("workflow_input_classkey", "input");
        WorkflowWorkbenchTool.adoptWorkflowElement(input, manager);
        AlgoParameters inputParameters = new AlgoParameters();
        // The input element is configured and connected only when input objects are given. An
        // empty list produces a workflow with no input element and no incoming connection.
        if (!inputObjects.isEmpty()) {
            // currently support a single input
            List<? extends InputChannel<? extends ClcObject>> inputChannels = algo.getInputChannels();
            // The input objects are bound to one channel, so an algo with zero or several input
            // channels makes the method return an empty Optional.
            if (inputChannels.size() != 1)
                return Optional.empty();

            InputWorkflowElementInterpreter inputInterpreter = new InputWorkflowElementInterpreter(inputParameters);
            // Defaults are set first so the input key exists before the objects are placed in it.
            inputInterpreter.setToDefault();
            inputInterpreter.inputKey.putClcObjects(inputObjects);
            input.setParameters(WorkflowElementBeanParameterInternal.createFrom(inputParameters));
            wf.addWorkflowInputs(List.of(input));
            // create connection
            EditableWorkflowHandler inputHandler = factory.createWorkflowHandler((Channel) inputChannels.get(0));
            wf.addConnections(List.of(factory.createWorkflowConnection(input, algoElm, inputHandler, null)));
        }

        // Output class keys are numbered from 1 in channel order, e.g. an algo with two output
        // channels gets workflow_output_classkey1 and workflow_output_classkey2, each named after
        // its channel.
        int outputCounter = 1;
        for (OutputChannel<? extends ClcObject> outputChannel : algo.getOutputChannels()) {
            EditableWorkflowElement output = factory.createWorkflowElement("workflow_output_classkey" + outputCounter++, outputChannel.getName());
            WorkflowWorkbenchTool.adoptWorkflowElement(output, manager);
            wf.addWorkflowOutputs(List.of(output));
            EditableWorkflowHandler outputHandler = factory.createWorkflowHandler(outputChannel);
            // Each output connection runs from the algo element to that output, with the handler
            // only on the output side.
            wf.addConnections(
                    List.of(factory.createWorkflowConnection(algoElm, output, null, outputHandler))
            );
        }
        wf.setName(algo.getName());
        // The id is a workflow plugin id derived from a freshly generated random UUID, so repeated
        // calls for the same algo yield different ids.
        wf.setId(WorkflowIdClassification.createWorkflowPluginIdFromSimpleId(UUID.randomUUID().toString()));
        wf.endNoUndoBlock();
        return Optional.of(wf);
    }
}
