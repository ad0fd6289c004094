package com.zalvevio.progene;

/** Holds the counter that DnaHmmTrainer reads. */
public class ProgeneCounters {
    public static int counter;
}
