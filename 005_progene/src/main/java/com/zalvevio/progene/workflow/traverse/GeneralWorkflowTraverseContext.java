/*
 * Answers workflow traversal questions for both editable and installed workflow elements: is an
 * element pass-through, is it a tandem pass-through, is it forwarding, and does a given output
 * channel pass through. Editable elements go to the shared editable context. Every other element
 * is classified by looking up the action registered under its class key in the workbench manager's
 * action manager and inspecting the algorithm that action creates. Each answer is memoized in a
 * per-instance map keyed by class key, or by an element and output channel key pair. An action is
 * therefore resolved at most once per key for each kind of question during this context's
 * lifetime.
 */
package com.zalvevio.progene.workflow.traverse;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.math.misc.Pair;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.base.workflow.forward.ForwardingAlgoMarker;
import com.zalvevio.api.clc.base.workflow.passthrough.PassThroughAlgoMarker;
import com.zalvevio.api.clc.base.workflow.traverse.WorkflowTraverseContext;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;
import com.zalvevio.progene.base.workflow.traverse.EditableWorkflowTraverseContext;

import java.util.HashMap;
import java.util.Map;

class GeneralWorkflowTraverseContext implements WorkflowTraverseContext {
	
	/**
	 * Resolves class keys to actions through its action manager; the constructor rejects null.
	 */
	private final WorkbenchManager manager;
	/**
	 * Delegate for EditableWorkflowElement instances, which are answered without touching the
	 * caches below.
	 */
	private final WorkflowTraverseContext forEditable = EditableWorkflowTraverseContext.INSTANCE;
	
	/**
	 * Lazily filled by getElementType and never cleared, so a class key keeps its first
	 * classification for the life of this context.
	 */
	private final Map<String, ElementType> classKeyToElementType;
	/**
	 * Keyed by the pair of element class key and output channel class key, so the same channel key
	 * on two different elements is cached separately.
	 */
	private final Map<Pair<String, String>, Boolean> actionAndOutputConnectionClassKeyToPassThrough;
	/**
	 * Filled by isForwarding; a cached false is a non-null Boolean, so negative answers are reused
	 * rather than recomputed.
	 */
	private final Map<String, Boolean> classKeyToForwarding;
	
	public GeneralWorkflowTraverseContext(final WorkbenchManager manager) {
		
		super();
		
		if (manager == null) {
			throw new IllegalArgumentException("The workbench manager cannot be null");
		}
		this.manager = manager;
		
		this.classKeyToElementType = new HashMap<String, ElementType>();
		this.actionAndOutputConnectionClassKeyToPassThrough = new HashMap<Pair<String, String>, Boolean>();
		this.classKeyToForwarding = new HashMap<String, Boolean>();
		
	}
	
	/**
	 * True for both plain and tandem pass-through algorithms. Example: if a class key's action
	 * creates a PassThroughAlgoMarker whose isTandem() is true, the key classifies as
	 * TANDEM_PASS_THROUGH, so this returns true and isTandemPassThrough also returns true. The
	 * default branch is reached only if an ElementType constant is added without extending this
	 * switch.
	 */
	@Override
	public boolean isPassThrough(final WorkflowElement element) {
		
		if (element instanceof EditableWorkflowElement) {
			return this.forEditable.isPassThrough(element);
		}
		final ElementType elementType = this.getElementType(element);
		switch (elementType) {
			case PASS_THROUGH:
			case TANDEM_PASS_THROUGH:
				return true;
			case OTHER_ALGO:
			case NOT_ALGO:
			case NOT_ACTION:
				return false;
			default:
				throw new IllegalArgumentException("Unrecognized element type " + elementType);
		}
	}
	
	@Override
	public boolean isTandemPassThrough(final WorkflowElement element) {
		
		if (element instanceof EditableWorkflowElement) {
			return this.forEditable.isTandemPassThrough(element);
		}
		final ElementType elementType = this.getElementType(element);
		return ElementType.TANDEM_PASS_THROUGH == elementType;
	}
	
	@Override
	public boolean isPassThroughOutputChannel(final WorkflowElement element, final String outputChannelClassKey) {
		
		if (element instanceof EditableWorkflowElement) {
			return this.forEditable.isPassThroughOutputChannel(element, outputChannelClassKey);
		}
		
		final String elementClassKey = element.getClassKey();
		final Pair<String, String> pair = Pair.of(elementClassKey, outputChannelClassKey);
		
		// A cached false is still a non-null Boolean, so negative answers are reused as well.
		final Boolean cached = this.actionAndOutputConnectionClassKeyToPassThrough.get(pair);
		if (cached != null) {
			return cached;
		}
		
		final boolean passThroughOutputChannel = this.determinePassThroughOutputChannel(elementClassKey,
				                                                                        outputChannelClassKey);
		this.actionAndOutputConnectionClassKeyToPassThrough.put(pair, passThroughOutputChannel);
		return passThroughOutputChannel;
	}
	
	/**
	 * Unlike the other queries there is no editable-element branch here; every element is resolved
	 * through its class key and the action manager.
	 */
	public boolean isForwarding(final WorkflowElement element) {
		final String classKey = element.getClassKey();
		
		final Boolean cached = this.classKeyToForwarding.get(classKey);
		if (cached != null) {
			return cached;
		}
		
		final boolean forwarding = this.determineForwarding(classKey);
		this.classKeyToForwarding.put(classKey, forwarding);
		return forwarding;
	}
	
	private ElementType getElementType(final WorkflowElement element) {
		
		final String classKey = element.getClassKey();
		
		final ElementType cached = this.classKeyToElementType.get(classKey);
		if (cached != null) {
			return cached;
		}
		
		final ElementType elementType = this.determineElementType(classKey);
		this.classKeyToElementType.put(classKey, elementType);
		return elementType;
	}
	
	/**
	 * Checks run from broadest to narrowest: no registered action, an action that is not an
	 * AlgoAction, an algorithm without the pass-through marker, then tandem versus plain. The
	 * algorithm must be created because the markers sit on the Algo, not on the action.
	 */
	private ElementType determineElementType(final String classKey) {
		final ClcAction action = this.manager.getActionManager().getAction(classKey);
		if (action == null) {
			return ElementType.NOT_ACTION;
		}
		
		if (!(action instanceof AlgoAction)) {
			return ElementType.NOT_ALGO;
		}
		
		final AlgoAction algoAction = (AlgoAction) action;
		final Algo algo = algoAction.createAlgo();
		
		if (!(algo instanceof PassThroughAlgoMarker)) {
			return ElementType.OTHER_ALGO;
		}
		
		final PassThroughAlgoMarker passThrough = (PassThroughAlgoMarker) algo;
		if (passThrough.isTandem()) {
			return ElementType.TANDEM_PASS_THROUGH;
		}
		return ElementType.PASS_THROUGH;
	}
	
	/**
	 * Unknown class keys and non-algorithm actions yield false. Otherwise the result depends on
	 * whether a freshly created algorithm carries ForwardingAlgoMarker.
	 */
	private boolean determineForwarding(final String classKey) {
		
		final ClcAction action = this.manager.getActionManager().getAction(classKey);
		if (action == null) {
			return false;
		}
		
		if (!(action instanceof AlgoAction)) {
			return false;
		}
		final AlgoAction algoAction = (AlgoAction) action;
		
		final Algo algo = algoAction.createAlgo();
		
		return algo instanceof ForwardingAlgoMarker;
	}
	
	private boolean determinePassThroughOutputChannel(final String elementClassKey,
	                                                  final String outputChannelClassKey) {
		
		final ClcAction action = this.manager.getActionManager().getAction(elementClassKey);
		// A null action also fails the instanceof test, so unknown class keys give false without a
		// separate null check.
		if (!(action instanceof AlgoAction)) {
			return false;
		}
		
		final AlgoAction algoAction = (AlgoAction) action;
		final Algo algo = algoAction.createAlgo();
		
		if (!(algo instanceof PassThroughAlgoMarker)) {
			return false;
		}
		
		final PassThroughAlgoMarker passThroughAlgoMarker = (PassThroughAlgoMarker) algo;
		
		// The per-channel decision is left to the algorithm, so a pass-through element need not
		// pass through every output channel.
		return passThroughAlgoMarker.isPassThroughOutputChannel(outputChannelClassKey);
	}
	
	/**
	 * Cached classification per class key. NOT_ACTION and NOT_ALGO both mean non-pass-through but
	 * record which check failed.
	 */
	private enum ElementType {
		PASS_THROUGH, TANDEM_PASS_THROUGH, OTHER_ALGO, NOT_ALGO, NOT_ACTION
	}
	
}
