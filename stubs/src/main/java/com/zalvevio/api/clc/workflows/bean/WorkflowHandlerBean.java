// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflows.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WorkflowHandlerBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String classKey;
    private String name;
    private String description;
    private boolean modifying;
    private String connectedType;
    private int lowerBound;
    private Integer upperBound;
    private List<String> types = new ArrayList<>();
    private Map<String, List<String>> subtypes = new LinkedHashMap<>();

    public String getClassKey() { return classKey; }
    public void setClassKey(String classKey) { this.classKey = classKey; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public boolean isModifying() { return modifying; }
    public void setModifying(boolean modifying) { this.modifying = modifying; }
    public String getConnectedType() { return connectedType; }
    public void setConnectedType(String connectedType) { this.connectedType = connectedType; }
    public int getLowerBound() { return lowerBound; }
    public void setLowerBound(int lowerBound) { this.lowerBound = lowerBound; }
    public Integer getUpperBound() { return upperBound; }
    public void setUpperBound(Integer upperBound) { this.upperBound = upperBound; }
    public List<String> getTypes() { return types; }
    public void setTypes(List<String> types) { this.types = new ArrayList<>(types); }
    public Map<String, List<String>> getSubtypes() { return subtypes; }
    public void setSubtypes(Map<String, List<String>> subtypes) { this.subtypes = new LinkedHashMap<>(subtypes); }
}
