// Stand-in for the absent workbench host.
package com.zalvevio.structure.viewer.editors;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.framework.listener.ObjectListener;
import com.zalvevio.api.free.editors.framework.Editor;
import com.zalvevio.api.structure.base.datatypes.Chain;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JPanel;

// The 3D structure editor is not rebuilt; it keeps the sequence links it is given.
public abstract class ProjectEditor extends Editor {
    public static class ProjectEditorPanel extends JPanel {
        private final JPanel viewer = new JPanel();

        public Component getViewer() {
            return viewer;
        }
    }

    private final ProjectEditorPanel panel = new ProjectEditorPanel();
    private final List<Sequence> subscribed = new ArrayList<>();

    public ProjectEditorPanel getProjectEditorPanel() {
        return panel;
    }

    public void addSequenceListener(Sequence sequence, Chain chain, ObjectListener listener) {
        subscribed.add(sequence);
    }

    public void unsubscribeSequenceListeners(List<Sequence> sequences) {
        subscribed.removeAll(sequences);
    }
}
