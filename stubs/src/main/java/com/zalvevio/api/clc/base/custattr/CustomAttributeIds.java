// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.custattr;

public abstract class CustomAttributeIds {
}
