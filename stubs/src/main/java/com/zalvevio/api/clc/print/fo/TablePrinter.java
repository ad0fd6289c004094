// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.print.fo;

import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.free.gui.dialog.TextObservable;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JTable;
import javax.swing.table.TableModel;

/** Prints tables to a PDF: a title, a subtitle, then each table as text lines. */
public class TablePrinter {
    private final String title;
    private final String subtitle;
    private final List<JTable> tables;
    private final WorkbenchManager manager;

    public TablePrinter(String title, String subtitle, List<JTable> tables, WorkbenchManager manager) {
        this.title = title;
        this.subtitle = subtitle;
        this.tables = tables;
        this.manager = manager;
    }

    public void toPdf(File file, TextObservable observable, Activity activity) throws IOException {
        List<String> lines = new ArrayList<>();
        lines.add(title);
        if (subtitle != null && !subtitle.isEmpty()) {
            lines.add(subtitle);
        }
        for (JTable t : tables) {
            lines.add("");
            TableModel m = t.getModel();
            StringBuilder header = new StringBuilder();
            for (int c = 0; c < m.getColumnCount(); c++) {
                header.append(c == 0 ? "" : " | ").append(m.getColumnName(c));
            }
            lines.add(header.toString());
            for (int r = 0; r < m.getRowCount(); r++) {
                StringBuilder row = new StringBuilder();
                for (int c = 0; c < m.getColumnCount(); c++) {
                    Object v = m.getValueAt(r, c);
                    row.append(c == 0 ? "" : " | ").append(v == null ? "" : v);
                }
                lines.add(row.toString());
            }
        }
        try (OutputStream out = Files.newOutputStream(file.toPath())) {
            out.write(SimplePdf.render(lines));
        }
    }

    /** A minimal PDF writer: Courier text, 60 lines per page. */
    static final class SimplePdf {
        private SimplePdf() {
        }

        static byte[] render(List<String> lines) {
            List<String> objects = new ArrayList<>();
            int perPage = 60;
            int pages = Math.max(1, (lines.size() + perPage - 1) / perPage);
            objects.add("<< /Type /Catalog /Pages 2 0 R >>");
            StringBuilder kids = new StringBuilder();
            for (int p = 0; p < pages; p++) {
                kids.append(4 + 2 * p).append(" 0 R ");
            }
            objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
            objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Courier >>");
            for (int p = 0; p < pages; p++) {
                StringBuilder content = new StringBuilder("BT /F1 9 Tf 40 800 Td 12 TL\n");
                for (int i = p * perPage; i < Math.min(lines.size(), (p + 1) * perPage); i++) {
                    String s = lines.get(i).replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
                    content.append('(').append(s).append(") Tj T*\n");
                }
                content.append("ET");
                objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                        + (5 + 2 * p) + " 0 R >>");
                byte[] c = content.toString().getBytes(StandardCharsets.ISO_8859_1);
                objects.add("<< /Length " + c.length + " >>\nstream\n" + content + "\nendstream");
            }
            StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
            List<Integer> offsets = new ArrayList<>();
            for (int i = 0; i < objects.size(); i++) {
                offsets.add(pdf.toString().getBytes(StandardCharsets.ISO_8859_1).length);
                pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
            }
            int xref = pdf.toString().getBytes(StandardCharsets.ISO_8859_1).length;
            pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
            for (int o : offsets) {
                pdf.append(String.format("%010d 00000 n \n", o));
            }
            pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
            return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
        }
    }
}
