// Stand-in for the absent workbench host.
package com.zalvevio.api.free.algorithm.wizard;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.util.State;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

// A wizard step that edits an algo's parameters; it keeps extra values of its own by key.
public abstract class AlgoWizardStepModel extends ClcWizardStepModel {
    protected final AlgoParameters parameters;
    private ClcWizardStepModel next;
    private ClcWizardStepView view;
    private final Map<String, Object> values = new LinkedHashMap<>();

    protected AlgoWizardStepModel(AlgoParameters parameters, ClcWizardStepModel next) {
        this.parameters = parameters;
        this.next = next;
    }

    public AlgoParameters getParameters() {
        return parameters;
    }

    @Override
    public ClcWizardStepModel next() {
        return next;
    }

    public void setNext(ClcWizardStepModel next) {
        this.next = next;
    }

    @Override
    public ClcWizardStepView getView() {
        return view;
    }

    public void setView(ClcWizardStepView view) {
        this.view = view;
    }

    // Tells the view that the step's values changed.
    public void fireModelChanged() {
        if (view != null) {
            view.updateUI();
        }
    }

    // True when the wizard knows which objects the algo will run on.
    public boolean knowsSelectedObjects() {
        return getModel() instanceof AlgoAction.SelectObjectsWizardModel;
    }

    public ClcObject[] getSelectedObjects() {
        ClcWizardModel m = getModel();
        return m instanceof AlgoAction.SelectObjectsWizardModel
                ? ((AlgoAction.SelectObjectsWizardModel) m).getSelectedObjects() : new ClcObject[0];
    }

    public Object getValue(String key) {
        return values.get(key);
    }

    public <T> T getValue(String key, Class<T> type, T defaultValue) {
        Object v = values.get(key);
        return type.isInstance(v) ? type.cast(v) : defaultValue;
    }

    public void putValue(String key, Object value) {
        values.put(key, value);
    }

    @Override
    public void loadState(State state) {
        super.loadState(state);
        for (Map.Entry<String, Serializable> e : state.asMap().entrySet()) {
            values.put(e.getKey(), e.getValue());
        }
    }

    @Override
    public State saveState() {
        State s = super.saveState();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            s.put(e.getKey(), e.getValue());
        }
        return s;
    }
}
