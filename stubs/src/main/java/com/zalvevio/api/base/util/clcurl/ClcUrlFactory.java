// Stand-in for the absent workbench host.
package com.zalvevio.api.base.util.clcurl;

import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.base.persistence.accesscontrol.AuthenticationFailureException;
import com.zalvevio.api.base.persistence.model.PersistenceModel;
import com.zalvevio.api.base.persistence.model.PersistenceModelManager;
import com.zalvevio.api.base.persistence.model.PersistenceStructure;
import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.free.datatypes.ClcObject;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/** Reads clc urls and resolves them to files and data objects. */
public final class ClcUrlFactory {
    /** Location id for objects that are only held in memory. */
    public static final String MEMORY_LOCATION = "memory";

    private static final Map<String, ClcObject> MEMORY_OBJECTS = new ConcurrentHashMap<>();
    private static final Map<ClcObject, String> MEMORY_IDS = new WeakHashMap<>();
    private static int nextMemoryId = 1;

    private ClcUrlFactory() {
    }

    /** The url in the text: clc://local/, clc://server/, clc://serverfile/, clc://cloud/, file:// or a plain absolute path. */
    public static ClcUrl<?> createClcUrl(String url) throws InvalidClcUrlException {
        if (url == null || url.isEmpty()) {
            throw new InvalidClcUrlException("Empty url");
        }
        if (url.startsWith(ClcLocalObjectUrl.PREFIX)) {
            String rest = url.substring(ClcLocalObjectUrl.PREFIX.length());
            int slash = rest.indexOf('/');
            if (slash <= 0) {
                throw new InvalidClcUrlException("No location in url: " + url);
            }
            return new ClcLocalObjectUrl(rest.substring(0, slash), rest.substring(slash + 1));
        }
        if (url.startsWith(ClcServerObjectUrl.PREFIX)) {
            return new ClcServerObjectUrl(url.substring(ClcServerObjectUrl.PREFIX.length()));
        }
        if (url.startsWith(ClcServerFileUrl.PREFIX)) {
            return new ClcServerFileUrl(url.substring(ClcServerFileUrl.PREFIX.length()));
        }
        if (url.startsWith(ClcCloudFileUrl.PREFIX)) {
            return new ClcCloudFileUrl(url.substring(ClcCloudFileUrl.PREFIX.length()));
        }
        if (url.startsWith(ClcLocalFileUrl.PREFIX)) {
            return new ClcLocalFileUrl(url.substring(ClcLocalFileUrl.PREFIX.length()));
        }
        if (new File(url).isAbsolute()) {
            return new ClcLocalFileUrl(url);
        }
        throw new InvalidClcUrlException("Not a valid url: " + url);
    }

    public static ClcFileUrl castToFileUrl(ClcUrl<?> url) throws InvalidClcUrlException {
        if (!(url instanceof ClcFileUrl)) {
            throw new InvalidClcUrlException("Not a file url: " + url);
        }
        return (ClcFileUrl) url;
    }

    public static ClcLocalFileUrl getLocalFileUrl(String path) {
        return new ClcLocalFileUrl(path);
    }

    public static ClcFileUrl getServerFileUrl(String path) {
        return new ClcServerFileUrl(path);
    }

    /** The file named by the url (its path; only local files exist on this computer). */
    public static File getFileFrom(ClcFileUrl url) {
        return new File(url.getResource());
    }

    /** The url of the object: its stored address, or one for the object held in memory. */
    public static synchronized ClcObjectUrl getObjectUrl(ClcObject object) {
        Object o = object;
        if (o instanceof PersistenceStructure) {
            PersistenceStructure s = (PersistenceStructure) o;
            PersistenceModel model = modelOf(s);
            if (model != null && s.getId() != null) {
                return new ClcLocalObjectUrl(model.getId(), s.getId());
            }
        }
        String id = MEMORY_IDS.get(object);
        if (id == null) {
            id = String.valueOf(nextMemoryId++);
            MEMORY_IDS.put(object, id);
            MEMORY_OBJECTS.put(id, object);
        }
        return new ClcLocalObjectUrl(MEMORY_LOCATION, id);
    }

    /** The object the url names: one held in memory, or the object of a stored element; null when not found. */
    public static ClcObject getObjectFrom(ClcObjectUrl url) {
        if (url instanceof ClcLocalObjectUrl && MEMORY_LOCATION.equals(((ClcLocalObjectUrl) url).getLocationId())) {
            return MEMORY_OBJECTS.get(url.getResource());
        }
        PersistenceStructure s = find(url, null);
        return s == null ? null : s.getObject();
    }

    public static PersistenceStructure getPersistenceStructureFrom(ApplicationContext context, ClcObjectUrl url)
        throws PersistenceException, AuthenticationFailureException {
        return find(url, null);
    }

    public static PersistenceStructure getPersistenceStructureFrom(ApplicationContext context, ClcObjectUrl url, PersistenceModel model)
        throws PersistenceException, AuthenticationFailureException {
        return find(url, model);
    }

    /** True for urls that name an existing file or object; other kinds of text count as resolvable. */
    public static boolean isUrlResolvable(ApplicationContext context, String url)
        throws InvalidClcUrlException, PersistenceException, AuthenticationFailureException {
        ClcUrl<?> u;
        try {
            u = createClcUrl(url);
        } catch (InvalidClcUrlException e) {
            return false;
        }
        if (u instanceof ClcLocalFileUrl) {
            return getFileFrom((ClcLocalFileUrl) u).exists();
        }
        if (u instanceof ClcObjectUrl) {
            return getObjectFrom((ClcObjectUrl) u) != null;
        }
        return true;
    }

    private static PersistenceStructure find(ClcObjectUrl url, PersistenceModel model) {
        Object o = MEMORY_LOCATION.equals(url instanceof ClcLocalObjectUrl ? ((ClcLocalObjectUrl) url).getLocationId() : null)
            ? MEMORY_OBJECTS.get(url.getResource()) : null;
        if (o instanceof PersistenceStructure) {
            return (PersistenceStructure) o;
        }
        PersistenceModelManager pmm = PersistenceModelManager.getInstance();
        PersistenceModel m = model;
        if (m == null && url instanceof ClcLocalObjectUrl) {
            m = pmm.getPersistenceModel(((ClcLocalObjectUrl) url).getLocationId());
        }
        if (m != null && m.exists(url.getResource())) {
            return m.findStructure(url.getResource());
        }
        return null;
    }

    private static PersistenceModel modelOf(PersistenceStructure s) {
        PersistenceStructure p = s;
        while (p != null && !(p instanceof PersistenceModel)) {
            p = p.getParent();
        }
        return (PersistenceModel) p;
    }
}
