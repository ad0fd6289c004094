// Stand-in for the absent workbench host.
package com.zalvevio.io;

import com.zalvevio.api.free.workbench.WorkbenchManager;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

// Writes a series of values as CSV: one "position,value" line per value (positions from 1).
public abstract class CSVWriter {
    public interface DoubleValueProvider {
        double getValue(int index);

        int getValueCount();
    }

    public static void exportToCsv(WorkbenchManager manager, File file, DoubleValueProvider values) {
        try (PrintWriter w = new PrintWriter(file, StandardCharsets.UTF_8)) {
            w.println("Position,Value");
            for (int i = 0; i < values.getValueCount(); i++) {
                w.println((i + 1) + "," + values.getValue(i));
            }
        } catch (IOException e) {
            throw new RuntimeException("Could not write " + file + ": " + e.getMessage(), e);
        }
    }
}
