/*
 * Decides whether an upstream element, with an optional channel, may be wired to a downstream
 * element in the control flow editor, and gives a reason when it may not. Callers build a
 * Combination with of(...), optionally set channel keys through its chained setters, and pass it
 * to validate. validate applies its built-in role rules in a fixed order and then asks each
 * registered add-on. The first rule that objects ends the check, so only one reason is ever
 * reported.
 */
package com.zalvevio.progene.workflow.editor.menu;

import com.zalvevio.api.base.misc.ExplainedBoolean;
import com.zalvevio.api.clc.base.workflow.control.ControlWorkflowAsserts;
import com.zalvevio.api.clc.base.workflow.validate.WorkflowConnectionValidationAddOn;
import com.zalvevio.api.clc.base.workflow.validate.WorkflowConnectionValidationAddOnResult;
import com.zalvevio.api.clc.base.workflow.validate.WorkflowValidationAddOnRegistry;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.progene.base.workflow.control.util.WorkflowElementQueries;

import java.util.Collection;

/**
 * Class that determines if two elements can be connected in the control flow editor
 * 
 * 
 */
public class WorkflowControlFlowConnectionValidator {
  /**
   * Determines if two elements can be connected in the control flow editor
   * 
   * @param combination
   *          the upstream and downstream element and channel keys
   * @return true if they can be connected, otherwise false with the reason
   */
  public static ExplainedBoolean validate(Combination combination) {
    String upstreamElementClassKey = combination.getUpstreamElementClassKey();
    String upstreamChannelClassKey = combination.getUpstreamChannelClassKey();
    String downstreamElementClassKey = combination.getDownstreamElementClassKey();
    String downstreamChannelClassKey = combination.getDownstreamChannelClassKey();
    // Each built-in rule returns at once, so a pair that breaks several rules reports only the
    // first one; for example, an Output element upstream of an Input element gets the Output
    // message, never the Input one.
    if (WorkflowBaseTool.isOutputAction(upstreamElementClassKey)) {
      return new ExplainedBoolean(false, "Output element cannot be used as an input");
    }
    if (WorkflowBaseTool.isInputAction(downstreamElementClassKey)) {
      return new ExplainedBoolean(false, "Input element cannot be used as an output");
    }
    // These Iterate checks only reject; if neither matches, checking goes on to the chain below
    // instead of accepting the pair.
    if (WorkflowBaseTool.isIterateAction(upstreamElementClassKey)) {
      if (WorkflowBaseTool.isCollectAction(downstreamElementClassKey)) {
        return new ExplainedBoolean(false, "Iterate cannot be connected directly to Collect and Distribute.");
      } else if (WorkflowElementQueries.isAlgoNotAllowedInIterate(downstreamElementClassKey)) {
        return new ExplainedBoolean(false, "The tool cannot be iterated over");
      }
    }
    // At most one branch of this chain fires, and the Iterate-downstream branch is reached only
    // when none of the three element pairs above match.
    if (WorkflowBaseTool.isInputAction(upstreamElementClassKey) && WorkflowBaseTool.isOutputAction(downstreamElementClassKey)) {
      return new ExplainedBoolean(false, "Cannot directly connect Input and Output elements");
    } else if (WorkflowBaseTool.isCollectAction(upstreamElementClassKey) && WorkflowBaseTool.isOutputAction(downstreamElementClassKey)) {
      // Calls ControlWorkflowAsserts before the rejection is returned, so this pair also goes
      // through that assertion.
      ControlWorkflowAsserts.assertCannotConnectToOutput();
      return new ExplainedBoolean(false, "Collect and Distribute cannot be connected directly to an output. Connect the output to the element upstream of Collect and Distribute instead.");
    } else if (WorkflowBaseTool.isInputAction(upstreamElementClassKey) && WorkflowBaseTool.isCollectAction(downstreamElementClassKey)) {
      return new ExplainedBoolean(false, "Collect and Distribute must be preceded by an upstream Iterate");
    } else if (WorkflowBaseTool.isIterateAction(downstreamElementClassKey)) {
      if (!WorkflowElementQueries.isAllowedUpstreamOfIterate(upstreamElementClassKey)) {
        return new ExplainedBoolean(false, "Cannot iterate over the tool's output");
      }
      // The channel-level check runs only when an upstream channel was set; with a null channel
      // only the element-level check above applies.
      if (upstreamChannelClassKey != null && !WorkflowElementQueries.isAllowedUpstreamOfIterate(upstreamElementClassKey, upstreamChannelClassKey)) {
        return new ExplainedBoolean(false, "Cannot iterate over the tool's output from the given channel");
      }
    }
    // Add-ons are asked only after every built-in rule has passed; a null result means no
    // objection, and the first non-null result rejects the pair with that add-on's message.
    Collection<WorkflowConnectionValidationAddOn> addOns = WorkflowValidationAddOnRegistry.getConnectionValidationAddOns();
    for (WorkflowConnectionValidationAddOn addOn : addOns) {
      WorkflowConnectionValidationAddOnResult validateResult = addOn.checkCanConnect(upstreamElementClassKey, upstreamChannelClassKey, downstreamElementClassKey, downstreamChannelClassKey);
      if (validateResult != null) {
        return new ExplainedBoolean(false, validateResult.getMessage());
      }
    }
    // An accepted connection carries a null reason.
    return new ExplainedBoolean(true, null);
  }

  /**
   * Element keys are fixed at creation; channel keys start as null and may be set afterwards, so a
   * Combination can describe a connection with or without channels.
   */
  public static class Combination {

    private final String upstreamElementClassKey;
    private final String downstreamElementClassKey;
    private String upstreamChannelClassKey = null;
    private String downstreamChannelClassKey = null;

    /**
     * Private, so instances are made only through of(...).
     */
    private Combination(String upstreamElementClassKey, String downstreamElementClassKey) {
      this.upstreamElementClassKey = upstreamElementClassKey;
      this.downstreamElementClassKey = downstreamElementClassKey;
    }

    public String getUpstreamElementClassKey() {
      return upstreamElementClassKey;
    }

    public String getDownstreamElementClassKey() {
      return downstreamElementClassKey;
    }

    public String getDownstreamChannelClassKey() {
      return downstreamChannelClassKey;
    }

    public String getUpstreamChannelClassKey() {
      return upstreamChannelClassKey;
    }

    public static Combination of(String upstreamElementClassKey, String downstreamElementClassKey) {
      return new Combination(upstreamElementClassKey, downstreamElementClassKey);
    }

    /**
     * Sets the field and returns the same instance, so calls chain, as in Combination.of(up,
     * down).upstreamChannelClassKey(channel).
     */
    public Combination upstreamChannelClassKey(String upstreamChannelClassKey) {
      this.upstreamChannelClassKey = upstreamChannelClassKey;
      return this;
    }

    public Combination downstreamChannelClassKey(String downstreamChannelClassKey) {
      this.downstreamChannelClassKey = downstreamChannelClassKey;
      return this;
    }
  }
}
