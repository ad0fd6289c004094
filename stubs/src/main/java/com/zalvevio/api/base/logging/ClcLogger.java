// Stand-in for the absent workbench host.
package com.zalvevio.api.base.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Log categories; each logs through slf4j under its own name. */
public enum ClcLogger {
    Algo, Core, Plugin, UserInterface, Workflow;

    private Logger logger() {
        return LoggerFactory.getLogger("progene." + name());
    }

    public static Logger getLogger(ClcLogger category, String name) {
        return LoggerFactory.getLogger("progene." + category.name() + "." + name);
    }

    public static Logger getLogger(ClcLogger category, Class<?> type) {
        return getLogger(category, type.getSimpleName());
    }

    /** slf4j form: {} placeholders, a trailing exception is logged with its trace. */
    public void error(String message, Object... args) {
        logger().error(message, args);
    }

    public void warn(String message, Object... args) {
        logger().warn(message, args);
    }

    public void info(String message, Object... args) {
        logger().info(message, args);
    }

    public void debug(String message, Object... args) {
        logger().debug(message, args);
    }
}
