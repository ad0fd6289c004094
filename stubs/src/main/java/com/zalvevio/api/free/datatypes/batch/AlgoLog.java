// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.batch;

import com.zalvevio.api.free.datatypes.ClcObject;

// The log an algorithm writes while it runs.
public class AlgoLog extends ClcObject {
    private final StringBuilder text = new StringBuilder();

    public AlgoLog(String name) {
        super(name);
    }

    public void log(String line) {
        text.append(line).append('\n');
    }

    public String getText() {
        return text.toString();
    }

    @Override
    public AlgoLog createObject() {
        AlgoLog l = copyBaseInto(new AlgoLog(getName()));
        l.text.append(text);
        return l;
    }
}
