/*
 * Models the batch structure of a workflow as a directed graph. Nodes stand for workflow-level
 * batch inputs and for iterate definitions, edges run from upstream to downstream nodes, and the
 * caller supplies the clusters that partition the nodes. Depth queries walk edges upstream and
 * store results per node and per cluster in maps that are never cleared, so the edge collection
 * must not change after the first query. getClusterGroups sorts clusters top-down with
 * NodeClusterComparator, chains each cluster under a group that holds a directly upstream cluster,
 * and caches the resulting list. NodeCluster.EqualityKey gives clusters value-based hashing and
 * equality.
 */
package com.zalvevio.progene.workflow.execution.batch;

import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.workflow.util.WorkflowElementUniqueIdUtils;
import com.zalvevio.progene.base.workflow.control.iterateunit.IterateUnitsDefinition;
import com.zalvevio.progene.base.workflow.control.util.ExecutionOrderComparator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class BatchUnitGraph {

    private final Collection<Node> nodes;
    private final Collection<Edge> edges;
    private final Collection<NodeCluster> clusters;

    
    /**
     * Node subclasses here do not override equals, so keys match by identity, like the == test on
     * edges in getImmediateUpstream.
     */
    private final Map<Node, Collection<Node>> nodeToImmediateUpstream = new HashMap<>();
    private final Map<Node, Integer> nodeToMaxUpstreamDepth = new HashMap<>();
    private final Map<NodeCluster, Integer> clusterToMaxUpstreamDepth = new HashMap<>();
    /**
     * Built lazily by getClusterGroups; later calls return the same list.
     */
    private List<NodeClusterGroup> clusterGroups;

    public BatchUnitGraph(Collection<Node> nodes, Collection<Edge> edges, Collection<NodeCluster> clusters) {
        this.nodes = nodes;
        this.edges = edges;
        this.clusters = clusters;
    }

    public Collection<Node> getNodes() {
        return nodes;
    }

    public Collection<Edge> getEdges() {
        return edges;
    }

    public Collection<NodeCluster> getClusters() {
        return clusters;
    }

    /**
     * Scans every edge for ones ending at this node (by identity) and collects their sources, so a
     * duplicated edge yields its source twice. A node with no incoming edge gets an empty list,
     * which is cached as well.
     */
    public Collection<Node> getImmediateUpstream(Node node) {
        Collection<Node> cached = nodeToImmediateUpstream.get(node);
        if (cached != null) return cached;
        Collection<Node> newCollection = new ArrayList<>();
        for (Edge edge : edges) {
            if (node == edge.getTo()) {
                newCollection.add(edge.getFrom());
            }
        }
        nodeToImmediateUpstream.put(node, newCollection);
        return newCollection;
    }

    /**
     * Longest upstream chain ending at this node: 0 with no incoming edge, otherwise one more than
     * the deepest immediate upstream node. For external E -> iterate A -> nested B this gives 0, 1
     * and 2. The recursion keeps no visited set, so the edges must form no cycle.
     */
    public int getMaxUpstreamDepth(Node node) {
        Integer cached = nodeToMaxUpstreamDepth.get(node);
        if (cached != null) return cached;
        int result = 0;
        Collection<Node> immediateUpstream = getImmediateUpstream(node);
        for (Node each : immediateUpstream) {
            int forUpstream = getMaxUpstreamDepth(each);
            result = Math.max(result, forUpstream+1);
        }
        nodeToMaxUpstreamDepth.put(node, result);
        return result;
    }

    /**
     * A cluster ranks by its deepest member; an empty cluster gives 0.
     */
    public int getMaxUpstreamDepth(NodeCluster cluster) {
        Integer cached = clusterToMaxUpstreamDepth.get(cluster);
        if (cached != null) return cached;
        int result = 0;
        Collection<? extends Node> members = cluster.getMembers();
        for (Node member : members) {
            int forNode = getMaxUpstreamDepth(member);
            result = Math.max(result, forNode);
        }
        clusterToMaxUpstreamDepth.put(cluster, result);
        return result;
    }

    /**
     * Clusters are visited shallowest first. Each one joins the candidate group that holds a
     * cluster with a direct edge into it, choosing the smallest depth gap, or else starts a new
     * group. Example: C0 is an external cluster at depth 0, C1 an iterate cluster at depth 1 fed
     * by C0, and C2 is nested under C1 at depth 2. C1 joins [C0]; C2 then finds C1 in that group
     * with gap 1 and joins as well, giving [C0, C1, C2].
     */
    public List<NodeClusterGroup> getClusterGroups() {

        if (clusterGroups != null) return clusterGroups;

        List<NodeCluster> topDown = new ArrayList<>(clusters);
        // The first cluster placed in a group stays at index 0, which NodeClusterGroup.getTop
        // returns, so the sort decides each group's top.
        Collections.sort(topDown, new NodeClusterComparator());

        Collection<List<NodeCluster>> candidateGroups = new ArrayList<>();
        for (NodeCluster cluster : topDown) {
            List<NodeCluster> existingToAddTo = null;
            int bestDepthDifference = Integer.MAX_VALUE;
            for (List<NodeCluster> candidateGroup : candidateGroups) {
                if (isAnyUpstream(cluster, candidateGroup)) {
                    for (NodeCluster potentialUpstream : candidateGroup) {
                        if (isAnyUpstream(cluster, potentialUpstream)) {
                            int thisUpstreamDepth = getMaxUpstreamDepth(cluster);
                            int upstreamDepthForMatch = getMaxUpstreamDepth(potentialUpstream);
                            int depthDifference = thisUpstreamDepth-upstreamDepthForMatch;
                            // Strict comparison: when gaps are equal, the group met first in
                            // candidateGroups wins.
                            if (depthDifference < bestDepthDifference) {
                                bestDepthDifference = depthDifference;
                                existingToAddTo = candidateGroup;
                            }
                        }
                    }
                }
            }
            if (existingToAddTo != null) {
                existingToAddTo.add(cluster);
            } else {
                List<NodeCluster> newCandidateGroup = new ArrayList<>();
                newCandidateGroup.add(cluster);
                candidateGroups.add(newCandidateGroup);
            }
        }
        List<NodeClusterGroup> result = new ArrayList<>(candidateGroups.size());
        for (List<NodeCluster> candidateGroup : candidateGroups) {
            result.add(new NodeClusterGroup(candidateGroup));
        }
        
        clusterGroups = result;
        return result;
    }

    /**
     * True when any cluster in the group feeds the given cluster through a direct edge.
     */
    private boolean isAnyUpstream(NodeCluster cluster, Collection<NodeCluster> candidateGroup) {
        for (NodeCluster potentialUpstream : candidateGroup) {
            if (isAnyUpstream(cluster, potentialUpstream)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only immediate edges count; a cluster two edges below potentialUpstream does not match here.
     */
    private boolean isAnyUpstream(NodeCluster cluster, NodeCluster potentialUpstream) {
        Collection<? extends Node> members = cluster.getMembers();
        Collection<? extends Node> thatMembers = potentialUpstream.getMembers();
        for (Node member : members) {
            Collection<Node> immediateUpstream = getImmediateUpstream(member);
            for (Node thatMember : thatMembers) {
                if (immediateUpstream.contains(thatMember)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Orders clusters top-down. Shallower depth comes first. At equal depth, a cluster whose first
     * member is an external batch node precedes one whose first member is not. Remaining ties go
     * by the smallest execution number among each cluster's input elements.
     */
    private class NodeClusterComparator implements Comparator<NodeCluster> {

        @Override
        public int compare(NodeCluster nc1, NodeCluster nc2) {
            int d1 = getMaxUpstreamDepth(nc1);
            int d2 = getMaxUpstreamDepth(nc2);
            int byMaxUpstreamDepth = Integer.compare(d1, d2);
            if (byMaxUpstreamDepth != 0) {
                return byMaxUpstreamDepth;
            }
            
            Node n1 = nc1.getRepresentativeMember();
            Node n2 = nc2.getRepresentativeMember();
            if (n1 instanceof ExternalBatchNode && !(n2 instanceof ExternalBatchNode)) {
                return -1;
            }
            if (n2 instanceof ExternalBatchNode && !(n1 instanceof ExternalBatchNode)) {
                return 1;
            }

            int mio1 = getMinInputElementOrder(nc1);
            int mio2 = getMinInputElementOrder(nc2);
            return Integer.compare(mio1, mio2);
        }

        private int getMinInputElementOrder(NodeCluster nc) {
            // A cluster without input elements keeps Integer.MAX_VALUE and sorts after clusters
            // that have any.
            int minOrder = Integer.MAX_VALUE;
            Collection<WorkflowElement> inputElements = nc.getInputElements();
            for (WorkflowElement inputElement : inputElements) {
                int rank = WorkflowElementUniqueIdUtils.getExecutionNumber(inputElement.getUniqueId());
                minOrder = Math.min(minOrder, rank);
            }
            return minOrder;
        }

    }
    
    /**
     * Each node kind supplies an identity that leaves out input elements;
     * NodeCluster.isEquivalentTo and EqualityKey combine it with the input-element lists.
     */
    public static abstract class Node {

        abstract public String getCaption();
        abstract public List<WorkflowElement> getInputElements();
        abstract public int hashCodeIgnoringInputElements();
        abstract public boolean equalsIgnoringInputElements(Node that);
        
    }

    public static class ExternalBatchNode extends Node {

        private final WorkflowElement inputElement;

        public ExternalBatchNode(WorkflowElement inputElement) {
            this.inputElement = inputElement;
        }

        public WorkflowElement getInputElement() { return inputElement; }
        @Override public List<WorkflowElement> getInputElements() { return Collections.singletonList(inputElement); }
        @Override public String getCaption() { return "Workflow-level batching"; }
        /**
         * Every external batch node has the same hash and matches every other one, so such nodes
         * differ only through their input elements.
         */
        @Override public int hashCodeIgnoringInputElements() { return 0; }

        @Override
        public boolean equalsIgnoringInputElements(Node that) {
            return (that instanceof ExternalBatchNode);
        }

        @Override
        public String toString() {
            return getCaption()+" (" + inputElement.getName()+")";
        }

    }

    public static class IterateNode extends Node {

        private final IterateUnitsDefinition definition;
        private final List<WorkflowElement> inputElements;

        public IterateNode(IterateUnitsDefinition definition, List<WorkflowElement> inputElements) {
            this.definition = definition;
            this.inputElements = inputElements;
        }

        Integer getTandemIndex() {
            return definition.getTandemChannelIndex();
        }
        
        /**
         * A missing tandem index reads as 0.
         */
        int getTandemIndexOrZero() {
            Integer tandemIndex = getTandemIndex();
            if (tandemIndex != null) {
                return tandemIndex;
            }
            return 0;
        }

        public WorkflowElement getControlElement() { return definition.getOriginalControlElement(); }
        @Override public List<WorkflowElement> getInputElements() { return inputElements; }
        @Override public String getCaption() { return definition.getCaption(); }
        /**
         * Hashes the same two values that equalsIgnoringInputElements compares, keeping the pair
         * consistent; the tandem index may be null.
         */
        @Override public int hashCodeIgnoringInputElements() { return Objects.hash(getControlElement(), getTandemIndex()); }

        @Override
        public boolean equalsIgnoringInputElements(Node that) {
            if (that instanceof IterateNode) {
                IterateNode thatNode = (IterateNode) that;
                WorkflowElement thisControlElement = getControlElement();
                WorkflowElement thatControlElement = thatNode.getControlElement();
                Integer thisTandemIndex = getTandemIndex();
                Integer thatTandemIndex = thatNode.getTandemIndex();
                // Objects.equals lets two null tandem indexes match.
                return thisControlElement.equals(thatControlElement) && Objects.equals(thisTandemIndex, thatTandemIndex);
            } else {
                return false;
            }
        }

        @Override
        public String toString() {
            return definition.toString();
        }

    }

    /**
     * Points from the upstream node to the downstream node; getImmediateUpstream matches edges on
     * their to end.
     */
    public static class Edge {

        private final Node from;
        private final Node to;

        public Edge(Node from, Node to) {
            this.from = from;
            this.to = to;
        }

        public Node getFrom() { return from; }
        public Node getTo() { return to; }

        @Override
        public String toString() {
            return from+" -> "+to;
        }

    }

    public static class NodeCluster {

        private final List<? extends Node> members;
        private final List<WorkflowElement> inputElements;
        private final EqualityKey key = new EqualityKey();

        public NodeCluster(List<? extends Node> members) {
            this.members = members;
            // Members must be either all external batch nodes or all iterate nodes sharing one
            // control element. With assertions enabled, a mix of the two kinds fails on the cast.
            assert members.stream().allMatch(ExternalBatchNode.class::isInstance) || members.stream().map(IterateNode.class::cast).map(itNode -> itNode.getControlElement()).distinct().count() == 1;
            // Takes the union of the members' input elements, removes duplicates through the set,
            // then sorts by execution order so the list does not depend on hash iteration order.
            Set<WorkflowElement> distinctInputElements = new HashSet<>();
            for (Node member : members) {
                distinctInputElements.addAll(member.getInputElements());
            }
            inputElements = new ArrayList<>(distinctInputElements);
            Collections.sort(inputElements, ExecutionOrderComparator.INSTANCE);
        }

        public List<? extends Node> getMembers() { return members; }
        public List<WorkflowElement> getInputElements() { return inputElements; }
        /**
         * Returns the first member, so an empty members list throws here, in getCaption and in the
         * comparator.
         */
        Node getRepresentativeMember() { return members.iterator().next(); }
        public String getCaption() {
            Node anyMember = getRepresentativeMember();
            // Iterate members share one control element, so its name captions the whole cluster.
            if (anyMember instanceof IterateNode) {
                WorkflowElement controlElement = ((IterateNode)anyMember).getControlElement();
                return controlElement.getName();
            } else {
                return anyMember.getCaption();
            }
        }
        public EqualityKey getKey() { return key; }

        /**
         * Compares position by position: the same nodes in another order are not equivalent. Each
         * pair of nodes must match both ignoring inputs and in their ordered input-element lists.
         */
        public boolean isEquivalentTo(NodeCluster that) {
            if (members.size() != that.members.size()) return false;
            for (int i = 0; i < members.size(); i++) {
                Node thisNode = members.get(i);
                Node thatNode = that.members.get(i);
                List<WorkflowElement> thisInputElements = thisNode.getInputElements();
                List<WorkflowElement> thatInputElements = thatNode.getInputElements();
                boolean equals = thisNode.equalsIgnoringInputElements(thatNode) && thisInputElements.equals(thatInputElements);
                if (!equals) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public String toString() {
            return members.toString();
        }

        /**
         * Gives its NodeCluster value-based hashing and equality through isEquivalentTo, so it can
         * serve as a hash key while NodeCluster keeps identity equality.
         */
        public class EqualityKey {

            private List<? extends Node> getNodes() { return members; }
            public NodeCluster getOwner() { return NodeCluster.this; }
            
            @Override
            public int hashCode() {
                List<? extends Node> nodes = getNodes();
                int result = 1;
                for (Node node : nodes) {
                    // Each step computes 32 times the previous result plus the node's hashes, so
                    // order counts. Equivalent clusters hash alike because both parts follow the
                    // same rules as isEquivalentTo. One node with hash sum 5 gives 1 + 31 + 5 =
                    // 37.
                    result += 31 * result + node.hashCodeIgnoringInputElements() + node.getInputElements().hashCode();
                }
                return result;
            }

            @Override
            public boolean equals(Object obj) {
                if (obj == null) return false;
                // Any EqualityKey passes this class check, whatever cluster owns it; the owning
                // clusters decide equality.
                if (obj.getClass() != getClass()) return false;
                EqualityKey that = (EqualityKey) obj;
                return NodeCluster.this.isEquivalentTo(that.getOwner());
            }

            @Override
            public String toString() {
                return getOwner().toString();
            }

        }

    }

    /**
     * Holds a chain of clusters in the order getClusterGroups added them, so index 0 is the top
     * and getLevels counts the clusters.
     */
    public static class NodeClusterGroup {

        private final List<NodeCluster> clusters;

        public NodeClusterGroup(List<NodeCluster> clusters) {
            this.clusters = clusters;
        }

        public NodeCluster getTop() { return clusters.get(0); }
        public List<NodeCluster> getClusters() { return clusters; }
        /**
         * Flattens the members cluster by cluster, top first.
         */
        public List<Node> getNodes() {
            List<Node> result = new ArrayList<>();
            for (NodeCluster cluster : clusters) {
                result.addAll(cluster.getMembers());
            }
            return result;
        }
        public int getLevels() { return clusters.size(); }
        public String getCaption() {
            NodeCluster topCluster = clusters.get(0);
            return topCluster.getCaption();
        }

        @Override
        public String toString() {
            return clusters.toString();
        }

    }

}
