// Stand-in for the absent workbench host.
package com.zalvevio.api.base.algorithm.parameter.keys;

import com.zalvevio.api.base.algorithm.CollectingParameterValidationHandler;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;
import com.zalvevio.api.base.algorithm.parameter.Parameter;
import com.zalvevio.api.base.algorithm.parameter.ParameterGroup;
import com.zalvevio.api.base.algorithm.parameter.ParameterValueDefinition;
import com.zalvevio.api.base.math.misc.DoubleInt;
import com.zalvevio.api.base.math.misc.Source;
import com.zalvevio.api.base.session.ApplicationContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A typed view of one parameter: reads and writes its values in the algorithm parameters it is bound to
 * (a key not yet bound keeps its values itself); it is the source of its first value.
 */
public class Key<T> implements Source<T> {
    private final String uniqueKey;
    private final Class<T> type;
    private AlgoParameters parameters = new AlgoParameters();
    private String shortDescription;
    private String longDescription;
    private ParameterGroup group;
    private ParameterValueDefinition<? super T> valueDefinition;
    private boolean mandatory;
    private DoubleInt multiplicity = new DoubleInt(0, 1);
    private final List<T> defaults = new ArrayList<>();
    private final WorkflowSettingsForKey workflowSettings = new WorkflowSettingsForKey();

    /** An unbound key of unknown value type. */
    public Key(String uniqueKey) {
        this(uniqueKey, null);
    }

    public Key(String uniqueKey, Class<T> type) {
        this.uniqueKey = uniqueKey;
        this.type = type;
    }

    /** A key of the interpreter, bound to its parameters under the interpreter's class key. */
    public Key(AlgoParametersInterpreter interpreter, String localKey, Class<T> type) {
        this(AlgoParametersInterpreter.getUniqueKey(interpreter.getClassKey(), localKey), type);
        bindTo(interpreter.getAlgoParameters());
    }

    /** From now on the values are read from and written to the given parameters. */
    public void bindTo(AlgoParameters algoParameters) {
        this.parameters = algoParameters;
    }

    public AlgoParameters getAlgoParameters() {
        return parameters;
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    /** The key without the class key part. */
    public String getKey() {
        return AlgoParametersInterpreter.getLocalKey(uniqueKey);
    }

    public Class<T> getType() {
        return type;
    }

    public String getShortDescription() {
        return shortDescription == null ? getKey() : shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getLongDescription() {
        return longDescription == null ? getShortDescription() : longDescription;
    }

    public void setLongDescription(String longDescription) {
        this.longDescription = longDescription;
    }

    public ParameterGroup getGroup() {
        return group;
    }

    public void setGroup(ParameterGroup group) {
        this.group = group;
    }

    public ParameterValueDefinition<? super T> getValueDefinition() {
        return valueDefinition;
    }

    public void setValueDefinition(ParameterValueDefinition<? super T> valueDefinition) {
        this.valueDefinition = valueDefinition;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    /** Least and most number of values (n1, n2). */
    public DoubleInt getMultiplicity() {
        return multiplicity;
    }

    public void setMultiplicity(int min, int max) {
        this.multiplicity = new DoubleInt(min, max);
    }

    public WorkflowSettingsForKey getWorkflowSettings() {
        return workflowSettings;
    }

    public List<T> getDefaults() {
        return Collections.unmodifiableList(defaults);
    }

    @SafeVarargs
    public final void setDefaults(T... values) {
        defaults.clear();
        for (T t : values) {
            if (t != null) {
                defaults.add(t);
            }
        }
    }

    /** The stored parameter, created (holding the defaults) when missing. */
    public Parameter<T> getParameter() {
        @SuppressWarnings("unchecked")
        Parameter<T> p = (Parameter<T>) parameters.getParameter(uniqueKey);
        if (p == null) {
            p = new Parameter<>(uniqueKey, type, getShortDescription(), getLongDescription(), valueDefinition, mandatory, defaults);
            parameters.putParameter(uniqueKey, p);
        }
        return p;
    }

    /** The first value, or null. */
    @Override
    public T get() {
        return getParameter().getValue();
    }

    public List<T> getAll() {
        return getParameter().getValues();
    }

    public void put(T value) {
        getParameter().setValue(value);
    }

    public void putAll(List<? extends T> values) {
        getParameter().setValues(values);
    }

    public void putDefault() {
        getParameter().setValues(defaults);
    }

    /** Reports a missing mandatory value, too many values, and values the definition rejects. */
    public void validateCurrent(CollectingParameterValidationHandler handler, ApplicationContext context) {
        List<T> values = getAll();
        if (values.size() < multiplicity.n1 || (mandatory && values.isEmpty())) {
            handler.postMissingParameter(uniqueKey, "Missing value for " + getShortDescription());
            return;
        }
        if (values.size() > multiplicity.n2) {
            handler.postInvalidParameter(uniqueKey, "Too many values for " + getShortDescription()
                + " (at most " + multiplicity.n2 + ")");
        }
        if (valueDefinition != null) {
            for (T v : values) {
                if (!valueDefinition.isValid(v)) {
                    handler.postInvalidParameter(uniqueKey, "Invalid value for " + getShortDescription() + ": " + v
                        + (valueDefinition.getDefinition() == null ? "" : " (" + valueDefinition.getDefinition() + ")"));
                }
            }
        }
    }

    @Override
    public String toString() {
        return uniqueKey + "=" + Arrays.toString(getAll().toArray());
    }
}
