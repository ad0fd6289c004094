package com.zalvevio.progene.algorithms.probability;

/**
 * This abstract class implements a list of methods defined by ProbabilityProvider.<br>
 * <br>
 * Additionally it delivers convenience methods for all the methods defined by
 * ProbabilityProvider that does not specify which part to calculate.<br>
 * The abstract methods take an array of positions to work on, which may be
 * non-contiguous then. The convenience methods take a Starting position and
 * the number of positions to calculate on.
 */
public abstract class SequenceCalculator implements ProbabilityProvider {
    /**
     * Must be set through setDistributionProvider before any overload that uses the whole length.
     */
    protected DistributionProvider distProv;

    /**
     * Always 0 here, and setMaxLength always throws.
     */
    public int getPositionCount() { return 0; }
    public int getMaxPositionCount() { return 0; }
    public void setMaxLength(int maxLength) {
	throw new IllegalArgumentException("This Calculators can not have its maximum length set");
    }

    public void setDistributionProvider(DistributionProvider distProv) {
	this.distProv = distProv;
    }

    // Simplifying convenience methods ---------------------------------------

    public double score() { return score(0,this.distProv.getLength()); }
    public double score(int startPos,int length) { return score(startPos,length,-1); }
    /**
     * Builds consecutive positions startPos .. startPos+length-1. The overloads without endRes
     * pass -1.
     */
    public double score(int startPos,int length,int endRes) {
	int[] pos = new int[length];
	for(int i = 0; i<length; i++) {
	    pos[i] = startPos+i;
	}
	return score(pos,endRes);
    }
    public abstract double score(int[] pos,int endRes);

    public abstract void expMaxClear();

    // Simplifying convenience methods ---------------------------------------
    public void expMaxAdd() { expMaxAdd(1.0); }
    public void expMaxAdd(int startPos,int length) { expMaxAdd(startPos,length,1.0); }
    /**
     * Covers the whole sequence reported by the distribution provider.
     */
    public void expMaxAdd(double mult) { expMaxAdd(0,this.distProv.getLength(),mult); }
    public void expMaxAdd(int startPos,int length,double mult) {
	expMaxAdd(startPos,length,-1,mult);
    }
    public void expMaxAdd(int startPos,int length,int endRes,double mult) {
	int[] pos = new int[length];
	for(int i = 0; i<length; i++) {
	    pos[i] = startPos+i;
	}
	expMaxAdd(pos,endRes,mult);
    }
    public void expMaxAdd(int[] pos,double mult) { expMaxAdd(pos,-1,mult); }
    /**
     * Convenience overloads use weight 1.0 and endRes -1 when these are not given.
     */
    public abstract void expMaxAdd(int[] pos,int endRes,double mult);
    public abstract void expMaxDo();

    // Simplifying convenience methods ---------------------------------------
    public double[][] posteriorDistribution() { return posteriorDistribution(0,this.distProv.getLength()); }
    public double[][] posteriorDistribution(int startPos,int length) { return posteriorDistribution(startPos,length,-1); }
    public double[][] posteriorDistribution(int startPos,int length,int endRes) {
	int[] pos = new int[length];
	for(int i = 0; i<length; i++) {
	    pos[i] = startPos+i;
	}
	return posteriorDistribution(pos,endRes);
    }
    public double[][] posteriorDistribution(int[] pos) { return posteriorDistribution(pos,-1); }
    public abstract double[][] posteriorDistribution(int[] pos,int endRes);



    /**
     * The ProbabilityProvider scoring and update methods do nothing here and return 0; work goes
     * through score, expMaxAdd with endRes, and expMaxDo.
     */
    public double getProbability(int startPos) {
	return 0;
    }
    public double getProbability(int startPos,int length) {
	return 0;
    }
    public double getProbability(int[] pos) {
	return 0;
    }
    public void expMaxUpdate() {}
    public void expMaxAdd(int startPos,double weight) {}
}
