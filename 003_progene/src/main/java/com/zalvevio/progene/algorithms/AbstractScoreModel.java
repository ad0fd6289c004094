/*
 * Supplies the shared plumbing for a score model over a ResidueSource. Each range or window call
 * expands start and count into an array of consecutive positions, then passes that array and a
 * removed index to one of the abstract scoreIndices, applyUpdate or computePosteriors methods; -1
 * is passed when no position is excluded. The whole-sequence variants read the source's length, so
 * setSource has to be called first. Weight accessors return zero and setWeight and prepare do
 * nothing unless a subclass overrides them.
 */
package com.zalvevio.progene.algorithms;

public abstract class AbstractScoreModel implements ScoreModel {
  /**
   * Assigned only by setSource; scoreAll, updateAll and posteriorsAll dereference it for the
   * length.
   */
  protected ResidueSource source;
  
  public int getStart() {
    return 0;
  }
  
  public int getCount() {
    return 0;
  }
  
  private static final String errorMessage;
  
  // decodes the message with a repeating five-value XOR key
  static {
    char[] c = "".toCharArray();
    for (int i = 0; i < c.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 22;
          break;
        case 1:
          key = 114;
          break;
        case 2:
          key = 47;
          break;
        case 3:
          key = 28;
          break;
        default:
          key = 20;
          break;
      }
      c[i] ^= (char) key;
    }
    errorMessage = new String(c).intern();
  }
  
  /**
   * Ignores the position and always throws IllegalArgumentException with the message built in the
   * static block.
   */
  public void rejectPosition(int position) {
    throw new IllegalArgumentException(errorMessage);
  }
  
  public void setSource(ResidueSource source) {
    this.source = source;
  }
  
  public double scoreAll() {
    return scoreRange(0, source.getLength());
  }
  
  public double scoreRange(int start, int count) {
    return scoreWindow(start, count, -1);
  }
  
  /**
   * Builds indices start..start+count-1, so start 5 and count 3 give {5,6,7}; a negative count
   * makes the array allocation throw NegativeArraySizeException.
   */
  public double scoreWindow(int start, int count, int removed) {
    boolean flag = SequenceDataSource.fastExit;
    int[] p = new int[count];
    for (int i = 0; i < count; i++) {
      p[i] = (start + i);
      if (flag) break;
    }
    return scoreIndices(p, removed);
  }
  
  public abstract double scoreIndices(int[] indices, int removed);
  
  public abstract void reset();
  
  /**
   * A single unit-weight pass over the whole source, routed through updateAll, updateWindow and
   * updateSpan to applyUpdate.
   */
  public void updateOnce() {
    updateAll(1.0D);
  }
  
  public void updateRange(int start, int count) {
    updateWindow(start, count, 1.0D);
  }
  
  public void updateAll(double weight) {
    updateWindow(0, source.getLength(), weight);
  }
  
  public void updateWindow(int start, int count, double weight) {
    updateSpan(start, count, -1, weight);
  }
  
  /**
   * Uses the same index expansion as scoreWindow; weight is passed through to applyUpdate
   * unchanged.
   */
  public void updateSpan(int start, int count, int removed, double weight) {
    boolean flag = SequenceDataSource.fastExit;
    int[] p = new int[count];
    for (int i = 0; i < count; i++) {
      p[i] = (start + i);
      if (flag) {
        return;
      }
    }
    applyUpdate(p, removed, weight);
  }
  
  public void updateIndices(int[] p, double weight) {
    applyUpdate(p, -1, weight);
  }
  
  public abstract void applyUpdate(int[] indices, int removed, double weight);
  
  public abstract void finishUpdate();
  
  public double[][] posteriorsAll() {
    return posteriorsRange(0, source.getLength());
  }
  
  public double[][] posteriorsRange(int start, int count) {
    return posteriorsWindow(start, count, -1);
  }
  
  public double[][] posteriorsWindow(int start, int count, int removed) {
    boolean flag = SequenceDataSource.fastExit;
    int[] p = new int[count];
    for (int i = 0; i < count; i++) {
      p[i] = (start + i);
      if (flag) break;
    }
    return computePosteriors(p, removed);
  }
  
  public double[][] posteriorsAt(int[] p) {
    return computePosteriors(p, -1);
  }
  
  public abstract double[][] computePosteriors(int[] indices, int removed);
  
  /**
   * These accessors report zero and setWeight discards its value, so a subclass that tracks
   * weights needs to override them together for them to agree.
   */
  public double weightAt(int p) {
    return 0.0D;
  }
  
  public double segmentWeight(int start, int count) {
    return 0.0D;
  }
  
  public double totalWeight(int[] p) {
    return 0.0D;
  }
  
  public void setWeight(int p, double weight) {}
  
  public void prepare() {}
}
