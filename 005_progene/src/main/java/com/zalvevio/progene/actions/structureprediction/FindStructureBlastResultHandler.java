package com.zalvevio.progene.actions.structureprediction;

import com.zalvevio.api.base.process.ClcProcess;
import com.zalvevio.api.clc.framework.Policy;
import com.zalvevio.api.free.framework.help.HelpFetcher;
import com.zalvevio.api.free.gui.components.CustomHtmlHandler;
import com.zalvevio.api.free.gui.dialog.ClcDialog;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.base.algo.structureprediction.FindStructureResult;
import com.zalvevio.progene.base.algo.structureprediction.PdbMatch;
import com.zalvevio.progene.base.algo.structureprediction.ProteinChainChanges;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.help.HelpBroker;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.HyperlinkEvent;
import javax.swing.table.TableModel;

/**
 * Handler which defines context menu for Blast result browser in find structure results page.
 */
public class FindStructureBlastResultHandler implements CustomHtmlHandler<FindStructureResult> {
    /**
     * Display context menu which will show structure when called.
     * @param result The blast list object.
     * @param e Hyper link event containing the selected structure.
     * @param tableModel Model to work with.
     */
    @Override
    public void hyperlinkUpdate(final FindStructureResult result, HyperlinkEvent e, final TableModel tableModel) {

        // Only a click builds the popup. Hovering (ENTERED) just posts a status message.
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            final JPopupMenu popup = new JPopupMenu();

            JMenuItem openItem = new JMenuItem("Download and Open");
            popup.add(openItem);
            openItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent actionEvent) {
                    // Both menu items use the result's own sequence name. They differ only in the
                    // modelling flag.
                    callModelStructure(result, result.getSequenceName(), tableModel, false);
                }
            });

            JMenuItem modelItem = new JMenuItem("Download and Create Model");
            popup.add(modelItem);
            modelItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent actionEvent) {
                    callModelStructure(result, result.getSequenceName(), tableModel, true);
                }
            });
            popup.addSeparator();
            JMenuItem helpItem = new JMenuItem("Help");
            popup.add(helpItem);
            helpItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent actionEvent) {
                    showHelp();
                }
            });

            // The popup is shown only when a mouse event triggered the click. The pointer's screen
            // position minus the frame origin gives frame-relative coordinates. For example, a
            // pointer at (500, 300) with the frame at (100, 50) shows the popup at (400, 250).
            if (e.getInputEvent() instanceof MouseEvent) {
                Point mouse = MouseInfo.getPointerInfo().getLocation();
                JFrame parent = WorkbenchManager.getSharedInstance().getCurrentMainFrame();
                Point parentPos = parent.getLocation();
                popup.show(parent, mouse.x - parentPos.x, mouse.y - parentPos.y);
            }
        }
        if (e.getEventType() == HyperlinkEvent.EventType.ENTERED) {
            // The description is the link's href, which getHtml sets to the PDB accession.
            String s = String.format("Show structure for %s", e.getDescription());
            // The duration argument is 10 * 1000 = 10000.
            WorkbenchManager.getSharedInstance().getMainFrame().postInformation(s, true, 10 * 1000);
        }
    }

    /**
     * Create and start a process for downloading and modeling the structure.
     * @param result The result holding the sequence and the matching PDB structure.
     * @param sequenceName The name to use for the structure.
     * @param applyModeling If true the downloaded structure is modelled.
     */
    public void callModelStructure(final FindStructureResult result, String sequenceName, final TableModel tableModel, boolean applyModeling) {

        // The policy is checked before anything is created. When the entry is denied, a warning
        // dialog is shown and no process is started.
        if (!Policy.getInstance().getPolicyEntryAllowed("sequence_to_structure")) {
            ClcDialog createWarning = ClcMessages.createWarning(
                    WorkbenchManager.getSharedInstance().getCurrentMainFrame(), Policy.getPolicyDeniedMessage()
                    , "Workbench Policy");
            createWarning.setVisible(true);
            return;
        }

        WorkbenchManager manager = WorkbenchManager.getSharedInstance();
        String sequence = result.getSequence();
        PdbMatch match = result.getPdbMatch();
        boolean showSequenceAlignment = true;
        // The chain changes are derived from the PDB match. Showing the sequence alignment is
        // always on here.
        ClcProcess process = new StructureDownloadProcess(manager, sequenceName, sequence, ProteinChainChanges.getListOfChanges(match), applyModeling, showSequenceAlignment);


        // The process is registered with the process manager before it is started.
        manager.getProcessManager().addProcess(process);
        process.start();
    }

    private void showHelp() {
        String helpId = HelpFetcher.fetchHelpReference("LinkModelStructureContextMenu");
        HelpBroker helpBroker = HelpFetcher.fetchHelpBrooker("ZalveVioHelp");
        HelpFetcher.displayHelp(helpBroker, helpId);
    }

    @Override
    /**
     * Creates the HTML link for this list object
     * @return String with HTML defining the link.
     */
    public String getHtml(FindStructureResult result) {
        // The accession is used both as the href and as the visible link text. That is what
        // hyperlinkUpdate later receives as the event description.
        String linkName = result.getPdbMatch().getAccession();
        StringBuilder sb = new StringBuilder();
        sb.append("<html>");
        sb.append(String.format("<a href='%s'>%s</a>", linkName, linkName));
        sb.append("</html>");
        return sb.toString();
    }
}
