/*
 * Builds a smaller phase report that asks only for sources, planes, assets and phases, and writes
 * through four writers sharing one document and flag set. The constructor runs the same prompt,
 * open, create, write and show sequence as the other reports. It returns early on any null step
 * and closes the output writer in every case.
 */
package app.tree;

import java.awt.GraphicsConfiguration;
import java.io.PrintWriter;
import java.util.EnumSet;

public class PhasePanel extends ReportBase {
  private SelectionWriter gridPanel;
  
  private MemberMatrixWriter listPanel;
  
  private TypeListWriter detailPanel;
  
  private ReportWriter2 statusPanel;
  
  public PhasePanel(Workspace workspace, GraphicsConfiguration configuration) {
    super(workspace, title);
    if (isCancelled())
      return; 
    PrintWriter printWriter = null;
    try {
      ParameterPanel parameterPanel = askParameters(EnumSet.of(ReportOption.ASK_SOURCES, ReportOption.ASK_PLANES, ReportOption.ASK_ASSETS, ReportOption.ASK_PHASES), configuration);
      if (parameterPanel == null)
        return; 
      printWriter = openWriter(parameterPanel, configuration);
      if (printWriter == null)
        return; 
      this.document = createDocument(parameterPanel, printWriter);
      if (this.document == null)
        return; 
      // Stored on the inherited field although none of the four writers below receives it
      // directly.
      this.context = new ReportContext(workspace, parameterPanel, this.properties);
      this.gridPanel = new SelectionWriter(this.document, workspace, this.reportFlags);
      this.listPanel = new MemberMatrixWriter(this.document, workspace, this.reportFlags);
      this.detailPanel = new TypeListWriter(this.document, workspace, this.reportFlags);
      this.statusPanel = new ReportWriter2(this.document, this.reportFlags);
      buildUi();
      showResult();
    } catch (Exception exception) {
      DialogReporter.reportError(this.parent, (Throwable) exception);
    } finally {
      if (printWriter != null)
        printWriter.close(); 
    } 
  }
  
  /**
   * This report writes the phase section itself with writePhases, right after the parameters and
   * before the selection, type and table sections.
   */
  public void buildUi() {
    writeHeader();
    writeParameters();
    writePhases(3);
    this.gridPanel.writeSelection(1);
    this.listPanel.writeTypeDetails(1);
    this.detailPanel.writeTypes();
    this.statusPanel.writeTable(1);
    this.document.reset();
  }
  
  private static final String title = decode("", 70);
  
  // Reverses the per-character XOR applied to the stored text.
  private static String decode(String data, int key) {
    // Same repeating seven-entry XOR as the decode of the other reports, but with its own mask
    // values, so it pairs only with this class's key and stored text.
    int[] mask = { 58, 93, 61, 125, 8, 14, 77 };
    char[] chars = data.toCharArray();
    for (int k = 0; k < chars.length; k++)
      chars[k] = (char) (chars[k] ^ (key ^ mask[k % 7]));
    return new String(chars).intern();
  }
}
