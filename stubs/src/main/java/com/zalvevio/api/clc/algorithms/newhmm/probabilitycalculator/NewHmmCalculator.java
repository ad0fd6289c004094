// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.algorithms.newhmm.probabilitycalculator;

import com.zalvevio.api.clc.algorithms.newhmm.dataobject.SequentialDataObject;
import com.zalvevio.api.clc.algorithms.newhmm.hmm.HmmTransition;
import com.zalvevio.api.clc.algorithms.newhmm.hmm.NewHmm;
import com.zalvevio.api.clc.algorithms.newhmm.hmm.NewHmmState;
import com.zalvevio.api.clc.algorithms.newhmm.models.ModelDescription;
import com.zalvevio.api.clc.algorithms.newhmm.models.ProbabilityProviderModelDescription;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Forward, backward, Viterbi and Baum-Welch for a hierarchical HMM over sequential data. The HMM is
 * flattened: sub-HMMs are expanded in place, silent states (no emitting model) are visited in
 * topological order at each position.
 */
public class NewHmmCalculator extends ProbabilityCalculator {
    private final NewHmm hmm;
    // Flattened graph.
    private final List<ProbabilityProviderModelDescription> emit = new ArrayList<>(); // null = silent
    private final List<List<ModelDescription>> entered = new ArrayList<>();
    private int[] edgeFrom;
    private int[] edgeTo;
    private HmmTransition[] edgeTransition;
    private int[][] inEdges;
    private int[][] outEdges;
    private int[] silentOrder;
    private int[] emitting;
    private int startNode;
    private int endNode;

    private SequentialDataObject data;
    private double[][] forward;
    private double[][] backward;
    private double[][] emission;

    public NewHmmCalculator(NewHmm hmm) {
        this.hmm = hmm;
        List<int[]> edges = new ArrayList<>();
        List<HmmTransition> trans = new ArrayList<>();
        int[] io = flatten(hmm, edges, trans);
        startNode = io[0];
        endNode = io[1];
        int n = emit.size();
        int e = edges.size();
        edgeFrom = new int[e];
        edgeTo = new int[e];
        edgeTransition = trans.toArray(new HmmTransition[0]);
        List<List<Integer>> in = new ArrayList<>();
        List<List<Integer>> out = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            in.add(new ArrayList<>());
            out.add(new ArrayList<>());
        }
        for (int i = 0; i < e; i++) {
            edgeFrom[i] = edges.get(i)[0];
            edgeTo[i] = edges.get(i)[1];
            out.get(edgeFrom[i]).add(i);
            in.get(edgeTo[i]).add(i);
        }
        inEdges = new int[n][];
        outEdges = new int[n][];
        for (int i = 0; i < n; i++) {
            inEdges[i] = in.get(i).stream().mapToInt(Integer::intValue).toArray();
            outEdges[i] = out.get(i).stream().mapToInt(Integer::intValue).toArray();
        }
        // Topological order of silent nodes over silent-to-silent edges.
        int[] indeg = new int[n];
        List<Integer> emitList = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            if (emit.get(i) != null) {
                emitList.add(i);
                continue;
            }
            for (int k : inEdges[i]) {
                if (emit.get(edgeFrom[k]) == null) {
                    indeg[i]++;
                }
            }
        }
        emitting = emitList.stream().mapToInt(Integer::intValue).toArray();
        List<Integer> order = new ArrayList<>();
        java.util.ArrayDeque<Integer> queue = new java.util.ArrayDeque<>();
        for (int i = 0; i < n; i++) {
            if (emit.get(i) == null && indeg[i] == 0) {
                queue.add(i);
            }
        }
        while (!queue.isEmpty()) {
            int s = queue.poll();
            order.add(s);
            for (int k : outEdges[s]) {
                int t = edgeTo[k];
                if (emit.get(t) == null && --indeg[t] == 0) {
                    queue.add(t);
                }
            }
        }
        if (order.size() + emitting.length != n) {
            throw new IllegalArgumentException("HMM has a cycle of silent states");
        }
        silentOrder = order.stream().mapToInt(Integer::intValue).toArray();
    }

    /** Expands the HMM into nodes and edges; returns its entry and exit node. */
    private int[] flatten(NewHmm h, List<int[]> edges, List<HmmTransition> trans) {
        int count = h.getStateCount();
        int[] entry = new int[count];
        int[] exit = new int[count];
        for (int i = 0; i < count; i++) {
            ModelDescription m = h.getState(i).getModel();
            if (m instanceof NewHmm) {
                int[] io = flatten((NewHmm) m, edges, trans);
                entry[i] = io[0];
                exit[i] = io[1];
            } else {
                int node = emit.size();
                emit.add(m instanceof ProbabilityProviderModelDescription ? (ProbabilityProviderModelDescription) m : null);
                entered.add(new ArrayList<>());
                entry[i] = node;
                exit[i] = node;
            }
        }
        entered.get(entry[h.getStartState()]).add(0, h);
        for (int i = 0; i < h.getTransitionCount(); i++) {
            HmmTransition t = h.getTransition(i);
            edges.add(new int[] { exit[t.getSource()], entry[t.getDestination()] });
            trans.add(t);
        }
        return new int[] { entry[h.getStartState()], exit[h.getEndState()] };
    }

    public NewHmm getHmm() {
        return hmm;
    }

    @Override
    public void setDataObject(Object dataObject) {
        this.data = (SequentialDataObject) dataObject;
        invalidate();
    }

    public SequentialDataObject getDataObject() {
        return data;
    }

    @Override
    protected void invalidate() {
        forward = null;
        backward = null;
        emission = null;
    }

    private int length() {
        return data == null ? 0 : data.getLength();
    }

    /** Emission probabilities per position (from..to-1) and node. */
    private double[][] emissions(int from, int to) {
        double m = getMultiplier();
        double[][] em = new double[to - from][emit.size()];
        for (int t = from; t < to; t++) {
            for (int n : emitting) {
                em[t - from][n] = emit.get(n).getProbability(data, t, m);
            }
        }
        return em;
    }

    private double[][] emissionsAll() {
        if (emission == null) {
            emission = emissions(0, length());
        }
        return emission;
    }

    /** f[t][n]: probability of the first t symbols ending in node n (after its emission). */
    private double[][] forward(double[][] em, boolean viterbi, int[][] back) {
        int len = em.length;
        int n = emit.size();
        double[][] f = new double[len + 1][n];
        for (int t = 0; t <= len; t++) {
            if (t > 0) {
                for (int node : emitting) {
                    double s = 0;
                    int best = -1;
                    for (int k : inEdges[node]) {
                        double v = f[t - 1][edgeFrom[k]] * edgeTransition[k].getProbability();
                        if (viterbi) {
                            if (best < 0 || v > s) {
                                s = v;
                                best = edgeFrom[k];
                            }
                        } else {
                            s += v;
                        }
                    }
                    f[t][node] = s * em[t - 1][node];
                    if (back != null) {
                        back[t][node] = best;
                    }
                }
            }
            for (int node : silentOrder) {
                double s = (t == 0 && node == startNode) ? 1.0 : 0.0;
                int best = -1;
                for (int k : inEdges[node]) {
                    double v = f[t][edgeFrom[k]] * edgeTransition[k].getProbability();
                    if (viterbi) {
                        if (v > s) {
                            s = v;
                            best = edgeFrom[k];
                        }
                    } else {
                        s += v;
                    }
                }
                f[t][node] = s;
                if (back != null) {
                    back[t][node] = best;
                }
            }
        }
        return f;
    }

    private double[][] backward(double[][] em) {
        int len = em.length;
        int n = emit.size();
        double[][] b = new double[len + 1][n];
        for (int t = len; t >= 0; t--) {
            for (int i = silentOrder.length - 1; i >= 0; i--) {
                int node = silentOrder[i];
                b[t][node] = backwardValue(b, em, t, node);
            }
            for (int node : emitting) {
                b[t][node] = backwardValue(b, em, t, node);
            }
        }
        return b;
    }

    private double backwardValue(double[][] b, double[][] em, int t, int node) {
        int len = em.length;
        double s = (t == len && node == endNode) ? 1.0 : 0.0;
        for (int k : outEdges[node]) {
            int to = edgeTo[k];
            double p = edgeTransition[k].getProbability();
            if (emit.get(to) == null) {
                s += p * b[t][to];
            } else if (t < len) {
                s += p * em[t][to] * b[t + 1][to];
            }
        }
        return s;
    }

    @Override
    public double getProbability() {
        forward = forward(emissionsAll(), false, null);
        return forward[length()][endNode];
    }

    @Override
    public double getProbability(int from, int to) {
        double[][] em = emissions(from, to);
        return forward(em, false, null)[to - from][endNode];
    }

    @Override
    public double getProbabilityBackward() {
        backward = backward(emissionsAll());
        return backward[0][startNode];
    }

    @Override
    public double getBestPathProbability() {
        return forward(emissionsAll(), true, null)[length()][endNode];
    }

    @Override
    public void getBestPath(List<PathInformation> path, int length) {
        double[][] em = length == length() ? emissionsAll() : emissions(0, length);
        int[][] back = new int[length + 1][emit.size()];
        double[][] v = forward(em, true, back);
        if (!(v[length][endNode] > 0)) {
            return;
        }
        List<PathInformation> steps = new ArrayList<>();
        int t = length;
        int node = endNode;
        while (node >= 0) {
            boolean emits = emit.get(node) != null;
            if (emits) {
                steps.add(new PathInformation(emit.get(node), PathInformation.EVENT_EMITTED, t - 1));
            }
            List<ModelDescription> models = entered.get(node);
            for (int i = models.size() - 1; i >= 0; i--) {
                steps.add(new PathInformation(models.get(i), PathInformation.EVENT_ENTERED, emits ? t - 1 : t));
            }
            int prev = back[t][node];
            if (emits) {
                t--;
            }
            if (prev < 0 && !(t == 0 && node == startNode)) {
                break;
            }
            node = prev;
        }
        Collections.reverse(steps);
        path.addAll(steps);
    }

    @Override
    public void expMaxClear() {
        clear(hmm, new IdentityHashMap<>());
    }

    private void clear(NewHmm h, Map<Object, Boolean> seen) {
        if (seen.put(h, Boolean.TRUE) != null) {
            return;
        }
        for (int i = 0; i < h.getStateCount(); i++) {
            ModelDescription m = h.getState(i).getModel();
            if (m instanceof NewHmm) {
                clear((NewHmm) m, seen);
            } else if (m instanceof ProbabilityProviderModelDescription && seen.put(m, Boolean.TRUE) == null) {
                ((ProbabilityProviderModelDescription) m).expMaxClear();
            }
        }
        for (int i = 0; i < h.getTransitionCount(); i++) {
            h.getTransition(i).clearExpectedCount();
        }
    }

    @Override
    public void expMaxAdd(double weight, double probability) {
        int len = length();
        double[][] em = emissionsAll();
        if (forward == null) {
            forward = forward(em, false, null);
        }
        if (backward == null) {
            backward = backward(em);
        }
        double p = probability > 0 && !Double.isInfinite(probability) ? probability : forward[len][endNode];
        if (!(p > 0) || Double.isInfinite(p)) {
            return;
        }
        for (int k = 0; k < edgeFrom.length; k++) {
            int from = edgeFrom[k];
            int to = edgeTo[k];
            double a = edgeTransition[k].getProbability();
            double s = 0;
            if (emit.get(to) == null) {
                for (int t = 0; t <= len; t++) {
                    s += forward[t][from] * a * backward[t][to];
                }
            } else {
                for (int t = 1; t <= len; t++) {
                    s += forward[t - 1][from] * a * em[t - 1][to] * backward[t][to];
                }
            }
            if (s > 0) {
                edgeTransition[k].addExpectedCount(weight * s / p);
            }
        }
        for (int node : emitting) {
            ProbabilityProviderModelDescription model = emit.get(node);
            for (int t = 1; t <= len; t++) {
                double g = forward[t][node] * backward[t][node];
                if (g > 0) {
                    model.expMaxAdd(data, t - 1, weight * g / p);
                }
            }
        }
    }

    @Override
    public void expMaxUpdate() {
        update(hmm, new IdentityHashMap<>());
        expMaxClear();
        invalidate();
    }

    private void update(NewHmm h, Map<Object, Boolean> seen) {
        if (seen.put(h, Boolean.TRUE) != null) {
            return;
        }
        for (int i = 0; i < h.getStateCount(); i++) {
            NewHmmState state = h.getState(i);
            if (state.isExpMaxLocked()) {
                continue;
            }
            ModelDescription m = state.getModel();
            if (m instanceof NewHmm) {
                update((NewHmm) m, seen);
            } else if (m instanceof ProbabilityProviderModelDescription && seen.put(m, Boolean.TRUE) == null) {
                ((ProbabilityProviderModelDescription) m).expMaxUpdate();
            }
        }
        // Unlocked transitions out of each state share their previous total in proportion to their counts.
        for (int s = 0; s < h.getStateCount(); s++) {
            double mass = 0;
            double counts = 0;
            for (int i = 0; i < h.getTransitionCount(); i++) {
                HmmTransition t = h.getTransition(i);
                if (t.getSource() == s && !t.isExpMaxLocked()) {
                    mass += t.getProbability();
                    counts += t.getExpectedCount();
                }
            }
            if (counts <= 0) {
                continue;
            }
            for (int i = 0; i < h.getTransitionCount(); i++) {
                HmmTransition t = h.getTransition(i);
                if (t.getSource() == s && !t.isExpMaxLocked()) {
                    t.setProbability(mass * t.getExpectedCount() / counts);
                }
            }
        }
    }
}
