package com.zalvevio.progene.workflow.editor.util;

import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.free.gui.dialog.TextObservable;
import com.zalvevio.progene.workflow.editor.graph.WorkflowGraph;
import com.zalvevio.progene.workflow.editor.graph.WorkflowGraphEditor;
import com.mxgraph.canvas.mxGraphics2DCanvas;
import com.mxgraph.swing.mxGraphComponent;
import com.mxgraph.swing.view.mxInteractiveCanvas;
import com.mxgraph.util.mxPoint;
import com.mxgraph.util.mxRectangle;
import com.mxgraph.view.mxGraph;
import com.mxgraph.view.mxGraphView;
import com.mxgraph.view.mxTemporaryCellStates;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.DeflaterOutputStream;

/**
 * Renders (part of) a workflow graph to an image or to a one-page PDF. The bounds are in the view's
 * coordinates at its current zoom; the result is drawn at the given scale, where 1 is the graph's
 * own size.
 */
public final class ExportGraphUtil {

    /** The PDF embeds the graph at this many pixels per point, so that it stays sharp when zoomed. */
    private static final int PDF_RESOLUTION = 2;

    private ExportGraphUtil() {
    }

    public static BufferedImage createImage(WorkflowGraph workflowGraph, WorkflowGraphEditor editor, mxRectangle bounds, double scale) {
        mxGraphComponent component = editor != null && editor.getComponent() instanceof mxGraphComponent
                ? (mxGraphComponent) editor.getComponent() : null;
        return render((mxGraph) workflowGraph, component, bounds, scale);
    }

    /**
     * Writes a PDF whose single page shows the graph area; one point on the page is one unit of the
     * graph at the given scale.
     */
    public static void toPdf(File file, WorkflowGraph workflowGraph, mxRectangle bounds, double scale, TextObservable textObservable,
            Activity activity) throws IOException {
        if (textObservable != null) {
            textObservable.setText("Drawing workflow");
        }
        BufferedImage image = render((mxGraph) workflowGraph, null, bounds, scale * PDF_RESOLUTION);
        if (activity != null) {
            activity.setProgress(0.5);
        }
        if (textObservable != null) {
            textObservable.setText("Writing " + file.getName());
        }
        try (OutputStream out = Files.newOutputStream(file.toPath())) {
            out.write(pdfWithImage(image, image.getWidth() / (double) PDF_RESOLUTION, image.getHeight() / (double) PDF_RESOLUTION));
        }
        if (activity != null) {
            activity.setProgress(1.0);
        }
    }

    private static BufferedImage render(mxGraph graph, mxGraphComponent component, mxRectangle bounds, double scale) {
        mxGraphView view = graph.getView();
        // The area at the wanted scale: view coordinates grow with the scale.
        double factor = scale / view.getScale();
        Rectangle area = new mxRectangle(bounds.getX() * factor, bounds.getY() * factor, bounds.getWidth() * factor,
                bounds.getHeight() * factor).getRectangle();
        BufferedImage image = new BufferedImage(Math.max(1, area.width), Math.max(1, area.height), BufferedImage.TYPE_INT_RGB);
        Object root = graph.getModel().getRoot();
        boolean eventsEnabled = view.isEventsEnabled();
        view.setEventsEnabled(false);
        // Drawing states made for the scale; their labels are taken as the graph gives them now
        // (while exporting, the names that the editor otherwise shows in components). The states on
        // screen are back once they are destroyed.
        mxTemporaryCellStates states = new mxTemporaryCellStates(view, scale, new Object[] {root});
        Graphics2D g = image.createGraphics();
        try {
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            if (component != null) {
                // The editor's own drawing (ports beneath their element, and so on), which draws
                // with the component's canvas; that canvas is lent for the picture.
                mxInteractiveCanvas canvas = component.getCanvas();
                Graphics2D shownGraphics = canvas.getGraphics();
                mxPoint shownTranslate = new mxPoint(canvas.getTranslate().getX(), canvas.getTranslate().getY());
                double shownScale = canvas.getScale();
                try {
                    canvas.setGraphics(g);
                    canvas.setTranslate(-area.x, -area.y);
                    canvas.setScale(scale);
                    component.getGraphControl().drawCell(canvas, root);
                } finally {
                    canvas.setGraphics(shownGraphics);
                    canvas.setTranslate(shownTranslate.getX(), shownTranslate.getY());
                    canvas.setScale(shownScale);
                }
            } else {
                mxGraphics2DCanvas canvas = new mxGraphics2DCanvas(g);
                canvas.setTranslate(-area.x, -area.y);
                canvas.setScale(scale);
                graph.drawCell(canvas, root);
            }
        } finally {
            g.dispose();
            states.destroy();
            view.setEventsEnabled(eventsEnabled);
        }
        return image;
    }

    /** A one-page PDF 1.4 holding the image, deflated RGB, over a page of the given size in points. */
    static byte[] pdfWithImage(BufferedImage image, double pageWidth, double pageHeight) throws IOException {
        int w = image.getWidth();
        int h = image.getHeight();
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflate = new DeflaterOutputStream(raw)) {
            byte[] row = new byte[w * 3];
            int[] rgb = new int[w];
            for (int y = 0; y < h; y++) {
                image.getRGB(0, y, w, 1, rgb, 0, w);
                for (int x = 0; x < w; x++) {
                    row[3 * x] = (byte) (rgb[x] >> 16);
                    row[3 * x + 1] = (byte) (rgb[x] >> 8);
                    row[3 * x + 2] = (byte) rgb[x];
                }
                deflate.write(row);
            }
        }
        String pw = number(pageWidth);
        String ph = number(pageHeight);
        byte[] content = ("q " + pw + " 0 0 " + ph + " 0 0 cm /Im0 Do Q").getBytes(StandardCharsets.ISO_8859_1);

        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<Integer>();
        write(pdf, "%PDF-1.4\n");
        offsets.add(pdf.size());
        write(pdf, "1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n");
        offsets.add(pdf.size());
        write(pdf, "2 0 obj\n<< /Type /Pages /Kids [3 0 R] /Count 1 >>\nendobj\n");
        offsets.add(pdf.size());
        write(pdf, "3 0 obj\n<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + pw + " " + ph
                + "] /Resources << /XObject << /Im0 4 0 R >> >> /Contents 5 0 R >>\nendobj\n");
        offsets.add(pdf.size());
        write(pdf, "4 0 obj\n<< /Type /XObject /Subtype /Image /Width " + w + " /Height " + h
                + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode /Length " + raw.size() + " >>\nstream\n");
        raw.writeTo(pdf);
        write(pdf, "\nendstream\nendobj\n");
        offsets.add(pdf.size());
        write(pdf, "5 0 obj\n<< /Length " + content.length + " >>\nstream\n");
        pdf.write(content);
        write(pdf, "\nendstream\nendobj\n");
        int xref = pdf.size();
        StringBuilder tail = new StringBuilder("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            tail.append(String.format("%010d 00000 n \n", offset));
        }
        tail.append("trailer\n<< /Size ").append(offsets.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        write(pdf, tail.toString());
        return pdf.toByteArray();
    }

    private static String number(double value) {
        return String.format(Locale.ROOT, "%.2f", Math.max(1, value));
    }

    private static void write(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        out.write(bytes, 0, bytes.length);
    }
}
