package app.tree;

public class DualPainter
// Delegates painting to the usage writer or to the report writer, depending on the edition.
{
    DualPainter(SignatureVisitor editor, Workspace settings, ModelQuery sources)
    {
        if (!Display.isPro())
            usager = new UsageSectionWriter(editor, settings, sources);
        else
            reporter = new ReportSectionWriter(editor, settings, sources);
    }

    public void paintRegion(int left, int top, int width, int height)
    {
        if (usager != null)
            usager.writeSections(left, top, width, height);
        if (reporter != null)
            reporter.writeReport(left, top, width, height);
    }

    private UsageSectionWriter usager;
    private ReportSectionWriter reporter;
}
