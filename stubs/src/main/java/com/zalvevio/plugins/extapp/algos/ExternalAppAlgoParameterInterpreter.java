// Stand-in for the absent workbench host.
package com.zalvevio.plugins.extapp.algos;

public abstract class ExternalAppAlgoParameterInterpreter {
}
