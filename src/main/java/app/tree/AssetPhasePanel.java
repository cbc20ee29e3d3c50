/*
 * Builds a report over sources, planes, assets, the per-plane breakdown, phases and the option
 * named ASK_CAS, and writes it through six writers that share one document and one flag set. The
 * constructor asks for parameters, opens an output writer and creates the document. It stops
 * without error whenever one of those steps returns null. buildUi then fills the document section
 * by section, showResult runs, and the output writer is closed whatever happens.
 */
package app.tree;

import java.awt.GraphicsConfiguration;
import java.io.PrintWriter;
import java.util.EnumSet;

public class AssetPhasePanel extends ReportBase {
  private SelectionWriter gridPanel;
  
  private MemberMatrixWriter listPanel;
  
  private ReportWriter sidePanel;
  
  private ReportWriter2 statusPanel;
  
  private TimetablePrinter tablePanel;
  
  private DualPainter chartPanel;
  
  public AssetPhasePanel(Workspace workspace, GraphicsConfiguration configuration) {
    super(workspace, title);
    if (isCancelled())
      return; 
    // Declared outside the try so the finally block can close it even when a later step throws or
    // returns early.
    PrintWriter printWriter = null;
    try {
      ParameterPanel parameterPanel = askParameters(EnumSet.of(ReportOption.ASK_SOURCES, ReportOption.ASK_PLANES, ReportOption.ASK_ASSETS, ReportOption.ASK_BYPLANE, ReportOption.ASK_PHASES, ReportOption.ASK_CAS), configuration);
      if (parameterPanel == null)
        return; 
      printWriter = openWriter(parameterPanel, configuration);
      if (printWriter == null)
        return; 
      this.document = createDocument(parameterPanel, printWriter);
      if (this.document == null)
        return; 
      // The context must exist before the writers are built, because ReportWriter takes it; the
      // other writers get only the document, workspace and flags.
      this.context = new ReportContext(workspace, parameterPanel, this.properties);
      this.gridPanel = new SelectionWriter(this.document, workspace, this.reportFlags);
      this.listPanel = new MemberMatrixWriter(this.document, workspace, this.reportFlags);
      this.sidePanel = new ReportWriter(this.document, workspace, this.reportFlags, this.context);
      this.statusPanel = new ReportWriter2(this.document, this.reportFlags);
      this.tablePanel = new TimetablePrinter(this.document, workspace, this.reportFlags);
      this.chartPanel = new DualPainter(this.document, workspace, this.reportFlags);
      buildUi();
      showResult();
    } catch (Exception exception) {
      // Any exception from prompting, opening or writing is caught here and shown to the user
      // instead of leaving the constructor.
      DialogReporter.reportError(this.parent, (Throwable) exception);
    } finally {
      if (printWriter != null)
        printWriter.close(); 
    } 
  }
  
  /**
   * Sections appear in the document in call order, and document.reset is called only after every
   * writer has written.
   */
  public void buildUi() {
    writeHeader();
    writeParameters();
    writeSummary(1);
    this.gridPanel.writeSelection(1);
    this.listPanel.writeTypeDetails(1);
    this.listPanel.writeMatrix(2);
    this.sidePanel.writeFooter();
    this.listPanel.writeMemberTables(2);
    this.statusPanel.writeTable(1);
    this.tablePanel.printTimetable(1, -1, -1, 10);
    this.chartPanel.paintRegion(1, -1, -1, 10);
    this.sidePanel.writeIntro();
    this.document.reset();
  }
  
  private static final String title = decode("", 35);
  
  // Reverses the per-character XOR applied to the stored text.
  private static String decode(String data, int key) {
    // Character k is combined with key ^ mask[k % 7], so the mask repeats every seven characters:
    // character 9, for example, uses key ^ mask[2].
    int[] mask = { 16, 6, 85, 11, 4, 92, 45 };
    char[] chars = data.toCharArray();
    for (int k = 0; k < chars.length; k++)
      chars[k] = (char) (chars[k] ^ (key ^ mask[k % 7]));
    return new String(chars).intern();
  }
}
