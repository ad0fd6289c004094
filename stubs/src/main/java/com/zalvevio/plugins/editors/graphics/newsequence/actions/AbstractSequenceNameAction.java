// Stand-in for the absent workbench host.
package com.zalvevio.plugins.editors.graphics.newsequence.actions;

public abstract class AbstractSequenceNameAction {
}
