// Stand-in for the absent workbench host.
package com.zalvevio.api.progene.base.algo;

public abstract class ProgeneAlgoFacade {
}
