// Stand-in for the absent workbench host.
package com.zalvevio.plugins.editors.structural;

public abstract class g {
}
