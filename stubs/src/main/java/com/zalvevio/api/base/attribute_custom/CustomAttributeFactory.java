// Stand-in for the absent workbench host.
package com.zalvevio.api.base.attribute_custom;

public abstract class CustomAttributeFactory {
}
