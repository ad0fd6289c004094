// Stand-in for the absent workbench host.
package com.zalvevio.api.free.editors.framework;

public enum AreaSplitType {
    BOTTOMSPLIT
}
