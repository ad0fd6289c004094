// Stand-in for the absent workbench host.
package com.zalvevio.api.progene.base.workflow;

import com.zalvevio.api.base.algo.cloud.CloudDownloads;
import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.AlgoException;
import com.zalvevio.api.base.algorithm.CallableExecutor;
import com.zalvevio.api.base.algorithm.OutputChannel;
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
import com.zalvevio.api.clc.base.workflow.control.parameter.IterateParameters;
import com.zalvevio.api.clc.base.workflow.control.parameter.IterateUnitsMode;
import com.zalvevio.api.clc.base.workflow.execution.WorkflowExecutionEvent;
import com.zalvevio.api.clc.base.workflow.execution.WorkflowExecutionListener;
import com.zalvevio.api.clc.base.workflow.execution.WorkflowJob;
import com.zalvevio.api.clc.base.workflow.metadata.ExternallySetMetadataParameters;
import com.zalvevio.api.clc.base.workflow.metadata.NullWorkflowResultMetadataBuilder;
import com.zalvevio.api.clc.base.workflow.metadata.WorkflowResultMetadataBuilder;
import com.zalvevio.api.clc.base.workflow.rewrite.WorkflowRewrite;
import com.zalvevio.api.clc.base.workflow.rewrite.WorkflowRewriteContributor;
import com.zalvevio.api.clc.base.workflow.rewrite.WorkflowRewriteContributorRegistry;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataAssociation;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataBridge;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.clc.workflows.InputWorkflowElementInterpreter;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.progene.workflow.WorkbenchWorkflowAlgoProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Runs a whole workflow: the registered rewrite contributors change it, then the elements run in
 * connection order, each element's algo on the objects its incoming connections carry (an algo's output
 * for one channel goes along that channel's connections); what reaches the workflow outputs is the
 * result. The part after an Iterate runs once per batch unit and what it makes is collected.
 */
public class GenericWorkflowAlgo extends Algo {
    /** Class key of the Collect and Distribute as it runs at the end of an iteration. */
    private static final String COLLECT_RUNTIME_CLASS_KEY = WorkflowBaseTool.COLLECT_CLASS_KEY + "_runtime";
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

    /** Elements in an order where every connection's source comes before its target. */
    private static List<WorkflowElement> executionOrder(Workflow workflow) throws AlgoException {
        List<WorkflowElement> all = new ArrayList<>(WorkflowBaseTool.getInputsAndElements(workflow));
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

    /**
     * The registered rewrite contributors change the workflow first; then each element runs its algo on
     * what its incoming connections carry. The holder of a batch's metadata runs last, on the results.
     */
    @Override
    public void calculate(OutputHandler handler, CallableExecutor executor) throws AlgoException, InterruptedException {
        WorkflowRewrite rewrite = new WorkflowRewrite(getParameterisedWorkflow());
        for (WorkflowRewriteContributor each : WorkflowRewriteContributorRegistry.getContributors()) {
            each.contribute(rewrite);
        }
        Run run = new Run(rewrite, handler, executor);
        List<ClcObject> results = run.results;
        try {
            List<WorkflowElement> order = executionOrder(rewrite.getWorkflow());
            Set<WorkflowElement> done = new HashSet<>();
            WorkflowElement holder = null;
            for (WorkflowElement element : order) {
                if (ExternallySetMetadataParameters.HOLDER_ID.equals(element.getUniqueId())) {
                    holder = element;
                } else if (WorkflowBaseTool.isIterateAction(element) && !done.contains(element)) {
                    done.addAll(run.iterate(element, order));
                } else if (!done.contains(element)) {
                    run.step(element, run.inputsOf(element, run.produced), run.produced);
                }
            }
            if (holder != null) {
                results = run.flatten(run.run(holder, new ArrayList<>(results)));
            }
        } catch (RuntimeException e) {
            throw new AlgoException("Workflow " + workflow.getName() + " failed: " + e.getMessage(), e);
        }
        handler.postOutputObjects(results, this);
        resultMetadataBuilder.finish();
    }

    /** What an algo posted at once, for one output channel or (null) for all. */
    private static final class Post {
        private final String channel;
        private final List<ClcObject> objects;

        Post(String channel, List<? extends ClcObject> objects) {
            this.channel = channel;
            this.objects = new ArrayList<>(objects);
        }
    }

    /** One run of the rewritten workflow. */
    private final class Run {
        private final WorkflowRewrite rewrite;
        private final Workflow workflow;
        private final OutputHandler handler;
        private final CallableExecutor executor;
        private final Map<WorkflowElement, List<Post>> produced = new HashMap<>();
        private final List<ClcObject> results = new ArrayList<>();
        private final Set<WorkflowElement> closingCollects = new HashSet<>();

        Run(WorkflowRewrite rewrite, OutputHandler handler, CallableExecutor executor) {
            this.rewrite = rewrite;
            this.workflow = rewrite.getWorkflow();
            this.handler = handler;
            this.executor = executor;
        }

        /** The batches that reach the element: each post its sources made for the connected channel. */
        private List<List<ClcObject>> batchesReaching(WorkflowElement element, Map<WorkflowElement, List<Post>> outputs) {
            List<WorkflowConnection> incoming = new ArrayList<>();
            for (WorkflowConnection c : workflow.getWorkflowConnections()) {
                WorkflowHandler in = c.getInputReference();
                if (c.getTarget() == element && outputs.containsKey(c.getSource())
                        && (in == null || in.getConnectedType() != WorkflowHandler.ConnectedType.PARAMETER)) {
                    incoming.add(c);
                }
            }
            incoming.sort(WorkflowBaseTool.COMPARE_PRIORITY);
            List<List<ClcObject>> batches = new ArrayList<>();
            for (WorkflowConnection c : incoming) {
                batches.addAll(carried(c, outputs));
            }
            return batches;
        }

        private List<List<ClcObject>> carried(WorkflowConnection c, Map<WorkflowElement, List<Post>> outputs) {
            WorkflowHandler out = c.getOutputReference();
            List<List<ClcObject>> batches = new ArrayList<>();
            for (Post p : outputs.getOrDefault(c.getSource(), List.of())) {
                if (p.channel == null || out == null || p.channel.equals(out.getClassKey())) {
                    batches.add(p.objects);
                }
            }
            return batches;
        }

        private List<ClcObject> flatten(List<? extends Post> posts) {
            List<ClcObject> all = new ArrayList<>();
            for (Post p : posts) {
                all.addAll(p.objects);
            }
            return all;
        }

        /** The objects the element's connections bring; objects brought to a parameter are set as it. */
        private List<ClcObject> inputsOf(WorkflowElement element, Map<WorkflowElement, List<Post>> outputs) {
            List<ClcObject> inputs = new ArrayList<>();
            for (List<ClcObject> each : batchesReaching(element, outputs)) {
                inputs.addAll(each);
            }
            AlgoParameters parameters = rewrite.getParameters(element);
            boolean set = false;
            for (WorkflowConnection c : workflow.getWorkflowConnections()) {
                WorkflowHandler in = c.getInputReference();
                if (c.getTarget() != element || in == null || in.getConnectedType() != WorkflowHandler.ConnectedType.PARAMETER) {
                    continue;
                }
                Key<ClcUrlBean> key = new Key<>(in.getClassKey(), ClcUrlBean.class);
                key.bindTo(parameters);
                List<ClcUrlBean> urls = new ArrayList<>();
                for (List<ClcObject> batch : carried(c, outputs)) {
                    for (ClcObject o : batch) {
                        urls.add(ParameterFactoryManager.getParameterFactory().createClcUrl(o));
                    }
                }
                key.putAll(urls);
                set = true;
            }
            if (set) {
                rewrite.setParameters(element, parameters);
            }
            return inputs;
        }

        /**
         * Runs the Iterate and the part of the workflow after it (up to its Collect and Distribute
         * elements) once per batch unit. The units are what reaches the Iterate: each object, or, per
         * input element, each batch a source handed on. What the part makes is gathered. Returns the
         * elements run.
         */
        private Set<WorkflowElement> iterate(WorkflowElement iterate, List<WorkflowElement> order)
            throws AlgoException, InterruptedException {
            IterateUnitsMode mode = new IterateParameters(rewrite.getParameters(iterate)).iterateUnitsMode.get();
            List<List<ClcObject>> units = new ArrayList<>();
            for (List<ClcObject> batch : batchesReaching(iterate, produced)) {
                if (mode == IterateUnitsMode.PER_INPUT_ELEMENT) {
                    if (!batch.isEmpty()) {
                        units.add(batch);
                    }
                } else {
                    for (ClcObject each : batch) {
                        units.add(List.of(each));
                    }
                }
            }
            Set<WorkflowElement> region = new HashSet<>();
            List<WorkflowElement> toVisit = new ArrayList<>(List.of(iterate));
            while (!toVisit.isEmpty()) {
                WorkflowElement current = toVisit.remove(0);
                for (WorkflowConnection c : workflow.getWorkflowConnections()) {
                    WorkflowElement target = c.getTarget();
                    if (c.getSource() != current || target == null || region.contains(target)) {
                        continue;
                    }
                    if (WorkflowBaseTool.isCollectAction(target.getClassKey())) {
                        closingCollects.add(target);
                    } else {
                        region.add(target);
                        toVisit.add(target);
                    }
                }
            }
            Map<WorkflowElement, List<Post>> gathered = new HashMap<>();
            for (List<ClcObject> unit : units) {
                Map<WorkflowElement, List<Post>> local = new HashMap<>(produced);
                gathered.computeIfAbsent(iterate, k -> new ArrayList<>()).addAll(step(iterate, unit, local));
                for (WorkflowElement element : order) {
                    if (region.contains(element)) {
                        gathered.computeIfAbsent(element, k -> new ArrayList<>()).addAll(step(element, inputsOf(element, local), local));
                    }
                }
            }
            produced.put(iterate, gathered.getOrDefault(iterate, new ArrayList<>()));
            for (WorkflowElement element : region) {
                produced.put(element, gathered.getOrDefault(element, new ArrayList<>()));
            }
            region.add(iterate);
            return region;
        }

        /** Runs one element on the inputs and keeps what it produces. */
        private List<Post> step(WorkflowElement element, List<ClcObject> inputs, Map<WorkflowElement, List<Post>> outputs)
            throws AlgoException, InterruptedException {
            WorkflowJob job = new WorkflowJob(element.getUniqueId());
            fire(job, true);
            try {
                List<Post> out;
                if (element.isInput() || WorkflowBaseTool.isInputAction(element)) {
                    InputWorkflowElementInterpreter input = new InputWorkflowElementInterpreter(rewrite.getParameters(element));
                    out = List.of(new Post(null, input.inputKey.getClcObjects(manager)));
                } else if (element.isOutput() || WorkflowBaseTool.isOutputAction(element)) {
                    results.addAll(inputs);
                    out = List.of(new Post(null, inputs));
                } else {
                    out = run(element, inputs);
                }
                outputs.put(element, out);
                job.setSuccessful(true);
                return out;
            } catch (AlgoException | RuntimeException e) {
                job.addFailure(e);
                throw e;
            } finally {
                fire(job, false);
            }
        }

        /**
         * Runs the element's algo (a Collect and Distribute that ends an iteration as it runs then). What
         * it makes without metadata of its own takes the metadata associations of its first input that
         * has some.
         */
        private List<Post> run(WorkflowElement element, List<ClcObject> inputs) throws AlgoException, InterruptedException {
            WorkbenchWorkflowAlgoProvider provider = new WorkbenchWorkflowAlgoProvider(manager);
            Algo algo = closingCollects.contains(element) ? provider.getAlgoFromAlgoClassKey(COLLECT_RUNTIME_CLASS_KEY)
                : provider.getAlgo(element);
            if (algo == null) {
                throw new AlgoException("The tool of " + element.getName() + " (" + element.getCommandId() + ") is not installed");
            }
            algo.setParameters(rewrite.getParameters(element));
            algo.setInputObjects(inputs);
            List<Post> out = new ArrayList<>();
            algo.calculate(new OutputHandler() {
                @Override
                public void postOutputObjects(List<? extends ClcObject> objects, Algo from) {
                    out.add(new Post(null, objects));
                }

                @Override
                public void postOutputObjects(OutputChannel<?> channel, List<? extends ClcObject> objects, Algo from) {
                    out.add(new Post(channel.getName(), objects));
                }

                @Override
                public void postMessage(String message, Algo from) {
                    handler.postMessage(message, GenericWorkflowAlgo.this);
                }
            }, executor);
            MetadataBridge bridge = MetadataBridge.instance();
            for (ClcObject input : inputs) {
                List<MetadataAssociation> inherited = new ArrayList<>(bridge.associationsOf(input));
                if (inherited.isEmpty()) {
                    continue;
                }
                for (ClcObject made : flatten(out)) {
                    if (bridge.associationsOf(made).isEmpty()) {
                        for (MetadataAssociation a : inherited) {
                            bridge.associate(made, a);
                        }
                    }
                }
                break;
            }
            return out;
        }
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
