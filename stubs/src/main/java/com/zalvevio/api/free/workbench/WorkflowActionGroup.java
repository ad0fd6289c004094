// Stand-in for the absent workbench host.
package com.zalvevio.api.free.workbench;

import com.zalvevio.api.base.framework.ClcPlugin;
import com.zalvevio.api.base.framework.Identifiable;
import com.zalvevio.api.base.util.Named;
import com.zalvevio.api.free.actions.framework.ActionGroup;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.gui.icon.ClcIcon;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/** A group of the tools (actions, workflows) offered in the workflow editor's tool tree. */
public interface WorkflowActionGroup extends Identifiable, Named {
    /** The sub groups; a mutable list. */
    List<WorkflowActionGroup> getChildGroups();

    /** The tools of this group; removing through its iterator removes them from the group. */
    Collection<ClcPlugin> getPlugins();

    void add(ClcPlugin plugin);

    void add(WorkflowActionGroup childGroup);

    void addAll(Collection<? extends ClcPlugin> plugins);

    /** Adds the given actions, ordered as they stand in the source group. */
    void addPreserveOrderFromActionGroup(ActionGroup source, List<? extends ClcAction> actions);

    void remove(ClcPlugin plugin);

    boolean contains(ClcPlugin plugin);

    /** Orders the group's tools. */
    Comparator<? super ClcPlugin> getPluginOrderer();

    ClcIcon getOpenIcon();

    void setOpenIcon(ClcIcon icon);

    ClcIcon getCloseIcon();

    void setCloseIcon(ClcIcon icon);

    int getPreferredMenuLocation();

    void setPreferredMenuLocation(int location);

    List<String> getChildOrder();

    void setChildOrder(List<String> childOrder);

    String getTooltip();

    void setTooltip(String tooltip);
}
