// Stand-in for the absent workbench host.
package com.zalvevio.client.thin.model.command.clexe.types;

import com.zalvevio.client.thin.model.command.ServerCommandReference;
import java.util.HashMap;
import java.util.Map;

// A post-processing command run on the output.
public class TypeAlgoCommand extends UserClArg {
    private final Map<String, String> userArgIdToPostProcessAlgoParamIdMap = new HashMap<>();
    private ServerCommandReference postProcessCommandDefaultParameters;

    public TypeAlgoCommand(String id, String displayName, String description) {
        super(id, displayName, description);
    }

    public ServerCommandReference getPostProcessCommandDefaultParameters() {
        return postProcessCommandDefaultParameters;
    }

    public void setPostProcessCommandDefaultParameters(ServerCommandReference ref) {
        this.postProcessCommandDefaultParameters = ref;
    }

    public Map<String, String> getUserArgIdToPostProcessAlgoParamIdMap() {
        return userArgIdToPostProcessAlgoParamIdMap;
    }
}
