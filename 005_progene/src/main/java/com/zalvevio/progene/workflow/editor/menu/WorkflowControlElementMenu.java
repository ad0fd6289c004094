/*
 * Lists the control elements that an element can be connected to from a menu. Each entry has a
 * menu label, a supplier of its algorithm action and the name given to the added element.
 */
package com.zalvevio.progene.workflow.editor.menu;

import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.progene.workflow.control.DistributeAlgoAction;
import com.zalvevio.progene.workflow.control.IterateAlgoAction;

import java.util.function.Supplier;

public enum WorkflowControlElementMenu {
    
    CONNECT_TO_ITERATE("Connect to Iterate", 
            () -> new IterateAlgoAction(),
            "Iterate"),
    CONNECT_TO_DISTRIBUTE("Connect to Collect and Distribute", 
            () -> new DistributeAlgoAction(),
            "Collect and Distribute");
    
    private final String menuName;
    /**
     * A supplier is stored instead of an instance, so each entry can make a fresh action when
     * asked.
     */
    private final Supplier<AlgoAction> algoActionSupplier;
    private final String elementName;

    private WorkflowControlElementMenu(String menuName, Supplier<AlgoAction> algoActionSupplier, String elementName) {
        this.menuName = menuName;
        this.algoActionSupplier = algoActionSupplier;
        this.elementName = elementName;
    }
    
    public String getMenuName() {
        return menuName;
    }
    
    public String getElementName() {
        return elementName;
    }
    
    public AlgoAction getAlgoAction() {
        // Each call runs the supplier's constructor, so callers get a new AlgoAction every time.
        return algoActionSupplier.get();
    }
}
