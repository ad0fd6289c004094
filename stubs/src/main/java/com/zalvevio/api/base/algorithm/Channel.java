// Stand-in for the absent workbench host.
package com.zalvevio.api.base.algorithm;

/** An input or output of an algorithm. */
public abstract class Channel<T> implements ChannelDescription<T> {
    private final String name;
    private final Class<? extends T> type;
    private final Multiplicity multiplicity;

    protected Channel(String name, Class<? extends T> type, Multiplicity multiplicity) {
        this.name = name;
        this.type = type;
        this.multiplicity = multiplicity;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Class<? extends T> getType() {
        return type;
    }

    @Override
    public Multiplicity getMultiplicity() {
        return multiplicity;
    }

    @Override
    public String toString() {
        return name;
    }
}
