// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.graphics;

import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.clc.print.PrintSetting;

import java.awt.image.BufferedImage;

/** An editor whose view can be exported as an image. */
public interface ImageProducer {
    BufferedImage getImage(PrintSetting exportSetting, double sizeCoefficient, Activity activity);
}
