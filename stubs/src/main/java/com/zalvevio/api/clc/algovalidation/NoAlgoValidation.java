// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.algovalidation;

public @interface NoAlgoValidation {
}
