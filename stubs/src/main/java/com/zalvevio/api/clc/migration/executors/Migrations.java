// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.migration.executors;

public abstract class Migrations {
}
