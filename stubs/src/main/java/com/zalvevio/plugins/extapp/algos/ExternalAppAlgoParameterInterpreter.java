// Stand-in for the absent workbench host.
package com.zalvevio.plugins.extapp.algos;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.algorithm.parameter.keys.Keys;
import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.client.thin.model.command.ServerCommandReference;
import com.zalvevio.client.thin.model.command.clexe.CommandLineExecuterParameters;
import com.zalvevio.client.thin.model.command.clexe.types.UserClArg;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The parameters of an external application: one text key per user argument of its command line. */
public class ExternalAppAlgoParameterInterpreter extends AlgoParametersInterpreter {
    private final ServerCommandReference reference;
    private final Map<String, Key<String>> argumentKeys = new LinkedHashMap<>();

    public ExternalAppAlgoParameterInterpreter(AlgoParameters parameters, ServerCommandReference reference, ApplicationContext context) {
        super(parameters);
        this.reference = reference;
        List<UserClArg> arguments = new ArrayList<>();
        if (reference.getCommandParameters() instanceof CommandLineExecuterParameters) {
            arguments.addAll(((CommandLineExecuterParameters) reference.getCommandParameters()).getUserArguments());
        }
        for (UserClArg arg : arguments) {
            Key<String> key = Keys.newKey(this, arg.getId(), String.class)
                    .labelled(arg.getDisplayName() == null ? arg.getId() : arg.getDisplayName())
                    .describedAs(arg.getDescription()).done();
            argumentKeys.put(arg.getId(), key);
        }
    }

    @Override
    public String getClassKey() {
        return "external_app_" + reference.getId();
    }

    /** The key of the user argument with the id, or null. */
    public Key<String> getArgumentKey(String argumentId) {
        return argumentKeys.get(argumentId);
    }
}
