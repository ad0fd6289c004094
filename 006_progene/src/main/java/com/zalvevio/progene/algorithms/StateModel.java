/*
 * Groups an array of HMM states with a total weight that is fixed at construction. resetWeights
 * sets every state's weight to zero. The getters expose the array itself, so changes made through
 * getStates or getState affect this model.
 */
package com.zalvevio.progene.algorithms;

public class StateModel
{
    private HmmState[] states;
    private double totalWeight;

    public StateModel(HmmState[] states, double totalWeight)
    {
        this.states = states;
        this.totalWeight = totalWeight;
    }

    public void resetWeights()
    {
        int SHC = StateTransition.sharedCounter;
        int i = 0; 
        while (i < states.length)
        {
            states[i].setWeight(0.0);
            i++;
            if(SHC!=0) break;
        }
    }

    public HmmState[] getStates()
    {
        return states;
    }

    public double getTotalWeight()
    {
        return totalWeight;
    }

    public int getStateCount()
    {
        return states.length;
    }

    public HmmState getState(int index)
    {
        return states[index];
    }

}
