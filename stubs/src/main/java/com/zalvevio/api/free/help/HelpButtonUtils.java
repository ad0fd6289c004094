// Stand-in for the absent workbench host.
package com.zalvevio.api.free.help;

public abstract class HelpButtonUtils {
}
