// Stand-in for the absent workbench host.
package com.zalvevio.api.base.util;

public abstract class DistributionCalculator {
}
