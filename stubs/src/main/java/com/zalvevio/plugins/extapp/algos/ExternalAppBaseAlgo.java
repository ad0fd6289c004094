// Stand-in for the absent workbench host.
package com.zalvevio.plugins.extapp.algos;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.InputChannel;
import com.zalvevio.api.base.algorithm.Multiplicity;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;
import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.client.thin.model.command.ServerCommandReference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** An external application configured on a server, described as an algorithm (it runs on the server). */
public abstract class ExternalAppBaseAlgo extends Algo {
    private final String name;
    private final ServerCommandReference reference;
    private final List<InputChannel<? extends ClcObject>> inputChannels = new ArrayList<>();

    protected ExternalAppBaseAlgo(ApplicationContext applicationContext, String name, ServerCommandReference reference) {
        super(applicationContext);
        this.name = name;
        this.reference = reference;
    }

    public ServerCommandReference getServerCommandReference() {
        return reference;
    }

    /** One input channel taking any data element. */
    protected void createChannels() {
        inputChannels.clear();
        inputChannels.add(new InputChannel<ClcObject>("input", ClcObject.class, Multiplicity.AT_LEAST_ONE));
    }

    @Override
    public List<? extends InputChannel<? extends ClcObject>> getInputChannels() {
        return Collections.unmodifiableList(inputChannels);
    }

    @Override
    public Collection<? extends AlgoParametersInterpreter> getInterpreters(AlgoParameters parameters) {
        return Collections.singletonList(new ExternalAppAlgoParameterInterpreter(parameters, reference, getApplicationContext()));
    }

    @Override
    public String getClassKey() {
        return "external_app_" + reference.getId();
    }

    @Override
    public String getName() {
        return name;
    }
}
