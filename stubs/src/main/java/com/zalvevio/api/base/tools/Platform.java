// Stand-in for the absent workbench host.
package com.zalvevio.api.base.tools;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.InputEvent;

/** The operating system the program runs on. */
public enum Platform {
    WINDOWS, MAC, LINUX, OTHER;

    public static Platform getCurrentPlatform() {
        String os = System.getProperty("os.name", "").toLowerCase();
        if (os.startsWith("windows")) {
            return WINDOWS;
        }
        if (os.startsWith("mac")) {
            return MAC;
        }
        return os.contains("linux") ? LINUX : OTHER;
    }

    public static boolean isMacOSX() {
        return getCurrentPlatform() == MAC;
    }

    public static String getLineSeparator() {
        return System.lineSeparator();
    }

    public static int getProcessorCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    /** The number of processors the program may use. */
    public static int getMaxProcessorCount() {
        return getProcessorCount();
    }

    /** The menu shortcut modifier: Command on Mac, Control elsewhere. */
    public static int getControlOrCommandMask() {
        if (GraphicsEnvironment.isHeadless()) {
            return isMacOSX() ? InputEvent.META_DOWN_MASK : InputEvent.CTRL_DOWN_MASK;
        }
        return Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
    }

    public static String getControlOrCommandName() {
        return isMacOSX() ? "Command" : "Ctrl";
    }
}
