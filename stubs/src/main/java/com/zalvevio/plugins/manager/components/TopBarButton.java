// Stand-in for the absent workbench host.
package com.zalvevio.plugins.manager.components;

public abstract class TopBarButton {
}
