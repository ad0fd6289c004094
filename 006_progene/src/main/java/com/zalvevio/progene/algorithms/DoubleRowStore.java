package com.zalvevio.progene.algorithms;

import com.zalvevio.api.base.persistence.PersistenceException;

/**
 * An object containing a number of rows, the values of the rows being
 * doubles.
 */
public interface DoubleRowStore
{

  /**
   * @return  the number of rows.
   */
  int getSize();
  
  /**
   * @return  the capacity of this store.
   */
  int getCapacity();

  /**
   * Returns the n-th row.
   *
   * @param n the row number.
   * @return the row at index <tt>n</tt>
   */
  double[] getRow(int n) throws PersistenceException ;

  /**
   * Clears this store.
   */
  void clear();


  /**
   * Puts a row with its score at index <tt>n</tt>.
   */
  void putRow(int n, double[] row, double score);


  /**
   * Flushes the buffer used by this store, if such a buffer exists.
   */
  void flush();
}
