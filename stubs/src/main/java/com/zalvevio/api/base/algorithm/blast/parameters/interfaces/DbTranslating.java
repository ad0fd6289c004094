// Stand-in for the absent workbench host.
package com.zalvevio.api.base.algorithm.blast.parameters.interfaces;

/** Settings of a program that translates the database. */
public interface DbTranslating {
    int getDbGeneticCode();

    void setDbGeneticCode(int geneticCode);
}
