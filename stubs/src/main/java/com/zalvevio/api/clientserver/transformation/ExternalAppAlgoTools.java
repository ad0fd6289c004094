// Stand-in for the absent workbench host.
package com.zalvevio.api.clientserver.transformation;

import com.zalvevio.client.thin.model.command.algo.parameter.AlgoParameterBean;
import com.zalvevio.client.thin.model.command.clexe.CommandLineExecuterParameters;
import com.zalvevio.client.thin.model.command.clexe.types.UserClArg;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class ExternalAppAlgoTools {
    public static class AlgoParameterContext {
        public final AlgoParameterBean algoParameterBean;

        public AlgoParameterContext(AlgoParameterBean algoParameterBean) {
            this.algoParameterBean = algoParameterBean;
        }
    }

    // One parameter bean per user argument id, in command order.
    public static Map<String, AlgoParameterContext> createUserArgIdAlgoParamMap(CommandLineExecuterParameters params) {
        Map<String, AlgoParameterContext> map = new LinkedHashMap<>();
        for (UserClArg arg : getUserArgsCommandOrdered(params)) {
            map.put(arg.getId(), new AlgoParameterContext(new AlgoParameterBean(arg.getId(), null)));
        }
        return map;
    }

    // The user arguments in the order the command holds them.
    public static List<UserClArg> getUserArgsCommandOrdered(CommandLineExecuterParameters params) {
        return new ArrayList<>(params.getUserArguments());
    }
}
