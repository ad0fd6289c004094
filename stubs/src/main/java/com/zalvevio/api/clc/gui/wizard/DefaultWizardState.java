// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui.wizard;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.math.misc.Source;
import com.zalvevio.api.clc.gui.wizard.key.DefaultKeyWizardWidgetToolTipStrategy;
import com.zalvevio.api.free.algorithm.wizard.AlgoWizardStepModel;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A wizard state over parameters; a widget change updates every widget (so enablement follows). */
public class DefaultWizardState implements WizardState {
    private final AlgoParameters parameters;
    private final AlgoWizardStepModel stepModel;
    private final DefaultWizardState parent;
    private final Source<Boolean> condition;
    private final List<WizardWidget> widgets;

    public DefaultWizardState(AlgoParameters parameters, AlgoWizardStepModel stepModel) {
        this(parameters, stepModel, null, null, new CopyOnWriteArrayList<>());
    }

    private DefaultWizardState(AlgoParameters parameters, AlgoWizardStepModel stepModel, DefaultWizardState parent,
            Source<Boolean> condition, List<WizardWidget> widgets) {
        this.parameters = parameters;
        this.stepModel = stepModel;
        this.parent = parent;
        this.condition = condition;
        this.widgets = widgets;
    }

    void register(WizardWidget widget) {
        widgets.add(widget);
    }

    @Override
    public AlgoParameters getParameters() {
        return parameters;
    }

    @Override
    public AlgoWizardStepModel getStepModel() {
        return stepModel;
    }

    @Override
    public void widgetChanged(WizardWidget widget) {
        widget.updateParameters(e -> {
        });
        for (WizardWidget w : widgets) {
            if (w != widget) {
                w.updateWidget();
            }
        }
    }

    @Override
    public boolean isEnabled() {
        return (parent == null || parent.isEnabled()) && (condition == null || Boolean.TRUE.equals(condition.get()));
    }

    @Override
    public WizardState enabledWhen(Source<Boolean> condition) {
        return new DefaultWizardState(parameters, stepModel, this, condition, widgets);
    }

    @Override
    public WizardWidgetConfiguration getWizardWidgetConfiguration() {
        DefaultKeyWizardWidgetToolTipStrategy strategy = new DefaultKeyWizardWidgetToolTipStrategy();
        return () -> strategy;
    }
}
