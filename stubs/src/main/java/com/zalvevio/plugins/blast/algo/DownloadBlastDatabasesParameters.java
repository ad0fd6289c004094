// Stand-in for the absent workbench host.
package com.zalvevio.plugins.blast.algo;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.util.clcurl.ClcFileUrl;
import java.util.Map;
import java.util.WeakHashMap;

// The download list, its size and the target folder, kept with the parameter object they belong to.
public class DownloadBlastDatabasesParameters {
    private static final class Values {
        String dlList;
        long dlSize;
        ClcFileUrl location;
    }

    private static final Map<AlgoParameters, Values> VALUES = new WeakHashMap<>();
    private final Values values;

    public DownloadBlastDatabasesParameters(AlgoParameters parameters) {
        synchronized (VALUES) {
            values = VALUES.computeIfAbsent(parameters, p -> new Values());
        }
    }

    // Each database's files followed by "|", a ";" after each database.
    public String getDLList() {
        return values.dlList;
    }

    public void setDLList(String dlList) {
        values.dlList = dlList;
    }

    public long getDLSize() {
        return values.dlSize;
    }

    public void setDLSize(long dlSize) {
        values.dlSize = dlSize;
    }

    public ClcFileUrl getLocation() {
        return values.location;
    }

    public void setLocation(ClcFileUrl location) {
        values.location = location;
    }
}
