// Stand-in for the absent workbench host.
package com.zalvevio.api.progene.workflow.refdata;

public interface SelectAmongMultipleOptionsInput {
}
