// Stand-in for the absent workbench host.
package com.zalvevio.api.base.algorithm;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;
import com.zalvevio.api.base.framework.Identifiable;
import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.free.datatypes.ClcObject;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** An algorithm: its parameters, its channels and the calculation. */
public abstract class Algo implements Identifiable {
    private final ApplicationContext applicationContext;
    private AlgoParameters parameters;
    private final java.util.List<ClcObject> inputObjects = new java.util.ArrayList<>();

    protected Algo(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    public ApplicationContext getApplicationContext() {
        return applicationContext;
    }

    @Override
    public abstract String getClassKey();

    public abstract String getName();

    public double getVersion() {
        return 1.0;
    }

    /** The interpreters that read the parameters; none by default. */
    public Collection<? extends AlgoParametersInterpreter> getInterpreters(AlgoParameters parameters) {
        return Collections.emptyList();
    }

    /** New parameters with every interpreter's defaults set. */
    public AlgoParameters createNewDefaultParameterObject() {
        AlgoParameters p = new AlgoParameters();
        for (AlgoParametersInterpreter each : getInterpreters(p)) {
            each.setToDefault();
        }
        return p;
    }

    /** The current parameters (defaults until set). */
    public AlgoParameters getParameters() {
        if (parameters == null) {
            parameters = createNewDefaultParameterObject();
        }
        return parameters;
    }

    public void setParameters(AlgoParameters parameters) {
        this.parameters = parameters;
    }

    /** The data the algorithm runs on, as handed over by the execution environment. */
    public void setInputObjects(List<? extends ClcObject> objects) {
        inputObjects.clear();
        if (objects != null) {
            inputObjects.addAll(objects);
        }
    }

    public List<ClcObject> getInputObjects() {
        return Collections.unmodifiableList(inputObjects);
    }

    public List<? extends InputChannel<? extends ClcObject>> getInputChannels() {
        return Collections.emptyList();
    }

    public List<? extends OutputChannel<? extends ClcObject>> getOutputChannels() {
        return Collections.emptyList();
    }

    /** Runs the algorithm on its parameters, giving what it makes to the handler. */
    public abstract void calculate(OutputHandler handler, CallableExecutor objectModificationExecutor)
        throws AlgoException, InterruptedException;

    @Override
    public String toString() {
        return getName();
    }
}
