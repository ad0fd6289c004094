// Stand-in for the absent workbench host.
package com.zalvevio.api.base.algorithm;

/** Names a channel of an algorithm and the type of objects on it. */
public interface ChannelDescription<T> {
    String getName();

    Class<? extends T> getType();

    Multiplicity getMultiplicity();
}
