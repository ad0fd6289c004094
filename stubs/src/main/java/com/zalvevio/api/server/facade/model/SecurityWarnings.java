// Stand-in for the absent workbench host.
package com.zalvevio.api.server.facade.model;

public class SecurityWarnings {
}
