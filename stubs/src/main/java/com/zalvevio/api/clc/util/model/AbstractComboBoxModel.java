// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.util.model;

public abstract class AbstractComboBoxModel<T> {
}
