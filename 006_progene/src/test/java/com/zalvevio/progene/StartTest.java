package com.zalvevio.progene;

import com.zalvevio.launcher.Launcher;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** Starts the program as the README does and checks what the plug-in registered. */
class StartTest {
    private static String toolbox;

    @BeforeAll
    static void start() throws Exception {
        Launcher launcher = new Launcher();
        launcher.start(System.err);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        launcher.printToolbox(new PrintStream(out, true, StandardCharsets.UTF_8));
        toolbox = out.toString(StandardCharsets.UTF_8);
    }

    @Test
    void newMenuHoldsTheCreateActions() {
        assertTrue(toolbox.contains("[New]"), toolbox);
        assertTrue(toolbox.contains("Motif List (NewMotifListAction)"), toolbox);
        assertTrue(toolbox.contains("Workflow (com.zalvevio.progene.workflow.editor.action.CreateWorkflowAction)"), toolbox);
    }

    @Test
    void toolboxHoldsTheAnalysisActions() {
        assertTrue(toolbox.contains("[Sequence Analysis]"), toolbox);
        assertTrue(toolbox.contains("Create Motif List (CreateMotifListAction)"), toolbox);
    }
}
