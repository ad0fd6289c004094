/*
 * Wizard step that delegates commit, getUI and updateUI to a ParametersView supplied by the
 * subclass. The view is created lazily on the first of these calls, so they can come in any order
 * and all share one view.
 */
package com.zalvevio.progene.blast3.wizard;

import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.free.algorithm.wizard.AlgoWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;

import javax.swing.JComponent;

public abstract class ParametersStepView extends ClcWizardStepView {

    private ParametersView view;
    private ApplicationContext applicationContext;

    public ParametersStepView(AlgoWizardStepModel model,
                              ApplicationContext applicationContext) {
        super(model);
        this.applicationContext = applicationContext;
    }

    /**
     * Each delegating method calls this first, which makes sure the view exists whichever method
     * runs first.
     */
    private void init() {
        if (view == null) {
            view = getView((AlgoWizardStepModel)getModel(), applicationContext);
        }
    }

    /**
     * Called at most once per step, with the step's model and the context given to the
     * constructor.
     */
    protected abstract ParametersView getView(AlgoWizardStepModel model,
                                              ApplicationContext applicationContext);

    public boolean commit() {
        init();
        return view.commit();
    }

    @Override
    public JComponent getUI() {
        init();
        return view.getUI();
    }

    @Override
    public void updateUI() {
        init();
        view.updateUI();
    }

}
