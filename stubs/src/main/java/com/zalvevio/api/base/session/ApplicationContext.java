// Stand-in for the absent workbench host.
package com.zalvevio.api.base.session;

public abstract class ApplicationContext {
}
