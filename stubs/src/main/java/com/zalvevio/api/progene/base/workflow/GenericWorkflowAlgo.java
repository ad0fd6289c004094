// Stand-in for the absent workbench host.
package com.zalvevio.api.progene.base.workflow;

import com.zalvevio.api.base.algo.cloud.CloudDownloads;
import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.AlgoException;
import com.zalvevio.api.base.algorithm.CallableExecutor;
import com.zalvevio.api.base.algorithm.OutputHandler;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;
import com.zalvevio.api.base.algorithm.parameter.ParameterFactoryManager;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.math.misc.Source;
import com.zalvevio.api.base.persistence.model.PersistenceStructure;
import com.zalvevio.api.base.workflow.DefaultParameterisedWorkflow;
import com.zalvevio.api.base.workflow.ParameterisedWorkflow;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowConnection;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.base.workflow.WorkflowHandler;
import com.zalvevio.api.base.workflow.WorkflowParametersRetrieval;
import com.zalvevio.api.clc.base.algo.ImportAlgo;
import com.zalvevio.api.clc.base.workflow.execution.WorkflowExecutionEvent;
import com.zalvevio.api.clc.base.workflow.execution.WorkflowExecutionListener;
import com.zalvevio.api.clc.base.workflow.execution.WorkflowJob;
import com.zalvevio.api.clc.base.workflow.metadata.NullWorkflowResultMetadataBuilder;
import com.zalvevio.api.clc.base.workflow.metadata.WorkflowResultMetadataBuilder;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.clc.workflows.InputWorkflowElementInterpreter;
import com.zalvevio.api.clc.workflows.WorkflowElementBeanParameterInternal;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.progene.workflow.WorkbenchWorkflowAlgoProvider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Runs a whole workflow: the elements in connection order, each element's algo on the objects its incoming
 * connections carry; what reaches the workflow outputs is the result. Control elements pass their input on;
 * the part after an Iterate runs once per batch unit and what it makes is collected.
 */
public class GenericWorkflowAlgo extends Algo {
    private final WorkbenchManager manager;
    private final WorkflowParametersRetrieval retrieval;
    private final Workflow workflow;
    private final Source<PersistenceStructure[]> intermediateLocationParentSource;
    private final List<WorkflowExecutionListener> listeners;
    private WorkflowResultMetadataBuilder resultMetadataBuilder = NullWorkflowResultMetadataBuilder.NULL_INSTANCE;
    private CloudDownloads cloudDownloads;

    public GenericWorkflowAlgo(WorkbenchManager manager, WorkflowParametersRetrieval retrieval, Workflow workflow,
                               Source<PersistenceStructure[]> intermediateLocationParentSource,
                               List<? extends WorkflowExecutionListener> listeners) {
        super(manager);
        this.manager = manager;
        this.retrieval = retrieval;
        this.workflow = workflow;
        this.intermediateLocationParentSource = intermediateLocationParentSource;
        this.listeners = new ArrayList<>(listeners);
    }

    @Override
    public String getClassKey() {
        return workflow.getUniqueId();
    }

    @Override
    public String getName() {
        return workflow.getName();
    }

    public ParameterisedWorkflow getParameterisedWorkflow() {
        return retrieval instanceof ParameterisedWorkflow ? (ParameterisedWorkflow) retrieval
            : new DefaultParameterisedWorkflow(workflow, retrieval);
    }

    public Workflow getWorkflow() {
        return workflow;
    }

    public Source<PersistenceStructure[]> getIntermediateLocationParentSource() {
        return intermediateLocationParentSource;
    }

    public void setCloudDownloads(CloudDownloads cloudDownloads) {
        this.cloudDownloads = cloudDownloads;
    }

    public CloudDownloads getCloudDownloads() {
        return cloudDownloads;
    }

    public void overrideWorkflowResultMetadataBuilder(WorkflowResultMetadataBuilder builder) {
        this.resultMetadataBuilder = builder;
    }

    /** The parameters of the element for this run. */
    private AlgoParameters parametersOf(WorkflowElement element) {
        Object p = retrieval == null ? null : retrieval.getParameters(element);
        if (p instanceof AlgoParameters) {
            return ((AlgoParameters) p).copy();
        }
        if (p instanceof WorkflowElementBeanParameterInternal) {
            return WorkflowBaseTool.toAlgoParameters((WorkflowElementBeanParameterInternal) p);
        }
        return WorkflowBaseTool.toAlgoParameters(element);
    }

    /** Elements in an order where every connection's source comes before its target. */
    private List<WorkflowElement> executionOrder() throws AlgoException {
        List<WorkflowElement> all = new ArrayList<>();
        all.addAll(workflow.getWorkflowInputs());
        all.addAll(workflow.getWorkflowElements());
        all.addAll(workflow.getWorkflowOutputs());
        List<WorkflowElement> ordered = new ArrayList<>();
        while (ordered.size() < all.size()) {
            boolean progress = false;
            for (WorkflowElement each : all) {
                if (ordered.contains(each)) {
                    continue;
                }
                boolean ready = true;
                for (WorkflowConnection c : workflow.getWorkflowConnections()) {
                    if (c.getTarget() == each && !ordered.contains(c.getSource()) && all.contains(c.getSource())) {
                        ready = false;
                        break;
                    }
                }
                if (ready) {
                    ordered.add(each);
                    progress = true;
                }
            }
            if (!progress) {
                throw new AlgoException("The workflow " + workflow.getName() + " has a cycle");
            }
        }
        return ordered;
    }

    @Override
    public void calculate(OutputHandler handler, CallableExecutor executor) throws AlgoException, InterruptedException {
        Map<WorkflowElement, List<ClcObject>> produced = new LinkedHashMap<>();
        List<ClcObject> results = new ArrayList<>();
        try {
            List<WorkflowElement> order = executionOrder();
            Set<WorkflowElement> done = new HashSet<>();
            for (WorkflowElement element : order) {
                if (done.contains(element)) {
                    continue;
                }
                if (WorkflowBaseTool.isIterateAction(element)) {
                    done.addAll(iterate(element, order, produced, results, handler, executor));
                } else {
                    step(element, produced, results, handler, executor);
                }
                done.add(element);
            }
        } catch (AlgoException e) {
            throw e;
        } catch (RuntimeException e) {
            throw new AlgoException("Workflow " + workflow.getName() + " failed: " + e.getMessage(), e);
        }
        handler.postOutputObjects(results, this);
        resultMetadataBuilder.finish();
    }

    /**
     * Runs the part of the workflow after an Iterate (up to its Collect and Distribute elements) once
     * per batch unit: one unit per element that feeds the Iterate, or, with a single one, one per
     * object. What the part produces in the units is collected. Returns the elements run.
     */
    private Set<WorkflowElement> iterate(WorkflowElement iterate, List<WorkflowElement> order,
                                         Map<WorkflowElement, List<ClcObject>> produced, List<ClcObject> results,
                                         OutputHandler handler, CallableExecutor executor)
        throws AlgoException, InterruptedException {
        Map<WorkflowElement, List<ClcObject>> bySource = new LinkedHashMap<>();
        for (WorkflowConnection c : workflow.getWorkflowConnections()) {
            if (c.getTarget() == iterate && produced.containsKey(c.getSource())) {
                bySource.computeIfAbsent(c.getSource(), k -> new ArrayList<>()).addAll(produced.get(c.getSource()));
            }
        }
        List<List<ClcObject>> units = new ArrayList<>();
        List<ClcObject> all = new ArrayList<>();
        for (List<ClcObject> each : bySource.values()) {
            all.addAll(each);
            if (bySource.size() > 1) {
                units.add(each);
            }
        }
        if (bySource.size() <= 1) {
            for (ClcObject each : all) {
                units.add(List.of(each));
            }
        }
        Set<WorkflowElement> region = new HashSet<>();
        List<WorkflowElement> toVisit = new ArrayList<>(List.of(iterate));
        while (!toVisit.isEmpty()) {
            WorkflowElement current = toVisit.remove(0);
            for (WorkflowConnection c : workflow.getWorkflowConnections()) {
                WorkflowElement target = c.getTarget();
                if (c.getSource() == current && target != null && !region.contains(target)
                        && !WorkflowBaseTool.isCollectAction(target.getClassKey())) {
                    region.add(target);
                    toVisit.add(target);
                }
            }
        }
        Map<WorkflowElement, List<ClcObject>> collected = new LinkedHashMap<>();
        for (List<ClcObject> unit : units) {
            Map<WorkflowElement, List<ClcObject>> local = new LinkedHashMap<>(produced);
            local.put(iterate, unit);
            for (WorkflowElement element : order) {
                if (region.contains(element)) {
                    step(element, local, results, handler, executor);
                    collected.computeIfAbsent(element, k -> new ArrayList<>()).addAll(local.get(element));
                }
            }
        }
        produced.put(iterate, all);
        for (WorkflowElement element : region) {
            produced.put(element, collected.getOrDefault(element, new ArrayList<>()));
        }
        return region;
    }

    /** Runs one element on what its incoming connections carry and keeps what it produces. */
    private void step(WorkflowElement element, Map<WorkflowElement, List<ClcObject>> produced, List<ClcObject> results,
                      OutputHandler handler, CallableExecutor executor) throws AlgoException, InterruptedException {
        WorkflowJob job = new WorkflowJob(element.getUniqueId());
        fire(job, true);
        try {
            List<ClcObject> inputs = new ArrayList<>();
            AlgoParameters parameters = parametersOf(element);
            for (WorkflowConnection c : workflow.getWorkflowConnections()) {
                if (c.getTarget() != element || !produced.containsKey(c.getSource())) {
                    continue;
                }
                List<ClcObject> carried = produced.get(c.getSource());
                WorkflowHandler in = c.getInputReference();
                if (in != null && in.getConnectedType() == WorkflowHandler.ConnectedType.PARAMETER) {
                    Key<ClcUrlBean> key = new Key<>(in.getClassKey(), ClcUrlBean.class);
                    key.bindTo(parameters);
                    List<ClcUrlBean> urls = new ArrayList<>();
                    for (ClcObject o : carried) {
                        urls.add(ParameterFactoryManager.getParameterFactory().createClcUrl(o));
                    }
                    key.putAll(urls);
                } else {
                    inputs.addAll(carried);
                }
            }
            List<ClcObject> out;
            if (element.isInput() || WorkflowBaseTool.isInputAction(element)) {
                out = readInput(element, parameters, handler, executor);
            } else if (element.isOutput() || WorkflowBaseTool.isOutputAction(element)) {
                results.addAll(inputs);
                out = inputs;
            } else if (WorkflowBaseTool.isControlAction(element)) {
                // a control element with an algo of its own (e.g. Copy) runs it; the others hand on their input
                Algo control = new WorkbenchWorkflowAlgoProvider(manager).getAlgo(element);
                out = control == null ? inputs : run(control, parameters, inputs, handler, executor);
            } else {
                out = runElement(element, parameters, inputs, handler, executor);
            }
            produced.put(element, out);
            job.setSuccessful(true);
        } catch (AlgoException | RuntimeException e) {
            job.addFailure(e);
            throw e;
        } finally {
            fire(job, false);
        }
    }

    /** The input's data objects, or what its importer makes of its files. */
    private List<ClcObject> readInput(WorkflowElement element, AlgoParameters parameters, OutputHandler handler,
                                      CallableExecutor executor) throws AlgoException, InterruptedException {
        InputWorkflowElementInterpreter input = new InputWorkflowElementInterpreter(parameters);
        String importCommand = input.importCommandKey.get();
        if (importCommand == null) {
            return new ArrayList<>(input.inputKey.getClcObjects(manager));
        }
        Algo importer = new WorkbenchWorkflowAlgoProvider(manager)
            .getAlgoFromAlgoClassKey(importCommand);
        if (!(importer instanceof ImportAlgo)) {
            throw new AlgoException("The importer " + importCommand + " of " + element.getName() + " is not installed");
        }
        AlgoParameters importParameters = parameters.copy();
        Key<ClcUrlBean> files = new Key<>(((ImportAlgo) importer).getFilesKey(), ClcUrlBean.class);
        files.bindTo(importParameters);
        if (files.getAll().isEmpty()) {
            // files chosen in the input step sit under the importer's files key; otherwise the input's own
            files.putAll(input.inputKey.getAll());
        }
        return run(importer, importParameters, new ArrayList<>(), handler, executor);
    }

    private List<ClcObject> runElement(WorkflowElement element, AlgoParameters parameters, List<ClcObject> inputs,
                                       OutputHandler handler, CallableExecutor executor)
        throws AlgoException, InterruptedException {
        Algo algo = new WorkbenchWorkflowAlgoProvider(manager).getAlgo(element);
        if (algo == null) {
            throw new AlgoException("The tool of " + element.getName() + " (" + element.getCommandId() + ") is not installed");
        }
        return run(algo, parameters, inputs, handler, executor);
    }

    private List<ClcObject> run(Algo algo, AlgoParameters parameters, List<ClcObject> inputs, OutputHandler handler,
                                CallableExecutor executor) throws AlgoException, InterruptedException {
        algo.setParameters(parameters);
        algo.setInputObjects(inputs);
        List<ClcObject> out = new ArrayList<>();
        algo.calculate(new OutputHandler() {
            @Override
            public void postOutputObjects(List<? extends ClcObject> objects, Algo from) {
                out.addAll(objects);
            }

            @Override
            public void postMessage(String message, Algo from) {
                handler.postMessage(message, GenericWorkflowAlgo.this);
            }
        }, executor);
        return out;
    }

    private void fire(WorkflowJob job, boolean start) {
        WorkflowExecutionEvent event = new WorkflowExecutionEvent(job);
        for (WorkflowExecutionListener each : listeners) {
            if (start) {
                each.startExecute(event);
            } else {
                each.finishExecute(event);
            }
        }
    }
}
