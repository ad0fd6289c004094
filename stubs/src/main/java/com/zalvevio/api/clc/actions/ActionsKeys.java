// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.actions;

public abstract class ActionsKeys {
}
