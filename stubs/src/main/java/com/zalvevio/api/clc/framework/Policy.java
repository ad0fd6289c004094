// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.framework;

public abstract class Policy {
}
