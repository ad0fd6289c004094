// Stand-in for the absent workbench host.
package com.zalvevio.client.thin.model.command.clexe.types;

import com.zalvevio.client.thin.model.clcurl.ClcUrlParameter;
import com.zalvevio.client.thin.model.command.ServerCommandReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Data exported from the data store and handed to the command as a file.
public class TypeExportCommandOutput extends UserClArg {
    private final List<ClcUrlParameter> exportCmdInputclcRefs = new ArrayList<>();
    private final Map<String, String> userArgIdToExportAlgoParamIdMap = new HashMap<>();
    private final String exportPluginClassKey;
    private ServerCommandReference exportAlgoCommandDefaultParameters;

    public TypeExportCommandOutput(String id, String displayName, String description, String exportPluginClassKey) {
        super(id, displayName, description);
        this.exportPluginClassKey = exportPluginClassKey;
    }

    public List<ClcUrlParameter> getExportCmdInputclcRefs() {
        return exportCmdInputclcRefs;
    }

    public String getExportPluginClassKey() {
        return exportPluginClassKey;
    }

    public ServerCommandReference getExportAlgoCommandDefaultParameters() {
        return exportAlgoCommandDefaultParameters;
    }

    public void setExportAlgoCommandDefaultParameters(ServerCommandReference ref) {
        this.exportAlgoCommandDefaultParameters = ref;
    }

    public Map<String, String> getUserArgIdToExportAlgoParamIdMap() {
        return userArgIdToExportAlgoParamIdMap;
    }
}
