/*
 * Scores a run of positionCount sequence positions against a joint frequency table over every
 * residue tuple, and retrains that table by expectation-maximization. The table is indexed with
 * the first position most significant, so the residue at position i of tuple j is
 * (j/n)%alphabetSize, where n is alphabetSize^(positionCount-1-i). A DistributionProvider must be
 * set before any scoring or training, because nearly every method reads from it. An EM round calls
 * expMaxClear, then expMaxAdd for each weighted window, then expMaxUpdate. The scratch arrays
 * positions, conditionalDistribution and distribution are overwritten on every call.
 */
package com.zalvevio.progene.algorithms.probability;

import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class FrequencyProbabilityProvider implements ProbabilityProvider
{
    private DistributionProvider distributionProvider = null;
    /**
     * Joint probabilities indexed by tuple; the constructor keeps the caller's array and
     * expMaxUpdate rewrites it in place.
     */
    private double[] frequencies;
    private int positionCount;
    private double[] expMaxCount;
    /**
     * Reused buffer holding the window built by setPositions.
     */
    private int[] positions;
    private double[] conditionalDistribution;
    private double[] distribution;
    /**
     * One marginal row per position; allocated lazily because the alphabet size is known only once
     * a provider is set.
     */
    private double[][] residueDistribution = null;

    public FrequencyProbabilityProvider(double[] frequencies) {
	this(frequencies,1);
    }

    /**
     * Arrays are sized from frequencies.length, which checkArraySize later requires to equal
     * alphabetSize^positionCount.
     */
    public FrequencyProbabilityProvider(double[] frequencies, int positionCount) {
	this.frequencies = frequencies;
	this.positionCount = positionCount;
	this.expMaxCount = new double[frequencies.length];
	this.positions = new int[positionCount];
	this.conditionalDistribution = new double[frequencies.length];
	this.distribution = new double[frequencies.length];
    }

    public void setSequence(Sequence s) {
	this.setDistributionProvider(new SimpleDistributionProvider(s));
    }

    public void setDistributionProvider(DistributionProvider distributionProvider) {
	this.distributionProvider = distributionProvider;
	this.checkArraySize();
	int alphaSize = distributionProvider.getAlphabetSize();
	// A positionCount of 0 skips the row-length check, because there is no row 0 to read; the rows
	// are rebuilt when the alphabet size changes.
	if(this.residueDistribution==null || this.positionCount>0 && this.residueDistribution[0].length!=alphaSize) {
	    this.residueDistribution = new double[this.positionCount][alphaSize];
	}
    }

    private void checkArraySize() {
	int alphabetSize = this.distributionProvider.getAlphabetSize();
	int n = 1;
	for(int i = 0; i<this.positionCount; i++) {
	    n *= alphabetSize;
	}
	// For example, 4 residues and 3 positions need exactly 64 entries.
	if(n!=this.frequencies.length) {
	    throw new IllegalArgumentException("Frequency array size of "+this.frequencies.length+
					       " does not match "+this.positionCount+" positions "+
					       "of an alphabet of "+alphabetSize+" residues.");
	}
    }

    public int getPositionCount() { return this.positionCount; }

    public int getMaxPositionCount() { return -1; }

    public int getLength() { return this.distributionProvider.getLength(); }

    public double getProbability(int startPosition) throws PersistenceException {
	return this.getProbability(startPosition,this.positionCount);
    }

    public double getProbability(int startPosition, int positionCount) throws PersistenceException {
	this.setPositions(startPosition,positionCount);
	return this.getProbability(this.positions);
    }

    /**
     * Sums P(observed residues | tuple) times the tuple's frequency over every tuple, giving the
     * window's marginal probability.
     */
    public double getProbability(int[] positions) throws PersistenceException {
	this.setConditionalDistribution(positions);
	double p = 0.0;
	for(int i = 0; i<conditionalDistribution.length; i++) {
	    p += conditionalDistribution[i]*frequencies[i];
	}
	return p;
    }

    private void setConditionalDistribution(int[] positions) throws PersistenceException {
	for(int i = 0; i<this.conditionalDistribution.length; i++) {
	    this.conditionalDistribution[i] = 1.0;
	}
	int alphaSize = this.distributionProvider.getAlphabetSize();
	int n = 1;
	// n starts at alphabetSize^(positionCount-1), the stride of the first position's digit.
	for(int i = 0; i<this.positionCount-1; i++) {
	    n *= alphaSize;
	}

	for(int i = 0; i<this.positionCount; i++) {
	    double[] prob = this.distributionProvider.getConditionalArray(positions[i]);
	    for(int j = 0; j<this.conditionalDistribution.length; j++) {
		// With 4 residues and 2 positions, n is 4 for the first position; tuple j=6 takes prob[1]
		// there and prob[2] at the second position, where n has dropped to 1.
		this.conditionalDistribution[j] *= prob[(j/n)%alphaSize];
	    }
	    n /= alphaSize;
	}
    }

    /**
     * Turns the likelihood times prior into a posterior over tuples; a zero total makes every
     * entry NaN.
     */
    private void setDistribution() {
	double total = 0.0;
	for(int i = 0; i<this.conditionalDistribution.length; i++) {
	    this.distribution[i] = this.conditionalDistribution[i]*this.frequencies[i];
	    total += this.distribution[i];
	}
	for(int i = 0; i<this.conditionalDistribution.length; i++) {
	    this.distribution[i] /= total;
	}
    }

    public void expMaxClear() {
	for(int i = 0; i<this.expMaxCount.length; i++) {
	    this.expMaxCount[i] = 0.0;
	}
	this.distributionProvider.expMaxClear();
    }

    public void expMaxAdd(int startPosition,double weight)
	throws PersistenceException {
	this.expMaxAdd(startPosition,this.positionCount,weight);
    }

    public void expMaxAdd(int startPosition, int length, double weight)
	throws PersistenceException {
	this.setPositions(startPosition,length);
	this.expMaxAdd(this.positions,weight);
    }

    /**
     * E-step for one window: it weights the tuple posterior into expMaxCount and passes each
     * position's marginal on to the DistributionProvider.
     */
    public void expMaxAdd(int[] positions,double weight)
	throws PersistenceException {

	this.setConditionalDistribution(positions);
	this.setDistribution();
	for(int i = 0; i<this.conditionalDistribution.length; i++) {
	    this.expMaxCount[i] += weight*this.distribution[i];
	}
	// Must follow setDistribution, since the marginals are summed from distribution.
	this.setResidueDistribution();
	for(int i = 0; i<positions.length; i++) {
	    this.distributionProvider.
		expMaxAdd(positions[i],this.residueDistribution[i],weight);
	}
    }

    private void setResidueDistribution() {
	int alphaSize = this.distributionProvider.getAlphabetSize();
	for(int i = 0; i<this.positionCount; i++) {
	    for(int j = 0; j<alphaSize; j++) {
		this.residueDistribution[i][j] = 0.0;
	    }
	}

	int n = 1;
	for(int i = 0; i<this.positionCount-1; i++) {
	    n *= alphaSize;
	}

	for(int i = 0; i<this.positionCount; i++) {
	    for(int j = 0; j<this.distribution.length; j++) {
		// Adds tuple j's posterior to the residue its digit selects at position i, using the same
		// stride scheme as setConditionalDistribution.
		this.residueDistribution[i][(j/n)%alphaSize] += this.distribution[j];
	    }
	    n /= alphaSize;
	}
    }

    /**
     * M-step: it replaces the frequencies with the normalized counts, then lets the
     * DistributionProvider apply its own counts.
     */
    public void expMaxUpdate() {
	double total = 0.0;
	for(int i = 0; i<this.expMaxCount.length; i++) {
	    total += this.expMaxCount[i];
	}
	for(int i = 0; i<this.expMaxCount.length; i++) {
	    this.frequencies[i] = this.expMaxCount[i]/total;
	}
	this.distributionProvider.expMaxUpdate();
    }

    /**
     * Only windows of exactly positionCount are accepted, because the tables are sized for that
     * count.
     */
    private void setPositions(int startPosition,int positionCount) {
	if(this.positionCount != positionCount) {
	    throw new IllegalArgumentException("This ProbabilityProvider works on "
					       +this.positionCount +" positions, not "
					       +positionCount +".");
	}
	for(int i = 0; i<positionCount; i++) {
	    this.positions[i] = startPosition+i;
	}
    }

    /**
     * Lists the frequencies, each preceded by a space and printed with three decimals.
     */
    public String toString() {
	StringBuffer sb = new StringBuffer();
	NumberFormat df = new DecimalFormat("0.000");
	for(int i = 0; i<this.frequencies.length; i++) {
	    sb.append(" "+df.format(this.frequencies[i]));
	}
	return sb.toString();
    }
}
