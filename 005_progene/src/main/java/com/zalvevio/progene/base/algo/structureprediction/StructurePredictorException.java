package com.zalvevio.progene.base.algo.structureprediction;

/** A structure model that cannot be made; the message says why. */
public class StructurePredictorException extends Exception {
    private static final long serialVersionUID = 1L;

    public StructurePredictorException(String message) {
        super(message);
    }
}
