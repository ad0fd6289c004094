// Stand-in for the absent workbench host.
package com.zalvevio.plugins.persistencemodelnavigator;

public abstract class PersistenceModelNavigator {
}
