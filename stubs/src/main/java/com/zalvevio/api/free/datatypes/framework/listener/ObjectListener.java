// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.framework.listener;

public interface ObjectListener {
    void eventOccurred(ObjectEvent event);
}
