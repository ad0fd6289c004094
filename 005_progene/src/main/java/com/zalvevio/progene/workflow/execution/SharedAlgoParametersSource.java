/*
 * Keeps one AlgoParameters object per workflow element. Each object is built on first request from
 * a shared map of bean parameters keyed by element unique id, and is written back into that map as
 * regenerated bean parameters when it changes. The same instance serves as the
 * element-to-parameters function, the upstream source and the accessor, so every path reads the
 * same cache. It also records (element id, parameter name) pairs that were set through reference
 * data selection, and the candidate objects offered where several options exist. After marking
 * selections, doneSetViaReferenceDataSelection copies the cached parameters of the marked elements
 * back into the bean map.
 */
package com.zalvevio.progene.workflow.execution;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;
import com.zalvevio.api.base.algorithm.parameter.keys.ClcObjectKey;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.math.misc.Pair;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.base.workflow.AlgoParametersAccessor;
import com.zalvevio.api.clc.base.workflow.control.AlgoParametersMutator;
import com.zalvevio.api.clc.workflow.upstream.UpstreamAlgoParametersSource;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.clc.workflows.WorkflowElementBeanParameterInternal;
import com.zalvevio.api.progene.workflow.WorkflowObjectOptions;
import com.zalvevio.api.progene.workflow.WorkflowObjectOptionsProvider;
import com.zalvevio.api.progene.workflow.refdata.MultipleOptionsEvent;
import com.zalvevio.api.progene.workflow.refdata.ReferenceDataOptionEvent;
import com.zalvevio.api.progene.workflow.refdata.SelectAmongMultipleOptionsInput;
import com.zalvevio.api.progene.workflow.refdata.SetViaReferenceDataSelectionEvent;
import com.zalvevio.api.progene.workflow.refdata.SingleOptionEvent;
import com.zalvevio.api.progene.workflow.refdata.WorkflowReferenceDataApplyCallback;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.slf4j.Logger;

public class SharedAlgoParametersSource implements Function<WorkflowElement, AlgoParameters>, WorkflowObjectOptionsProvider
    ,  WorkflowReferenceDataApplyCallback
  , UpstreamAlgoParametersSource {

  private final static Logger LOGGER = ClcLogger.getLogger(ClcLogger.Workflow, SharedAlgoParametersSource.class);

  /**
   * Parameters per element unique id, filled by getOrCreate. No code here removes entries, so
   * later changes to the bean map do not reach an element that is already cached.
   */
  private final Map<String, AlgoParameters> cache = new HashMap<>();

  /**
   * Pairs of element unique id and parameter name. Nothing here clears this set, so
   * doneSetViaReferenceDataSelection regenerates every element marked so far, not only those from
   * the latest round.
   */
  private final Set<Pair<String, String>> paramsSetViaReferenceDataSelection = new HashSet<>();

  /**
   * Candidate objects per (element id, key unique name). onMultipleOptions sets an entry,
   * onSingleOption removes it, and discardMultipleObjectOptions empties the whole map.
   */
  private final Map<Pair<String, String>, WorkflowObjectOptionsImpl> paramsToOptions = new HashMap<>();

  /**
   * Map supplied by the caller and changed in place: first reads seed the cache from it, while
   * modifyAlgoParametersForElement and doneSetViaReferenceDataSelection overwrite its entries.
   */
  private final Map<String, WorkflowElementBeanParameterInternal> elementToBeanParameters;

  public SharedAlgoParametersSource(Map<String, WorkflowElementBeanParameterInternal> elementToBeanParameters) {
    this.elementToBeanParameters = elementToBeanParameters;
  }

  @Override
  public AlgoParameters apply(WorkflowElement t) {
    return getOrCreate(t);
  }

  @Override
  public AlgoParameters getAlgoParametersForElement(WorkflowElement element) {
    return getOrCreate(element);
  }

  /**
   * The mutator edits the cached object itself, so later cache reads already see the change; the
   * put below is what brings the caller's bean map in line with it.
   */
  public void modifyAlgoParametersForElement(WorkflowElement element, AlgoParametersMutator mutator) {
    AlgoParameters algoParameters = getAlgoParametersForElement(element);
    mutator.modify(algoParameters);

    // we have to regenerate the parameters for that element
    WorkflowElementBeanParameterInternal wfParameters = WorkflowElementBeanParameterInternal.createFrom(algoParameters);
    String elementId = element.getUniqueId();
    elementToBeanParameters.put(elementId, wfParameters);
  }

  /**
   * Built lazily and kept, so repeated calls for the same unique id return the same object, even
   * for distinct element instances sharing that id.
   */
  public AlgoParameters getOrCreate(WorkflowElement element) {
    String key = element.getUniqueId();
    AlgoParameters cached = cache.get(key);
    if (cached != null) {
      return cached;
    }
    AlgoParameters p = createAlgoParameters(element);
    cache.put(key, p);
    return p;
  }

  protected AlgoParameters createAlgoParameters(WorkflowElement element) {
    String key = element.getUniqueId();
    // Reads the bean map only when an element is first requested; subclasses may override this to
    // build parameters another way.
    return WorkflowBaseTool.toAlgoParameters(elementToBeanParameters.get(key));
  }

  /**
   * Does nothing, so marks from earlier rounds remain in the set when a new round starts.
   */
  public void beginSetViaReferenceDataSelection() {
  }

  // WorkflowReferenceDataApplyCallback
  @Override
  public void onSetViaReferenceDataSelection(SetViaReferenceDataSelectionEvent event) {
    markSetViaReferenceDataSelection(event.getElement(), event.getParameterName());
  }

  /**
   * Marks the WorkflowElement/Key as being set via reference data selection.
   */
  public void markSetViaReferenceDataSelection(WorkflowElement element, String parameterName) {
    Pair<String, String> key = createKey(element, parameterName);
    paramsSetViaReferenceDataSelection.add(key);
  }

  /**
   * Regenerates bean parameters only for elements that have at least one marked parameter, leaving
   * the other entries in the map untouched.
   */
  public void doneSetViaReferenceDataSelection() {
    // avoid having to regenerate parameters for elements that was not selected via reference data.

    Set<String> elementIds = new HashSet<>();
    // Collapses the pairs to distinct element ids so each element is regenerated once; e.g. marks
    // (A,x), (A,y), (B,z) give ids A and B.
    for (Pair<String, String> entry : paramsSetViaReferenceDataSelection) {
      String elementId = entry.left();
      elementIds.add(elementId);
    }
    if (elementIds.size() > 0) {
      for (String elementId : elementIds) {
        // have the algo-parameters
        AlgoParameters parameters = cache.get(elementId);
        // An element marked before its parameters were ever requested has no cache entry, so it
        // only produces a warning and its bean parameters stay as they were.
        if (parameters == null) {
          LOGGER.warn("No algo-parameters for " + elementId);
        } else {
          // we have to regenerate the parameters for that element
          WorkflowElementBeanParameterInternal wfParameters = WorkflowElementBeanParameterInternal
              .createFrom(parameters);
          elementToBeanParameters.put(elementId, wfParameters);
        }
      }
    }
  }

  // WorkflowReferenceDataApplyCallback
  @Override
  public void onMultipleOptions(MultipleOptionsEvent event) {
    Pair<String, String> key = createKey(event);
    Collection<ClcUrlBean> urlBeans = event.getUrlBeans();

    // The first event for a key creates a holder; later events replace the URL collection inside
    // the same holder, so a holder already returned by getMultipleObjectOptions shows the new
    // collection.
    WorkflowObjectOptionsImpl options = paramsToOptions.get(key);
    if (options == null) {
      options = new WorkflowObjectOptionsImpl(urlBeans);
      paramsToOptions.put(key, options);
    } else {
      options.setClcUrls(urlBeans);
    }
  }

  // WorkflowReferenceDataApplyCallback
  @Override
  public void onSingleOption(SingleOptionEvent event) {
    Pair<String, String> key = createKey(event);
    // With only one option there is no choice to offer, so any earlier multi-option entry is
    // dropped and getMultipleObjectOptions then returns null for this key.
    if (paramsToOptions.containsKey(key)) {
      paramsToOptions.remove(key);
    }
  }
  
  private static Pair<String, String> createKey(ReferenceDataOptionEvent event) {
    WorkflowElement element = event.getElement();
    String parameterName = event.getParameterName();
    return createKey(element, parameterName);
  }

  // WorkflowReferenceDataApplyCallback
  @Override
  public Collection<ClcUrlBean> selectAmongMultipleOptions(SelectAmongMultipleOptionsInput input) {
    Collection<ClcUrlBean> urlBeans = input.getUrlBeans();
    // Single select keeps the first bean in iteration order and needs at least one, because next()
    // on an empty collection throws NoSuchElementException; multi select returns the input
    // collection itself.
    if (input.isSingleSelect()) {
      ClcUrlBean urlBean = urlBeans.iterator().next();
      return Collections.singleton(urlBean);
    } else {
      return urlBeans;
    }
  }

  /**
   * Converts the element to its unique id so the lookup matches the id-based keys stored by
   * markSetViaReferenceDataSelection.
   */
  public boolean isSetViaReferenceDataSelection(Pair<WorkflowElement, String> t) {
    WorkflowElement element = t.left();
    String parameterName = t.right();
    Pair<String, String> key = createKey(element, parameterName);
    return paramsSetViaReferenceDataSelection.contains(key);
  }

  // WorkflowObjectOptionsProvider

  @Override
  public WorkflowObjectOptions getMultipleObjectOptions(WorkflowElement element, ClcObjectKey objectKey) {
    // The key uses the object key's unique key string as the parameter name, so it finds only
    // entries whose events used that same string; it yields null when no multiple options were
    // recorded.
    Pair<String, String> key = createKey(element, (Key<?>) objectKey);
    return paramsToOptions.get(key);
  }
  
  public void discardMultipleObjectOptions() {
    paramsToOptions.clear();
  }

  /**
   * Each call makes a new view, but all views delegate to getOrCreate and share this instance's
   * cache.
   */
  public AlgoParametersAccessor asAlgoParametersAccessor() {
    return new SharedAlgoParametersSourceAsAlgoParametersAccessor();
  }

  private class SharedAlgoParametersSourceAsAlgoParametersAccessor implements AlgoParametersAccessor {

    @Override
    public AlgoParameters getAlgoParameters(WorkflowElement element) {
      return getOrCreate(element);
    }

  }

  /**
   * Mutable so onMultipleOptions can swap the URLs without replacing the instance held in
   * paramsToOptions.
   */
  private static class WorkflowObjectOptionsImpl implements WorkflowObjectOptions {

    private Collection<ClcUrlBean> clcUrls;

    public WorkflowObjectOptionsImpl(Collection<ClcUrlBean> clcUrls) {
      this.clcUrls = clcUrls;
    }

    @Override
    public Collection<ClcUrlBean> getClcUrls() {
      return clcUrls;
    }

    public void setClcUrls(Collection<ClcUrlBean> clcUrls) {
      this.clcUrls = clcUrls;
    }
  }

  private static Pair<String, String> createKey(WorkflowElement element, Key<?> key) {
    return createKey(element, key.getUniqueKey());
  }

  /**
   * Keys hold the element unique id rather than the element object, so the sets and maps compare
   * by id.
   */
  private static Pair<String, String> createKey(WorkflowElement element, String parameterName) {
    return Pair.of(element.getUniqueId(), parameterName);
  }
  
}
