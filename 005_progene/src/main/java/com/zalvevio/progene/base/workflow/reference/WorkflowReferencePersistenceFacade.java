package com.zalvevio.progene.base.workflow.reference;

import com.zalvevio.api.base.persistence.model.PersistenceModel;
import com.zalvevio.api.base.util.clcurl.ClcUrl;
import com.zalvevio.api.clc.workflows.bean.WorkflowReferenceObject;
import com.zalvevio.api.free.datatypes.ClcObject;

import java.util.List;

/**
 * Storage of the reference data a workflow refers to. Reference data lives under the
 * {@value #REFERENCES_FOLDER} folder of the local or the server file system; workflows refer to it
 * by urls of the form {@code clc://local/CLC_References/<path>} or {@code clc://server/CLC_References/<path>}.
 */
public interface WorkflowReferencePersistenceFacade {

    String REFERENCES_FOLDER = "CLC_References";
    String LOCAL_PREFIX = "clc://local/" + REFERENCES_FOLDER + "/";
    String SERVER_PREFIX = "clc://server/" + REFERENCES_FOLDER + "/";

    enum DataLocation {
        NONE, LOCAL, SERVER
    }

    DataLocation getReferenceDataLocation(ClcUrl<?> clcUrl);

    List<WorkflowReferenceObject> createReferenceData(List<ClcObject> objects);

    PersistenceModel getPersistenceModel(ClcUrl<?> clcUrl);

    static boolean isReferenceUrl(String url) {
        return isLocalReferenceUrl(url) || isServerReferenceUrl(url);
    }

    static boolean isLocalReferenceUrl(String url) {
        return url != null && url.startsWith(LOCAL_PREFIX);
    }

    static boolean isServerReferenceUrl(String url) {
        return url != null && url.startsWith(SERVER_PREFIX);
    }

    /** The path below the references folder, or null for a url that is not a reference url. */
    static String getPathFromReferenceUrl(String url) {
        if (isLocalReferenceUrl(url)) {
            return url.substring(LOCAL_PREFIX.length());
        }
        if (isServerReferenceUrl(url)) {
            return url.substring(SERVER_PREFIX.length());
        }
        return null;
    }
}
