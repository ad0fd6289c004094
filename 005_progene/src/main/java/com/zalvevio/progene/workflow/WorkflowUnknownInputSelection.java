/*
 * Input selection that reports no known input: isInputKnown is false and every query returns an
 * empty array or an empty list.
 */
package com.zalvevio.progene.workflow;

import com.zalvevio.api.base.algorithm.ChannelDescription;
import com.zalvevio.api.base.algorithm.parameter.AlgoInputSelection;
import com.zalvevio.api.base.util.CreateList;
import com.zalvevio.api.free.datatypes.ClcObject;

import java.util.List;

public final class WorkflowUnknownInputSelection implements AlgoInputSelection {

  /**
   * One shared zero-length array; sharing it is harmless because it has no elements that could be
   * changed.
   */
  private static final ClcObject[] NO_INPUT = new ClcObject[0];

  public boolean isInputKnown() {
    return false;
  }

  public ClcObject[] getAllInput() {
    return NO_INPUT;
  }

  public List<ChannelDescription<? extends ClcObject>> getInputChannels() {
    // Creates an empty list
    return CreateList.of();
  }

  public ClcObject[] getInputOn(ChannelDescription<? extends ClcObject> inputChannel) {
    return NO_INPUT;
  }
}
