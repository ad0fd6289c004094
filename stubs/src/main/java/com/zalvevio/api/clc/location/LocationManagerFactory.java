// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.location;

public abstract class LocationManagerFactory {
}
