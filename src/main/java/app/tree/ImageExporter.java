/*
 * Abstract contract for image export: exporting a whole set or an option-driven set into a parent
 * directory, and exporting a single file that may fail with IOException or BaseKey. It also
 * provides getters for the title, header, body, caption, footer and page layout styles.
 */
package app.tree;

import java.awt.GraphicsConfiguration;
import java.io.File;
import java.io.IOException;

public abstract class ImageExporter {
    public abstract void exportAll(File parent, GraphicsConfiguration config);

    public abstract void exportWithOptions(File parent, String option, String firstFile, FileSourcePanel panel, GraphicsConfiguration config);

    public abstract NodeTree getTitleFormat();

    public abstract DefinitionRegistry getHeaderStyle();

    public abstract NodeTree getBodyFormat();

    public abstract NodeTree getCaptionFormat();

    public abstract DefinitionRegistry getFooterStyle();

    public abstract FileSet getPageLayout();


    public abstract void export(File file, GraphicsConfiguration config) throws IOException, BaseKey;


}
