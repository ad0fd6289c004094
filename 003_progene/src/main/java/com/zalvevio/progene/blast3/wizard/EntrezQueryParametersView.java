/*
 * Adds an editable Entrez query combo box to a BLAST parameter view, while subclass hooks supply
 * the program and its parameter object. createUI builds the label and box, then lets the
 * superclass build the rest. addComponents puts them into the shared layout before the superclass
 * adds its own components. updateUI copies the stored query into the box and commit writes the
 * box's value back, each before delegating to the superclass. Both cast the parameters for the
 * current program to ExternalBlastParameters, so the hooks must return an object of that type.
 */
package com.zalvevio.progene.blast3.wizard;

import com.zalvevio.api.base.algorithm.blast.BlastParameterDefinitions;
import com.zalvevio.api.base.algorithm.blast.BlastProgram;
import com.zalvevio.api.base.algorithm.blast.parameters.interfaces.BlastParameters;
import com.zalvevio.api.base.algorithm.blast.parameters.interfaces.ExternalBlastParameters;
import com.zalvevio.plugins.blast.ProgramIndex;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;

public abstract class EntrezQueryParametersView extends ParametersView {

    private JLabel queryLabel;
    private JComboBox queryBox;

    @Override
    public boolean commit() {
        BlastProgram program = getBlastProgram2();
        BlastParameters blastParameters = getBlastParameters(program);
        ExternalBlastParameters externalParameters = (ExternalBlastParameters)blastParameters;

        // Because the box is editable, the selected item may be typed text rather than one of the
        // predefined names, and it is stored unchanged.
        externalParameters.setEntrezQuery((String)queryBox.getSelectedItem());
        return super.commit();
    }

    @Override
    public void updateUI() {
        BlastProgram program = getBlastProgram2();
        BlastParameters blastParameters = getBlastParameters(program);
        ExternalBlastParameters externalParameters = (ExternalBlastParameters)blastParameters;

        String query = externalParameters.getEntrezQuery();
        // An editable JComboBox accepts a value that is not in its list, so a custom stored query
        // still shows up in the box.
        queryBox.setSelectedItem(query);
        super.updateUI();
    }

    @Override
    protected int getProgramIndex(BlastProgram program) {
        return ProgramIndex.indexOf(program, false);
    }

    @Override
    protected void createUI() {
        queryLabel = new JLabel(queryLabelText);
        // The list offers the predefined query names in the order PredefinedQuery.values() returns
        // them.
        queryBox = new JComboBox(getQueryNames(BlastParameterDefinitions.PredefinedQuery.values()));
        queryBox.setEditable(true);
        super.createUI();
    }

    /**
     * Copies each query's name into a new array of the same length and order; an empty input gives
     * an empty array.
     */
    private String[] getQueryNames(BlastParameterDefinitions.PredefinedQuery[] queries) {
        List names = new ArrayList();
        for (BlastParameterDefinitions.PredefinedQuery query : queries) {
            names.add(query.getName());
        }
        return (String[])names.toArray(new String[names.size()]);
    }

    private static final String queryLabelText = decode("");

    // The label text is stored XOR-encoded with a repeating five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 50;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 114;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 127;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    protected void addComponents() {
        // Adding these before calling super places the query row ahead of the superclass
        // components in the layout.
        layout.addComps(queryLabel, queryBox);
        super.addComponents();
    }


}
