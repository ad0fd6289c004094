// Stand-in for the absent workbench host.
package com.zalvevio.api.free.util;

public abstract class HtmlTools {
}
