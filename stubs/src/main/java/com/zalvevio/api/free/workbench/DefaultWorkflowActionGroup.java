// Stand-in for the absent workbench host.
package com.zalvevio.api.free.workbench;

import com.zalvevio.api.base.framework.ClcPlugin;
import com.zalvevio.api.free.actions.framework.ActionGroup;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.gui.icon.ClcIcon;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A plain WorkflowActionGroup: keeps its tools (one per plugin id) and sub groups. */
public class DefaultWorkflowActionGroup implements WorkflowActionGroup {
    private final String classKey;
    private final String name;
    private final Map<String, ClcPlugin> plugins = new LinkedHashMap<>();
    private final List<WorkflowActionGroup> childGroups = new ArrayList<>();
    private final Map<String, Integer> preservedOrder = new HashMap<>();
    private ClcIcon openIcon;
    private ClcIcon closeIcon;
    private int preferredMenuLocation;
    private List<String> childOrder = new ArrayList<>();
    private String tooltip;

    public DefaultWorkflowActionGroup(String name) {
        this(name, name);
    }

    public DefaultWorkflowActionGroup(String classKey, String name) {
        this.classKey = classKey;
        this.name = name;
    }

    /** The key under which a tool is kept; tools with the same key replace each other. */
    protected String getPluginId(ClcPlugin plugin) {
        return plugin.getClassKey();
    }

    @Override
    public String getClassKey() {
        return classKey;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public List<WorkflowActionGroup> getChildGroups() {
        return childGroups;
    }

    @Override
    public Collection<ClcPlugin> getPlugins() {
        return new AbstractPluginView();
    }

    @Override
    public void add(ClcPlugin plugin) {
        plugins.put(getPluginId(plugin), plugin);
    }

    @Override
    public void add(WorkflowActionGroup childGroup) {
        childGroups.add(childGroup);
    }

    @Override
    public void addAll(Collection<? extends ClcPlugin> toAdd) {
        for (ClcPlugin p : toAdd) {
            add(p);
        }
    }

    @Override
    public void addPreserveOrderFromActionGroup(ActionGroup source, List<? extends ClcAction> actions) {
        List<ClcAction> order = source.getContainedActions();
        for (ClcAction a : actions) {
            add(a);
            int index = order.indexOf(a);
            preservedOrder.put(getPluginId(a), index < 0 ? order.size() : index);
        }
    }

    @Override
    public void remove(ClcPlugin plugin) {
        plugins.remove(getPluginId(plugin));
        preservedOrder.remove(getPluginId(plugin));
    }

    @Override
    public boolean contains(ClcPlugin plugin) {
        return plugins.containsKey(getPluginId(plugin));
    }

    /** Tools added with their source group's order come first in that order; the rest follow in the default order. */
    @Override
    public Comparator<? super ClcPlugin> getPluginOrderer() {
        return (p1, p2) -> {
            Integer o1 = preservedOrder.get(getPluginId(p1));
            Integer o2 = preservedOrder.get(getPluginId(p2));
            if (o1 != null && o2 != null) {
                return Integer.compare(o1, o2);
            }
            if (o1 != null || o2 != null) {
                return o1 != null ? -1 : 1;
            }
            return WorkflowActionPluginOrderer.INSTANCE.compare(p1, p2);
        };
    }

    @Override
    public ClcIcon getOpenIcon() {
        return openIcon;
    }

    @Override
    public void setOpenIcon(ClcIcon icon) {
        this.openIcon = icon;
    }

    @Override
    public ClcIcon getCloseIcon() {
        return closeIcon;
    }

    @Override
    public void setCloseIcon(ClcIcon icon) {
        this.closeIcon = icon;
    }

    @Override
    public int getPreferredMenuLocation() {
        return preferredMenuLocation;
    }

    @Override
    public void setPreferredMenuLocation(int location) {
        this.preferredMenuLocation = location;
    }

    @Override
    public List<String> getChildOrder() {
        return childOrder;
    }

    @Override
    public void setChildOrder(List<String> childOrder) {
        this.childOrder = childOrder == null ? new ArrayList<>() : new ArrayList<>(childOrder);
    }

    @Override
    public String getTooltip() {
        return tooltip;
    }

    @Override
    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }

    @Override
    public String toString() {
        return name;
    }

    /** A live view of the tools: removing through it removes from the group. */
    private final class AbstractPluginView extends java.util.AbstractCollection<ClcPlugin> {
        @Override
        public Iterator<ClcPlugin> iterator() {
            Iterator<Map.Entry<String, ClcPlugin>> it = plugins.entrySet().iterator();
            return new Iterator<ClcPlugin>() {
                private String lastKey;

                @Override
                public boolean hasNext() {
                    return it.hasNext();
                }

                @Override
                public ClcPlugin next() {
                    Map.Entry<String, ClcPlugin> e = it.next();
                    lastKey = e.getKey();
                    return e.getValue();
                }

                @Override
                public void remove() {
                    it.remove();
                    preservedOrder.remove(lastKey);
                }
            };
        }

        @Override
        public int size() {
            return plugins.size();
        }
    }
}
