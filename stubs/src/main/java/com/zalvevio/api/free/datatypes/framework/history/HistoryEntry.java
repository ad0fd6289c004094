// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.framework.history;

import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

// One line of an object's history: what was done, with which parameters, from which objects.
public class HistoryEntry implements java.io.Serializable {
    private final String description;
    private final Date date = new Date();
    private final String user = System.getProperty("user.name", "");
    private String comment = "";
    private final List<String[]> parameterEntries = new ArrayList<>();
    private final List<String> referredObjects = new ArrayList<>();

    public HistoryEntry(String description) {
        this.description = description;
    }

    public HistoryEntry(String description, ApplicationContext context) {
        this(description);
    }

    public HistoryEntry(String description, WorkbenchManager manager) {
        this(description);
    }

    public String getDescription() {
        return description;
    }

    public Date getDate() {
        return date;
    }

    public String getUser() {
        return user;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment == null ? "" : comment;
    }

    public void addParameterEntry(String entry) {
        parameterEntries.add(new String[] {entry, null});
    }

    public void addParameterEntry(String key, String value) {
        parameterEntries.add(new String[] {key, value});
    }

    public List<String[]> getParameterEntries() {
        return Collections.unmodifiableList(parameterEntries);
    }

    public void addReferredObject(ClcObject object) {
        if (object != null) {
            referredObjects.add(object.getName());
        }
    }

    public void addReferredObjects(ClcObject[] objects) {
        if (objects != null) {
            for (ClcObject o : objects) {
                addReferredObject(o);
            }
        }
    }

    public List<String> getReferredObjectNames() {
        return Collections.unmodifiableList(referredObjects);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(description == null ? "" : description);
        for (String[] p : parameterEntries) {
            sb.append("\n  ").append(p[0]);
            if (p[1] != null) {
                sb.append(" = ").append(p[1]);
            }
        }
        if (!comment.isEmpty()) {
            sb.append("\n  ").append(comment);
        }
        return sb.toString();
    }
}
