/*
 * Works out the single workflow role that a parameter's values imply, if there is one; both the
 * planning of role migrations and their later application use it.
 */
package com.zalvevio.progene.workflow.migration.role;

import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;
import com.zalvevio.api.base.algorithm.parameter.Parameter;
import com.zalvevio.progene.base.workflow.reference.WorkflowReferencePersistenceFacade;
import com.zalvevio.progene.workflow.execution.refdata.ReferenceElementUrl;

import java.util.List;

class RoleMigrationCommons {

    /**
     * @param parameter parameter
     * @return common role, null when roles are different or when not all values are from the reference data.
     */
    public static String tryGetRole(Parameter<?> parameter) {
        List<?> values = parameter.getValues();
        String role = null;
        // The check ends with null at the first value that is not a reference-data URL, cannot be
        // parsed, or has a location that differs from the first one. An empty value list also
        // gives null because the role is never set. For example, values with locations A and A
        // give A, while A and B give null.
        for (Object value : values) {
            if (!(value instanceof ClcUrlBean)) {
                return null;
            }
            ClcUrlBean urlBean = (ClcUrlBean) value;
            String url = urlBean.getUrl();
            if (!WorkflowReferencePersistenceFacade.isReferenceUrl(url)) {
                return null;
            }
            ReferenceElementUrl referenceElementUrl;
            try {
                referenceElementUrl = ReferenceElementUrl.fromUrl(url);
            } catch (IllegalArgumentException e) {
                return null;
            }
            String curRole = referenceElementUrl.getLocation();
            if (role == null) {
                role = curRole;
            } else {
                if (!role.equals(curRole)) {
                    return null;
                }
            }
        }
        return role;
    }
}
