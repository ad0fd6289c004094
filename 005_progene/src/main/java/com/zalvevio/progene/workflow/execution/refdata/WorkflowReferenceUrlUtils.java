/*
 * Converts reference-data urls between the local and server forms and builds url beans for
 * objects. Reference urls are recognised through WorkflowReferencePersistenceFacade, while the
 * canonical check and the two prefixes are plain string tests. getUrlOnLocation rewrites a url
 * only when its form and the target location disagree, and tryResolveToReferenceUrl builds a
 * reference url from an object's folder path and its persistence model.
 */
package com.zalvevio.progene.workflow.execution.refdata;

import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;
import com.zalvevio.api.base.algorithm.parameter.ClcUrlBeanImpl;
import com.zalvevio.api.base.algorithm.parameter.ParameterFactory;
import com.zalvevio.api.base.algorithm.parameter.ParameterFactoryManager;
import com.zalvevio.api.base.persistence.model.PersistenceContainer;
import com.zalvevio.api.base.persistence.model.PersistenceModel;
import com.zalvevio.api.base.persistence.model.PersistenceUtil;
import com.zalvevio.api.base.persistence.model.ServerPersistenceModel;
import com.zalvevio.api.clc.referencedata.ReferenceDataLocation;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.progene.base.workflow.reference.WorkflowReferencePersistenceFacade;

public class WorkflowReferenceUrlUtils {
    public static final String LOCAL_URL_PREFIX = "clc://local/";
    public static final String SERVER_URL_PREFIX = "clc://server/";

    public static boolean isReferenceUrl(String url) {
        return WorkflowReferencePersistenceFacade.isReferenceUrl(url);
    }

    /**
     * Canonical means the server form under the CLC_References folder; by this test a
     * local-prefixed url is never canonical.
     */
    public static boolean isCanonicalReferenceUrl(String url) {
        return url.startsWith("clc://server/CLC_References/");
    }

    /**
     * Swaps the server prefix for the local prefix, keeping CLC_References/ and the facade's path;
     * input that is not canonical throws IllegalArgumentException.
     */
    public static String createLocalUrlFromCanonicalReferenceUrl(String referenceUrl) {
        if (!WorkflowReferenceUrlUtils.isCanonicalReferenceUrl(referenceUrl)) {
            throw new IllegalArgumentException(String.format("The url '%s' is not a canonical references url", referenceUrl));
        }
        return LOCAL_URL_PREFIX + "CLC_References/" + WorkflowReferencePersistenceFacade.getPathFromReferenceUrl(referenceUrl);
    }


    /**
     * Rewrites a local reference url requested on SERVER, or a server reference url requested on
     * LOCAL; every other combination, including a url already in the target form, comes back
     * unchanged. A non-reference url throws IllegalArgumentException.
     */
    public static String getUrlOnLocation(String referenceUrl, ReferenceDataLocation location) {
        if (!WorkflowReferenceUrlUtils.isReferenceUrl(referenceUrl)) {
            throw new IllegalArgumentException("The URL " + referenceUrl + " is not a reference url");
        }

        if (WorkflowReferencePersistenceFacade.isLocalReferenceUrl(referenceUrl) && ReferenceDataLocation.SERVER == location) {
                return SERVER_URL_PREFIX + "CLC_References/" + WorkflowReferencePersistenceFacade.getPathFromReferenceUrl(referenceUrl);
        }

        if (WorkflowReferencePersistenceFacade.isServerReferenceUrl(referenceUrl) && ReferenceDataLocation.LOCAL == location) {
            return createLocalUrlFromCanonicalReferenceUrl(referenceUrl);
        }

        return referenceUrl;
    }

    /**
     * Objects whose parent path does not start with CLC_References get the factory's ordinary
     * bean. Otherwise the url is built by hand from the parent path and the name. It takes the
     * server prefix when the object's persistence model is a ServerPersistenceModel, and the local
     * prefix otherwise. For example, parent path CLC_References/genomes and name hg on a local
     * model give the local prefix followed by CLC_References/genomes/hg.
     */
    public static ClcUrlBean tryResolveToReferenceUrl(ClcObject o) {
        ParameterFactory pf = ParameterFactoryManager.getParameterFactory();

        PersistenceContainer parent = o.getParent();
        final String parentPath = PersistenceUtil.getPath(parent);

        if (!parentPath.startsWith("CLC_References")) {
            return pf.createClcUrl(o);
        }

        final String name = o.getName();
        final String path = parentPath + "/" + o.getName();
        PersistenceModel pm = o.getPersistenceModel();
        final String prefix = (pm instanceof ServerPersistenceModel) ? SERVER_URL_PREFIX : LOCAL_URL_PREFIX;
        final String url = prefix + path;
        return new ClcUrlBeanImpl(name, url, o);
    }

    /**
     * Return {@code true} if a given {@code url} represents a URL to non-reference data on a given {@code location}.
     *
     * @param url      The url we need to resolve.
     * @param location The location of data we want in the destination.
     * @return {@code true} if a url we need to resolve is an url to non-reference data on the given location
     */
    public static boolean isNonReferenceUrlOnLocation(String url, ReferenceDataLocation location) {
        // True when url and location are both local, or when neither is. For example, a
        // local-prefixed url with SERVER gives false, and a server url with SERVER gives true; any
        // url without the local prefix counts as non-local.
        final boolean localUrl = url.startsWith(LOCAL_URL_PREFIX);
        final boolean localLocation = ReferenceDataLocation.LOCAL == location;
        return localUrl == localLocation;
    }
}
