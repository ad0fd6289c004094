// Stand-in for the absent workbench host.
package com.zalvevio.client.thin.model.qualification;

public class QualificationReport {
}
