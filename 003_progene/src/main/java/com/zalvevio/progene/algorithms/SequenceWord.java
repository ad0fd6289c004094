package com.zalvevio.progene.algorithms;

import com.zalvevio.api.base.math.matrix.Matrix;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.Alphabet;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.AlphabetTools;

public class SequenceWord {
	
  /** 
   * The alphabet, e.g. nucleotides.
   */
	private Alphabet alphabet;
	
	/**
	 * The word with residues as indexes.
	 */
	private byte[] residues;

	/**
   * The weight of the word.
   */
  double weight;


  /**
   * Creates a new SequenceWord
	 * @param alphabet the alphabet of the residues
	 * @param residues the residue indexes
	 */
	public SequenceWord(Alphabet alphabet, byte[] residues) {
		this.alphabet = alphabet;
		this.residues = residues;
	}

	/**
	 * @return the number of residues
	 */
	public int getLength() {
		return residues.length;
	}

	/**
	 * @param x the position in the word
	 * @return the residue index at the position
	 */
	public byte getResidueAt(int x) {
		return residues[x];
	}
	/**
   * Returns the weight.
   * 
   * @return the weight
   */
  public double getWeight() {
    return weight;
  }

  /**
   * Sets the weight.
   * 
   * @param weight The weight to set.
   */
  public void setWeight(double weight) {
    this.weight = weight;
  }

  
	/**
	 * Format the matrix with distributions
	 * 
	 * @param profile the profile
	 * @return the matrix with residue distributions
	 */
	public double[][] getDistributions(Matrix profile) {
		double[][] residueDistributions = new double[getLength()][];
		// each residue distribution is multiplied by the profile matrix
		for( int j = 0; j < getLength() ; ++j) {
			residueDistributions[j] = AlphabetTools.getDistribution(alphabet, getResidueAt(j)); // row vector v=(0 0 1 0 0)
			residueDistributions[j] = profile.product(residueDistributions[j]).toArray(); // column vector v*V -> v'
		}
		return residueDistributions;
	}

	/**
	 * @return the hash code computed from the residues
	 */
	@Override
	public int hashCode() {
		int hash_result = 0;
		// calculate hash based on residues
		int factor = 1; // 37 to the power i
		for(int wIndex = 0 ; wIndex < residues.length ; ++wIndex) {
			hash_result += factor * residues[wIndex];
			factor *= 37; 
		}
		
		return hash_result;
	}

	/**
	 * Checks if two words are equal.
	 * 
	 * @param o the other word
	 * @return true if equal
	 */
	@Override
	public boolean equals(Object o) {
		SequenceWord word2 = (SequenceWord) o;
		if (residues.length != word2.residues.length) {
			return false;
		}

		for(int wCount = 0 ; wCount < residues.length ; ++wCount) {
			if (residues[wCount] != word2.residues[wCount]) {
				return false;
			}
		}

		return true;
	}
	
	/**
	 * Formats the word and its weight to text.
	 * 
	 */
	@Override
	public String toString() {
	  StringBuffer buffer = new StringBuffer();
	  for (int charIndex = 0 ; charIndex < residues.length ; ++charIndex) {
	    buffer.append(alphabet.getSymbol(residues[charIndex]).getCharName());
	  }
	  buffer.append(" ");
	  buffer.append(weight);

	  return buffer.toString();
	}
}
