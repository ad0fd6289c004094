// Stand-in for the absent workbench host.
package com.zalvevio.api.free.actions.framework;

// The kinds of action group, shared by groups and the plug-ins that make them.
public interface ActionGroupTypes {
    /** How a group shows in menus: as an area between separators or as a submenu. */
    final class GroupType {
        private final String name;

        private GroupType(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    GroupType AREATYPE = new GroupType("area");
    GroupType SUBMENUTYPE = new GroupType("submenu");
}
