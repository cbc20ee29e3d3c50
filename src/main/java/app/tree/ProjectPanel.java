/*
 * Builds a project report whose title and final section depend on a read-only flag, and whose
 * dimension output depends on Display.isPro and a test mode. The constructor asks for parameters,
 * opens the output and creates the document. It then copies two phase settings from the properties
 * into the shared report flags before buildUi writes the sections and showResult displays them.
 * Label strings come from a static table filled once when the class loads.
 */
package app.tree;

import java.awt.GraphicsConfiguration;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.EnumSet;

public class ProjectPanel extends ReportBase {
  /**
   * Fixed at construction and read again in buildUi to decide whether the extra section is
   * written.
   */
  private final boolean readOnly;
  
  private ReportWriter sidePanel;
  
  private SelectionWriter treeView;
  
  private MemberMatrixWriter listPanel;
  
  public ProjectPanel(Workspace workspace, boolean readOnly, GraphicsConfiguration configuration) {
    // The title is labels[5] when read-only and labels[1] otherwise; the table is already filled
    // because static initialisation runs before any constructor.
    super(workspace, readOnly ? labels[5] : labels[1]);
    this.readOnly = readOnly;
    if (isCancelled())
      return; 
    PrintWriter printWriter = null;
    try {
      EnumSet<ReportOption> enumSet = EnumSet.of(ReportOption.ASK_SOURCES, ReportOption.ASK_PLANES, ReportOption.ASK_ASSETS, ReportOption.ASK_BYPLANE);
      // Non-pro builds always ask for dimensions, matching buildUi, which always writes them on
      // that path.
      if (!Display.isPro())
        enumSet.add(ReportOption.ASK_DIMENSIONS); 
      ParameterPanel parameterPanel = askParameters(enumSet, configuration);
      if (parameterPanel == null)
        return; 
      printWriter = openWriter(parameterPanel, configuration);
      if (printWriter == null)
        return; 
      this.document = createDocument(parameterPanel, printWriter);
      if (this.document == null)
        return; 
      this.context = new ReportContext(workspace, parameterPanel, this.properties);
      this.sidePanel = new ReportWriter(this.document, workspace, this.reportFlags, this.context);
      this.treeView = new SelectionWriter(this.document, workspace, this.reportFlags);
      this.listPanel = new MemberMatrixWriter(this.document, workspace, this.reportFlags);
      // Both flags are set after the writers are created but before buildUi. Each flag is true
      // only when the stored property equals its label, ignoring case, and any exception here is
      // reported by the catch below.
      this.reportFlags.askedPhase0 = this.properties.getValue(labels[2]).equalsIgnoreCase(labels[0]);
      this.reportFlags.askedPhases = this.properties.getValue(labels[3]).equalsIgnoreCase(labels[4]);
      buildUi();
      showResult();
    } catch (Exception exception) {
      DialogReporter.reportError(this.parent, (Throwable) exception);
    } finally {
      if (printWriter != null)
        printWriter.close(); 
    } 
  }
  
  public void buildUi() {
    writeHeader();
    boolean testMode = SignatureVisitor.isTestMode();
    writeParameters();
    // Pro builds write the summary and add dimensions only in test mode; other builds write
    // dimensions in place of the summary.
    if (Display.isPro()) {
      writeSummary(1);
      if (testMode)
        writeDimensions(1); 
    } else {
      writeDimensions(1);
    } 
    this.treeView.writeSelection(1);
    this.listPanel.writeTypeDetails(1);
    this.sidePanel.writeIntro();
    this.sidePanel.writeFooter();
    this.listPanel.writeMemberTables(2);
    if (this.readOnly)
      this.sidePanel.writeSection(); 
    this.document.reset();
  }
  
  private static final String[] labels = new String[6];
  
  static {
    // Every slot starts non-null, so a slot the decoding does not reach never holds null.
    Arrays.fill(labels, "");
    int count = unpack("", 6, 24, labels, 0);
    // The second call starts at the index the first one returned, so both decoded groups land in
    // one contiguous run of the table.
    unpack("", 4, 101, labels, count);
  }
  
  // Decodes length-prefixed entries of data into target, starting at index; returns the next free index.
  private static int unpack(String data, int length, int key, String[] target, int index) {
    int[] mask = { 81, 48, 13, 66, 13, 112, 51 };
    int position = 0;
    // Each round takes length characters from position, XORs them and stores the result at index.
    // It then reads the next entry's length from the character after it: with a first length of 6,
    // the entry spans characters 0 to 5, character 6 holds the next length and the next entry
    // starts at 7.
    while (data.length() > 0) {
      char[] chars = data.substring(position, position + length).toCharArray();
      for (int k = 0; k < chars.length; k++)
        chars[k] = (char) (chars[k] ^ (key ^ mask[k % 7]));
      target[index++] = new String(chars).intern();
      position += length;
      // Decoding stops once position reaches the end of data, so the last entry needs no length
      // character after it.
      if (position >= data.length())
        return index;
      length = data.charAt(position++);
    }
    return index;
  }
}
