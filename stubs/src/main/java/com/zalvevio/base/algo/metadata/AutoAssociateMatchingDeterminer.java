// Stand-in for the absent workbench host.
package com.zalvevio.base.algo.metadata;

public abstract class AutoAssociateMatchingDeterminer {
    public static class AutoAssociateOutcome {
    }

    public static class KeyIdentifierAssociations {
    }

    public static class KeySource {
    }
}
