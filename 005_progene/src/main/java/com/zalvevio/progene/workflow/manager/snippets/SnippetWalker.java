/*
 * Collects the direct entries of one path for SnippetTreeNode. It is walked with depth 1, where
 * Files.walkFileTree reports subdirectories through visitFile without entering them, so
 * postVisitDirectory sees only the start directory. Both callbacks skip the start path, leaving an
 * empty list for a file.
 */
package com.zalvevio.progene.workflow.manager.snippets;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;

class SnippetWalker extends SimpleFileVisitor<Path> {

    private final Path node;
    private final List<Path> children;

    public SnippetWalker(final Path node, final List<Path> children) {
        this.node = node;
        this.children = children;
    }


    @Override
    public FileVisitResult postVisitDirectory(final Path dir, final IOException exc) throws IOException {

        // Only the start directory reaches this at depth 1, and it is skipped.
        if(!dir.equals(node)) {
            children.add(dir);
        }

        return super.postVisitDirectory(dir, exc);
    }

    @Override
    public FileVisitResult visitFile(final Path file, final BasicFileAttributes attrs) throws IOException {

        // When the walk starts at a file, that file is visited itself and skipped here.
        if(!file.equals(node)) {
            children.add(file);
        }

        return super.visitFile(file, attrs);
    }
}
