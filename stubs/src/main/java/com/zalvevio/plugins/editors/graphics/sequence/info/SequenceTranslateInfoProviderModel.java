// Stand-in for the absent workbench host.
package com.zalvevio.plugins.editors.graphics.sequence.info;

import com.zalvevio.api.base.translation.TranslatorTools;
import com.zalvevio.api.base.util.State;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeEditorModel;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.info.AbstractInfoProviderModel;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;

/** Settings of the translation track: which reading frames are shown, with which genetic code. */
public class SequenceTranslateInfoProviderModel extends AbstractInfoProviderModel {
    /** Frames +1, +2, +3, -1, -2, -3. */
    private final boolean[] frames = {true, false, false, false, false, false};
    private int geneticCode = 1;

    @Override
    public SequenceTranslateInfoProviderModel createClone(SequenceTypeEditorModel editorModel) {
        return copySettingsTo(new SequenceTranslateInfoProviderModel());
    }

    protected <M extends SequenceTranslateInfoProviderModel> M copySettingsTo(M clone) {
        SequenceTranslateInfoProviderModel target = clone;
        System.arraycopy(frames, 0, target.frames, 0, frames.length);
        target.geneticCode = geneticCode;
        return clone;
    }

    /** Frame 1..3 on the plus strand, -1..-3 on the minus strand. */
    public boolean isFrameShown(int frame) {
        return frames[index(frame)];
    }

    public void setFrameShown(int frame, boolean shown) {
        if (frames[index(frame)] != shown) {
            frames[index(frame)] = shown;
            fireGraphChange();
        }
    }

    public int getGeneticCode() {
        return geneticCode;
    }

    public void setGeneticCode(int geneticCode) {
        if (this.geneticCode != geneticCode) {
            this.geneticCode = geneticCode;
            fireGraphChange();
        }
    }

    /** The translation of the sequence in the frame (minus frames read the reverse complement). */
    public Sequence translate(Sequence nucleotides, int frame) {
        Sequence source = nucleotides;
        if (frame < 0) {
            source = Sequence.create(nucleotides.getName(), reverseComplement(nucleotides.getString()), nucleotides.getAlphabetType());
        }
        return TranslatorTools.getDnaToProteinTranslator(geneticCode).translate(source, Math.abs(frame) - 1);
    }

    private static String reverseComplement(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = s.length() - 1; i >= 0; i--) {
            char c = s.charAt(i);
            int k = "ACGTUacgtu".indexOf(c);
            sb.append(k < 0 ? c : "TGCAAtgcaa".charAt(k));
        }
        return sb.toString();
    }

    private static int index(int frame) {
        if (frame == 0 || Math.abs(frame) > 3) {
            throw new IllegalArgumentException("No reading frame " + frame);
        }
        return frame > 0 ? frame - 1 : 2 - frame;
    }

    @Override
    public void loadModelInternal(State state) {
        super.loadModelInternal(state);
        for (int f = 0; f < frames.length; f++) {
            frames[f] = state.get("frame" + f, Boolean.class, f == 0);
        }
        geneticCode = state.get("geneticCode", Integer.class, 1);
    }

    @Override
    public State saveModelInternal() {
        State state = super.saveModelInternal();
        for (int f = 0; f < frames.length; f++) {
            state.put("frame" + f, frames[f]);
        }
        state.put("geneticCode", geneticCode);
        return state;
    }

    @Override
    protected void setToFactoryInternal() {
        super.setToFactoryInternal();
        for (int f = 0; f < frames.length; f++) {
            frames[f] = f == 0;
        }
        geneticCode = 1;
    }
}
