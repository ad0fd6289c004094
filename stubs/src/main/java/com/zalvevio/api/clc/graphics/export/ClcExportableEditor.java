// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.graphics.export;

import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.clc.print.PrintSetting;
import com.zalvevio.api.free.gui.dialog.TextObservable;

import java.io.File;
import java.io.IOException;

/** An editor whose view can be exported as a PDF. */
public interface ClcExportableEditor {
    void toPDF(File outputFile, PrintSetting exportSetting, TextObservable textObservable, Activity activity) throws IOException;
}
