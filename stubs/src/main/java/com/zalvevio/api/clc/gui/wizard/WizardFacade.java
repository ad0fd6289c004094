// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui.wizard;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.algorithm.parameter.keys.KeyChecker;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** Entry to the parameter-wizard framework: builders, default steps, and widgets registered per key class. */
public class WizardFacade {
    private static final WizardFacade INSTANCE = new WizardFacade();
    private final Map<Class<?>, WizardWidgetFactory> widgetFactories = new LinkedHashMap<>();
    private final WizardContentsFactory contentsFactory = new WizardContentsFactory();

    protected WizardFacade() {
    }

    public static WizardFacade getInstance() {
        return INSTANCE;
    }

    public WizardContentsFactory getWizardContentsFactory() {
        return contentsFactory;
    }

    /** Widgets for keys of this class (or a subclass) are made by the factory. */
    public synchronized void registerDefaultWizardWidget(Class<?> keyClass, WizardWidgetFactory factory) {
        widgetFactories.put(keyClass, factory);
    }

    /** The factory registered for the most specific class of the key, or null. */
    public synchronized WizardWidgetFactory getRegisteredFactory(Key<?> key) {
        WizardWidgetFactory best = null;
        Class<?> bestClass = null;
        for (Map.Entry<Class<?>, WizardWidgetFactory> e : widgetFactories.entrySet()) {
            if (e.getKey().isInstance(key) && (bestClass == null || bestClass.isAssignableFrom(e.getKey()))) {
                best = e.getValue();
                bestClass = e.getKey();
            }
        }
        return best;
    }

    public WizardBuilder createWizardBuilder(AlgoParameters parameters, ClcWizardStepModel nextStep) {
        return new WizardBuilder(parameters, nextStep);
    }

    public WizardBuilder createWizardBuilder(AlgoParameters parameters, ClcWizardStepModel nextStep, String[] outputNames) {
        return new WizardBuilder(parameters, nextStep);
    }

    /** One step with a widget per key, grouped by the keys' groups, before the next step. */
    public ClcWizardStepModel createDefaultParameterSteps(KeyChecker keyChecker, Collection<? extends Key<?>> keys, ClcWizardStepModel nextStep) {
        if (keys.isEmpty()) {
            return nextStep;
        }
        AlgoParameters parameters = keys.iterator().next().getAlgoParameters();
        WizardBuilder builder = new WizardBuilder(parameters, nextStep);
        WizardStepBuilder step = builder.prependStep("parameters", "Parameters");
        Map<String, WizardGroupBuilder> groups = new LinkedHashMap<>();
        for (Key<?> key : keys) {
            String group = key.getGroup() == null ? "Parameters" : key.getGroup().toString();
            WizardGroupBuilder g = groups.computeIfAbsent(group, step::appendGroup);
            g.appendWidget(contentsFactory.widget(step.getState(), key));
        }
        return builder.getFirstStep();
    }

    /** The result-handling step. */
    public com.zalvevio.api.free.algorithm.wizard.AlgoSaveWizardStepModel createDefaultSaveStepModel(KeyChecker keyChecker,
            Collection<? extends Key<?>> keys) {
        AlgoParameters parameters = keys.isEmpty() ? null : keys.iterator().next().getAlgoParameters();
        return new com.zalvevio.api.free.algorithm.wizard.AlgoSaveWizardStepModel(parameters);
    }

    public WizardSaveStepBuilder createSaveStepBuilder(AlgoParameters parameters, String[] outputNames) {
        return new WizardSaveStepBuilder(parameters, outputNames);
    }
}
