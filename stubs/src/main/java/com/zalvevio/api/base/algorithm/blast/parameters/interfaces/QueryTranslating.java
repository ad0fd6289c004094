// Stand-in for the absent workbench host.
package com.zalvevio.api.base.algorithm.blast.parameters.interfaces;

/** Settings of a program that translates the query. */
public interface QueryTranslating {
    int getQueryGeneticCode();

    void setQueryGeneticCode(int geneticCode);
}
