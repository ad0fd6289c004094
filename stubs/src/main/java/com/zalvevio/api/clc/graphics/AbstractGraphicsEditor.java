// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.graphics;

public abstract class AbstractGraphicsEditor {
}
