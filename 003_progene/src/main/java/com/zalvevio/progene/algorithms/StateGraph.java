package com.zalvevio.progene.algorithms;

/**
 * The StateGraph class represents a structure of various separate profiles
 * (aligned column models) that are connected into a single structure.
 * 
 * <p>State 0 is the start emission; the states of the profiles follow it.</p>
 * 
 */
public class StateGraph {

  /**
   * The Models added to this object. Used to construct the
   * connectivity array.
   */
  private HmmModel[] segments;
  
  /**
   * The initial state distribution of states.
   */
  private double[] distribution;
  
  /**
   * The external start emission
   */
  private HmmState startEmission;

  /**
   * Transitions between states.
   */
  private HmmTransition[] transitions;


  /**
   * Constructor populates the state node. 
   * 
   * @param startProbability the probability of the transition from state 0 to itself
   * @param startEmission the start emission
   * @param models an array of models
   */
  public StateGraph(double startProbability, HmmState startEmission, HmmModel[] models) {
    this.segments = models;
    this.startEmission = startEmission;
    this.transitions = buildTransitions(startProbability);
  }
  
  /**
   * Resets the weights of all models.
   */
  public void reset(){
    for (int constraintIndex = 0 ; constraintIndex < segments.length ; ++constraintIndex ) {
      segments[constraintIndex].resetWeights();
    }
  }


  /**
   * Computes the number of states
   *   
   * @return the number of states
   */
  public int countStates(){
    int count = 1; // start emission
    for (int constraintIndex = 0 ; constraintIndex < segments.length ; ++constraintIndex) {
      count += segments[constraintIndex].getStateCount();
    }
    return count;
  }

   /**
    * Computes the number of transitions. All internal
    * transitions and inside borders are counted.
    * 
    * @return an integer with the number of transitions
    */
  public int countTransitions() {
    int count = 2;
    for (int constraintIndex = 0 ; constraintIndex < segments.length ; ++constraintIndex) {
      count += segments[constraintIndex].getStateCount()+1;
    }
    return count;
  }
  
  /**
   * Allocates array with initial distribution
   * of states. 
   */
  public double[] initDistribution() {
    distribution = new double[countStates()];
    distribution[0] = 1.0;
    for (int disIndex = 1 ; disIndex < countStates() ; ++disIndex) {
      distribution[disIndex] = 0.0;
    }
    return distribution;
  }
  

  /**
   * Establishes the transitions between the states of the models
   * bound by the StateGraph: from state 0 to itself and into each profile,
   * along each profile, and from the last state of each profile back to state 0.
   * 
   */
  private HmmTransition[] buildTransitions(double startProbability) {
    HmmTransition[] transitions = new HmmTransition[countTransitions()-1];
    transitions[0] = new HmmTransition(0, 0, startProbability);
    transitions[1] = new HmmTransition(0, 1, segments[0].getScale());

    int pp = 0;
    for (int profileIndex = 1 ; profileIndex < segments.length ; ++profileIndex) {
      pp += segments[profileIndex-1].getStateCount(); // aligned with a state in previous profile
      double ip = segments[profileIndex].getScale(); // scale of this profile
      transitions[pp+1+profileIndex] = new HmmTransition(0,pp+1, ip);
    }
    // inner transitions , i.e. standard transitions
    int currentLevel = 0;
    for (int profileSeqIndex = 0 ; profileSeqIndex < segments.length ; ++profileSeqIndex) {			
      for (int profileCurrLevel = 1 ; profileCurrLevel < segments[profileSeqIndex].getStateCount(); ++profileCurrLevel) {
        transitions[currentLevel + profileSeqIndex + profileCurrLevel + 1] = new HmmTransition(currentLevel + profileCurrLevel, currentLevel + profileCurrLevel + 1, 1.0);
      }
      transitions[currentLevel + segments[profileSeqIndex].getStateCount() + profileSeqIndex + 1]  = new HmmTransition(currentLevel + segments[profileSeqIndex].getStateCount(),0, 1.0);
      currentLevel += segments[profileSeqIndex].getStateCount();
    }
    
    return transitions;
  }


  /**
   * Retrieves the HMM transitions belonging to this 
   * state graph.
   * 
   * @return an array with HMM transitions
   */
  public HmmTransition[] getTransitions() {
    return transitions;
  }
  
  
  /**
   * Establish connections between transitions and the state array, attaching
   * each transition to the state it leaves from.
   * 
   * @param states the array of emissions
   */
  public void linkTransitions(HmmState[] states) {
    // link ends to first and second emission
    states[0].addTransition(transitions[0]);
    states[0].addTransition(transitions[1]);
    
    // link state 0 to the first emission of each following model
    int currentLevel = 0;
    for (int profileIndex = 1 ; profileIndex < segments.length ; ++profileIndex) {
      currentLevel += segments[profileIndex-1].getStateCount();
      states[0].addTransition(transitions[currentLevel+1+profileIndex]);
    }
    // map transitions to internal emissions
    currentLevel = 0;
    for (int profileIndex = 0 ; profileIndex < segments.length ; ++profileIndex) {			
      for (int emissionIndex = 0 ; emissionIndex < segments[profileIndex].getStateCount(); ++emissionIndex) {
        states[currentLevel + emissionIndex + 1].addTransition(transitions[currentLevel + emissionIndex + profileIndex + 2]);
      }
      currentLevel += segments[profileIndex].getStateCount();
    }
  }

  

  /**
   * Collects the start emission and the states of the profiles into one
   * array of states.
   * 
   * @return pointer to array of emission states
   */
  public HmmState[] collectEmissions() {
    HmmState[] emissions = new HmmState[countStates()];
    emissions[0] = startEmission;
    int currentPos = 0;
    for (int constraintsIndex = 0 ; constraintsIndex < segments.length ; ++constraintsIndex) { // for each model
      for (int stateIndex = 0 ; stateIndex < segments[constraintsIndex].getStateCount(); ++stateIndex) {
        emissions[currentPos + stateIndex+1] = segments[constraintsIndex].getState(stateIndex) ;
      }
      currentPos += segments[constraintsIndex].getStateCount();
    }
    return emissions;
  }


}
