// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow;

// How the host finds the plug-in's implementation of one of its facades: the instance the launcher
// set, else the implementation class of the given name, created with its no-argument constructor.
public final class HostImplementations {
    private HostImplementations() {
    }

    public static <T> T load(Class<T> type, String implementationClassName) {
        try {
            Class<?> c = Class.forName(implementationClassName, true, type.getClassLoader());
            return type.cast(c.getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalStateException("no implementation of " + type.getName() + " (" + implementationClassName + ")", e);
        }
    }
}
