/*
 * Builds a BatchUnitGraph from a batch configuration in three ordered steps. It adds external
 * batch nodes for input selections in batch mode, then iterate nodes for iterate definitions and
 * their nested definitions, then edges from external batch nodes to iterate nodes that read the
 * same input element. The steps share a private builder that collects nodes, edges and clusters.
 * The last step needs the nested-iterate edges from the second step in place, because it searches
 * them to skip iterate nodes whose upstream iterate node already reads the element.
 */
package com.zalvevio.progene.workflow.execution.batch;

import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.progene.base.workflow.control.iterateunit.IterateUnitsDefinition;
import com.zalvevio.progene.base.workflow.control.util.ExecutionOrderComparator;
import com.zalvevio.progene.workflow.execution.WorkflowInputSelectStep;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

class BatchUnitGraphCreator {

    public static BatchUnitGraph create(BatchConfigurationHandle handle) {

        BatchUnitGraphBuilder builder = new BatchUnitGraphBuilder();
        addExternalBatchNodes(handle, builder);
        addIterateNodes(handle, builder);
        connectExternalBatchAndIterateNodes(builder);

        return builder.finish();

    }

    /**
     * All batch-mode inputs go into one cluster, ordered by the execution order of their input
     * elements; when no input is in batch mode, no cluster is made.
     */
    private static void addExternalBatchNodes(BatchConfigurationHandle handle, BatchUnitGraphBuilder builder) {
        Collection<? extends WorkflowInputSelectStep> inputSelectSteps = handle.getWorkflowInputSelectSteps();
        Collection<BatchUnitGraph.ExternalBatchNode> forExternalBatches = new ArrayList<>();
        for (WorkflowInputSelectStep each : inputSelectSteps) {
            if (each.isInBatchMode()) {
                WorkflowElement inputElement = each.getInputElement();
                BatchUnitGraph.ExternalBatchNode node = builder.addExternalBatchNode(inputElement);
                forExternalBatches.add(node);
            }
        }
        if (forExternalBatches.size() > 0) {
            List<BatchUnitGraph.ExternalBatchNode> ordered = new ArrayList<>(forExternalBatches);
            Collections.sort(ordered, new Comparator<BatchUnitGraph.ExternalBatchNode>() {
                @Override
                public int compare(BatchUnitGraph.ExternalBatchNode o1, BatchUnitGraph.ExternalBatchNode o2) {
                    return ExecutionOrderComparator.INSTANCE.compare(o1.getInputElement(), o2.getInputElement()); 
                }
            });
            builder.addToSameCluster(ordered);
        }
    }

    /**
     * Top-level definitions get nodes holding only their own input elements, with nested nodes
     * added recursively below them. Clustering by control element runs only after every node
     * exists.
     */
    private static void addIterateNodes(BatchConfigurationHandle handle, BatchUnitGraphBuilder builder) {
        Collection<IterateUnitsDefinition> iterateUnitDefinitions = handle.getIterateUnitDefinitions();
        for (IterateUnitsDefinition def : iterateUnitDefinitions) {
            Collection<WorkflowElement> inputElements = def.getOriginalWorkflowInputElements();
            BatchUnitGraph.IterateNode forDefinition = builder.addIterateNode(def, inputElements);
            Collection<IterateUnitsDefinition> nested = def.getNested();
            if (nested.size() > 0) {
                addNestedIterateNodes(nested, inputElements, forDefinition, builder);
            }
        }
        groupIterateNodes(builder);
    }

    /**
     * Each nested node's inputs are the union of its ancestors' inputs and its own, deduplicated
     * in first-seen order, and an edge runs from the parent node to it. For parent inputs {X} and
     * child inputs {Y}, the child node gets {X, Y}, which the builder then sorts by execution
     * order.
     */
    private static void addNestedIterateNodes(Collection<IterateUnitsDefinition> nested, Collection<WorkflowElement> ancestorInputElements, BatchUnitGraph.IterateNode forParent, BatchUnitGraphBuilder builder) {
        for (IterateUnitsDefinition def : nested) {
            Collection<WorkflowElement> thisInputElements = def.getOriginalWorkflowInputElements();
            Set<WorkflowElement> inputElements = new LinkedHashSet<>();
            inputElements.addAll(ancestorInputElements);
            inputElements.addAll(thisInputElements);
            BatchUnitGraph.IterateNode forDefinition = builder.addIterateNode(def, inputElements);
            builder.connect(forParent, forDefinition);
            Collection<IterateUnitsDefinition> nestedOfNested = def.getNested();
            if (nestedOfNested.size() > 0) {
                addNestedIterateNodes(nestedOfNested, inputElements, forDefinition, builder);
            }
        }
    }

    /**
     * Makes one cluster per distinct control element, covering top-level and nested nodes alike;
     * clusters are added in HashMap iteration order.
     */
    private static void groupIterateNodes(BatchUnitGraphBuilder builder) {
        Collection<BatchUnitGraph.IterateNode> iterateNodes = builder.getIterateNodes();
        Map<WorkflowElement, Collection<BatchUnitGraph.IterateNode>> controlElementToIterateNodes = new HashMap<>();
        for (BatchUnitGraph.IterateNode iterateNode : iterateNodes) {
            WorkflowElement controlElement = iterateNode.getControlElement();
            Collection<BatchUnitGraph.IterateNode> forControl = controlElementToIterateNodes.get(controlElement);
            if (forControl == null) {
                forControl = new ArrayList<>();
                controlElementToIterateNodes.put(controlElement, forControl);
            }
            forControl.add(iterateNode);
        }
        for (Collection<BatchUnitGraph.IterateNode> forControl : controlElementToIterateNodes.values()) {
            List<BatchUnitGraph.IterateNode> ordered = new ArrayList<>(forControl);
            // Sorts by ascending tandem index, with nodes that have no tandem index first.
            Collections.sort(ordered, new Comparator<BatchUnitGraph.IterateNode>() {
                @Override
                public int compare(BatchUnitGraph.IterateNode o1, BatchUnitGraph.IterateNode o2) {
                    Integer ti1 = o1.getTandemIndex();
                    Integer ti2 = o2.getTandemIndex();
                    if (ti1 != null && ti2 != null) {
                        return Integer.compare(ti1, ti2);
                    } else if (ti1 == null && ti2 == null) {
                        return 0;
                    } else if (ti1 == null) {
                        return -1;
                    } else {
                        return 1;
                    }
                }
            });
            builder.addToSameCluster(ordered);
        }
    }

    /**
     * Each external node links to every iterate node that reads its input element, unless an
     * upstream iterate node already reads it. Nested nodes inherit ancestor inputs, so only the
     * topmost reader is linked. For element X read by top node A and inherited by nested B, the
     * only edge is E -> A, and B is reached through A.
     */
    private static void connectExternalBatchAndIterateNodes(BatchUnitGraphBuilder builder) {

        Collection<BatchUnitGraph.ExternalBatchNode> externalBatchNodes = builder.getExternalBatchNodes();
        Collection<BatchUnitGraph.IterateNode> iterateNodes = builder.getIterateNodes();

        for (BatchUnitGraph.ExternalBatchNode externalBatchNode : externalBatchNodes) {
            WorkflowElement externalBatchInputElement = externalBatchNode.getInputElement();
            for (BatchUnitGraph.IterateNode iterateNode : iterateNodes) {
                Collection<WorkflowElement> inputElements = iterateNode.getInputElements();
                if (inputElements.contains(externalBatchInputElement)) {
                    boolean connect = true;
                    if (isAnyUpstreamIterateNodeWithInputElement(iterateNode, externalBatchInputElement, builder)) {
                        connect = false;
                    }
                    if (connect) {
                        builder.connect(externalBatchNode, iterateNode);
                    }
                }
            }
        }

    }

    /**
     * Checks every transitive iterate ancestor reachable through the builder's edges, not just the
     * direct parent.
     */
    private static boolean isAnyUpstreamIterateNodeWithInputElement(BatchUnitGraph.IterateNode iterateNode, WorkflowElement inputElement, BatchUnitGraphBuilder builder) {
        Collection<BatchUnitGraph.IterateNode> upstreamIterateNodes = builder.getUpstreamIterateNodes(iterateNode);
        for (BatchUnitGraph.IterateNode upstream : upstreamIterateNodes) {
            Collection<WorkflowElement> inputElements = upstream.getInputElements();
            if (inputElements.contains(inputElement)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects nodes, edges and clusters in insertion order; the upstream search is its only graph
     * logic.
     */
    private static class BatchUnitGraphBuilder {

        private final Collection<BatchUnitGraph.ExternalBatchNode> externalBatchNodes = new ArrayList<>();
        private final Collection<BatchUnitGraph.IterateNode> iterateNodes = new ArrayList<>();
        private final Collection<BatchUnitGraph.Edge> edges = new ArrayList<>();
        private final Collection<BatchUnitGraph.NodeCluster> clusters = new ArrayList<>();

        public BatchUnitGraph.ExternalBatchNode addExternalBatchNode(WorkflowElement inputElement) {
            BatchUnitGraph.ExternalBatchNode node = new BatchUnitGraph.ExternalBatchNode(inputElement);
            this.externalBatchNodes.add(node);
            return node;
        }

        public BatchUnitGraph.IterateNode addIterateNode(IterateUnitsDefinition iterateUnitsDefinition, Collection<WorkflowElement> inputElements) {
            // Sorting by execution order makes a node's input list independent of the caller's
            // collection order, which matters because NodeCluster.isEquivalentTo and EqualityKey
            // compare these lists position by position.
            List<WorkflowElement> ordered = new ArrayList<>(inputElements);
            Collections.sort(ordered, ExecutionOrderComparator.INSTANCE);
            BatchUnitGraph.IterateNode node = new BatchUnitGraph.IterateNode(iterateUnitsDefinition, ordered);
            this.iterateNodes.add(node);
            return node;
        }

        public void addToSameCluster(List<? extends BatchUnitGraph.Node> nodes) {
            BatchUnitGraph.NodeCluster cluster = new BatchUnitGraph.NodeCluster(nodes);
            this.clusters.add(cluster);
        }

        public void connect(BatchUnitGraph.Node from, BatchUnitGraph.Node to) {
            this.edges.add(new BatchUnitGraph.Edge(from, to));
        }

        public Collection<BatchUnitGraph.ExternalBatchNode> getExternalBatchNodes() { return this.externalBatchNodes; }
        public Collection<BatchUnitGraph.IterateNode> getIterateNodes() { return this.iterateNodes; }

        /**
         * Walks breadth-first against edge direction and follows only iterate-node sources, so an
         * external node ends a path. The contains check skips nodes already found, so none is
         * queued twice. The starting node itself is not part of the result.
         */
        public Collection<BatchUnitGraph.IterateNode> getUpstreamIterateNodes(BatchUnitGraph.IterateNode node) {
            Collection<BatchUnitGraph.IterateNode> result = new ArrayList<>();
            Queue<BatchUnitGraph.IterateNode> toVisit = new LinkedList<>();
            toVisit.add(node);
            while (!toVisit.isEmpty()) {
                BatchUnitGraph.IterateNode cur = toVisit.poll();
                for (BatchUnitGraph.Edge edge : this.edges) {
                    if (cur == edge.getTo()) {
                        BatchUnitGraph.Node from = edge.getFrom();
                        if (from instanceof BatchUnitGraph.IterateNode) {
                            BatchUnitGraph.IterateNode upstreamIterateNode = (BatchUnitGraph.IterateNode) from;
                            if (!result.contains(upstreamIterateNode)) {
                                result.add(upstreamIterateNode);
                                toVisit.add(upstreamIterateNode);
                            }
                        }
                    }
                }
            }
            return result;
        }

        /**
         * Lists external nodes before iterate nodes. The edge and cluster lists are passed on as
         * they are, not copied, so the graph shares them with this builder.
         */
        public BatchUnitGraph finish() {
            Collection<BatchUnitGraph.Node> nodes = new ArrayList<>();
            nodes.addAll(this.externalBatchNodes);
            nodes.addAll(this.iterateNodes);
            return new BatchUnitGraph(nodes, this.edges, this.clusters);
        }

    }

}
