/*
 * Builds the input given to upstream-of-batch contributors by bundling the workflow, the shared
 * parameter source, the upstream batch configuration holder and the helpers used to build wizard
 * steps. Contributors register upstream step providers, which are wrapped as first-step providers
 * and appended to a collection owned by the caller. Contributors can also ask for a default
 * configuration step for an element. No state is kept beyond the objects passed to the
 * constructor.
 */
package com.zalvevio.progene.workflow.execution;

import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.workflow.upstream.UpstreamBatchConfigurationSourceReceiver;
import com.zalvevio.api.clc.workflow.upstream.UpstreamOfBatchContributorInput;
import com.zalvevio.api.clc.workflow.upstream.UpstreamStepProvider;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationBuilder.FirstStepProvider;
import com.zalvevio.progene.workflow.execution.batch.upstream.UpstreamBatchConfigurationSourceHolder;
import com.zalvevio.progene.workflow.manager.configure.ConfigurationViewBuilder;
import com.zalvevio.progene.workflow.manager.configure.WorkflowConfigurationStepModel;
import com.zalvevio.progene.workflow.manager.configure.WorkflowElementConfigurationChecker;

import java.util.Collection;

import org.slf4j.Logger;

public class UpstreamOfBatchContributorInputImpl implements UpstreamOfBatchContributorInput {

  private final static Logger LOGGER = ClcLogger.getLogger(ClcLogger.Core, UpstreamOfBatchContributorInputImpl.class);

  private final Workflow workflow;
  private final SharedAlgoParametersSource algoParametersSource;
  private final UpstreamBatchConfigurationSourceHolder upstreamBatchConfigurationSourceHolder;
  /**
   * Owned by the caller; addUpstreamStepProvider appends to it, so the caller sees every provider
   * registered through this input, in registration order for an ordered collection.
   */
  private final Collection<FirstStepProvider> addTo;
  private final ConfigurationViewBuilder configurationViewBuilder;
  private final WorkflowElementConfigurationChecker elementConfigurationChecker;

  public UpstreamOfBatchContributorInputImpl(Workflow workflow, SharedAlgoParametersSource algoParametersSource,
      UpstreamBatchConfigurationSourceHolder upstreamBatchConfigurationSourceHolder,
      Collection<FirstStepProvider> addTo, ConfigurationViewBuilder configurationViewBuilder,
      WorkflowElementConfigurationChecker elementConfigurationChecker) {
    this.workflow = workflow;
    this.algoParametersSource = algoParametersSource;
    this.upstreamBatchConfigurationSourceHolder = upstreamBatchConfigurationSourceHolder;
    this.addTo = addTo;
    this.configurationViewBuilder = configurationViewBuilder;
    this.elementConfigurationChecker = elementConfigurationChecker;
  }
  
  @Override
  public boolean hasKeysToCheck(WorkflowElement element) {
    // Delegates to the checker's hasKeysToSet for the given element.
    return elementConfigurationChecker.hasKeysToSet(element);
  }

  @Override
  public Workflow getWorkflow() {
    return workflow;
  }

  @Override
  public SharedAlgoParametersSource getAlgoParametersSource() {
    return algoParametersSource;
  }

  @Override
  public UpstreamBatchConfigurationSourceReceiver getUpstreamBatchConfigurationSourceReceiver() {
    // Returns the holder typed as its receiver interface.
    return upstreamBatchConfigurationSourceHolder;
  }

  @Override
  public void addUpstreamStepProvider(UpstreamStepProvider upstreamStepProvider) {
    addTo.add(new UpstreamStepProviderAsFirstStepProvider(upstreamStepProvider));
  }

  /**
   * Builds the element's configuration steps without contributors, chained toward next, and
   * returns the first one built.
   */
  @Override
  public ClcWizardStepModel buildDefaultStep(WorkflowElement element, ClcWizardStepModel next) {
    Collection<? extends WorkflowConfigurationStepModel> configSteps =
        configurationViewBuilder.buildIgnoringContributors(element, next);
    // With no steps for the element, the warning is logged and next is returned, so the wizard
    // moves straight on to the following step.
    if (configSteps.isEmpty()) {
      LOGGER.warn(element.getName() + " had no steps");
      return next;
    }
    return configSteps.iterator().next();
  }

  /**
   * Adapter that lets an upstream step provider be used where a first-step provider is expected;
   * it forwards the given step to buildUpstreamStep.
   */
  private static class UpstreamStepProviderAsFirstStepProvider implements FirstStepProvider {

    private final UpstreamStepProvider upstreamStepProvider;

    public UpstreamStepProviderAsFirstStepProvider(UpstreamStepProvider upstreamStepProvider) {
      this.upstreamStepProvider = upstreamStepProvider;
    }

    @Override
    public ClcWizardStepModel buildFirstStep(ClcWizardStepModel step) {
      return upstreamStepProvider.buildUpstreamStep(step);
    }

  }

}
