/*
 * Adapts MovableTypeReader to the FileHandler interface: handle reads every post of a Movable Type
 * export file into the blog, and it logs the failure instead of throwing when the file cannot be
 * opened.
 */
package ir.co.telravan;

import ir.co.telravan.desktop.migration.core.entities.Blog;

import java.io.File;
import java.io.FileNotFoundException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MovableTypeImporter implements FileHandler {

    private static final Logger log = LoggerFactory.getLogger(MovableTypeImporter.class);
    private final Blog blog;

    public MovableTypeImporter(Blog blog) {
        this.blog = blog;
    }

    @Override
    public void handle(File exportFile) {
        try {
            new MovableTypeReader(blog, exportFile).readAll();
        } catch (FileNotFoundException e) {
            log.error("Could not parse movabletype ", e);
        }
    }
}
