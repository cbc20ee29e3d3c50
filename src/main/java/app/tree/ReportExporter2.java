package app.tree;

import java.awt.GraphicsConfiguration;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Monta o relatório dos nós, mostra-o numa janela e grava-o em arquivo.
 */
class ReportExporter2 {
    private final Workspace session;
    private final Context2 registry;
    private final DegreeIndex metrics;
    private final String title;
    private final String html;
    private MouseEvent lastEvent;
    private static final String[] strings;

    // Decodifica as constantes de texto da classe.
    static {
        String[] decoded = new String[42];
        Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int partLength = '\r';
        int pos = -1;
        int key = 16;
        boolean lastBlock = false;
        while (packedLength > 0) {
            pos++;
            char[] chars = packed.substring(pos, pos + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 96;
                        break;
                    case 1:
                        mask = 63;
                        break;
                    case 2:
                        mask = 83;
                        break;
                    case 3:
                        mask = 5;
                        break;
                    case 4:
                        mask = 83;
                        break;
                    case 5:
                        mask = 58;
                        break;
                    default:
                        mask = 91;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += partLength;
            if (pos < packedLength) {
                partLength = packed.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            packed = "";
            packedLength = "".length();
            partLength = '\u0004';
            pos = -1;
            key = 77;
            lastBlock = true;
        }
        strings = decoded;
    }

    /**
     * Cria o relatório e o mostra numa janela.
     */
    ReportExporter2(Window window, Context2 registry) {
        this.registry = registry;
        this.session = registry.owner;
        this.metrics = new DegreeIndex(this.session);
        if (FeatureFlags.isEnabled(strings[29])) {
            this.writeDetailedReport(window.getGraphicsConfiguration());
        }
        this.html = this.buildHtml();
        this.title = TextUtil.localize(strings[20]);
        DialogReporter.showHtmlDialog(window, this.title, this.html, new ContextMenuMouseListener2(this));
    }

    /**
     * Monta o conteúdo do relatório.
     */
    private String buildHtml() {
        StringBuilder sb = new StringBuilder();
        sb.append(strings[2]).append(strings[37]).append(strings[4]).append(TextUtil.localize(strings[32])).append(strings[28]);
        sb.append(strings[34]).append(strings[6]);
        int flag = TreeItem.getFlag();
        sb.append(strings[39]).append(strings[25]).append(strings[30]);
        sb.append(strings[16]).append(TextUtil.localize(strings[36])).append(strings[30]);
        sb.append(strings[11]).append(TextUtil.localize(strings[35])).append(strings[30]);
        sb.append(strings[10]).append(strings[6]);
        sb.append(strings[33]).append(TextUtil.localize(strings[14])).append(strings[30]);
        sb.append(strings[41]).append(TextUtil.localize(strings[27])).append(strings[30]);
        sb.append(strings[41]).append(TextUtil.localize(strings[15])).append(strings[30]);
        sb.append(strings[41]).append(TextUtil.localize(strings[9])).append(strings[30]);
        sb.append(strings[41]).append(TextUtil.localize(strings[13])).append(strings[30]);
        sb.append(strings[10]);
        for (ModuleNode node : registry.getAllItems()) {
            if (flag != 0) return sb.toString();
            if (node.isHidden() || !node.isEnabled() && flag == 0 || node.isSynthetic() && flag == 0) continue;
            sb.append(strings[6]).append(strings[40]).append(node).append(strings[12]);
            sb.append(strings[1]).append(countUnflagged(node)).append(strings[24]);
            sb.append(strings[26]).append(getPrimaryMetric(node)).append(strings[24]);
            sb.append(strings[26]).append(countUnflaggedChildren(node)).append(strings[24]);
            sb.append(strings[26]).append(getSecondaryMetric(node)).append(strings[24]);
            sb.append(strings[10]);
        }
        sb.append(strings[18]);
        return sb.toString();
    }

    /**
     * Conta os pais não marcados.
     */
    private int countUnflagged(ModuleNode item) {
        int flag = TreeItem.getFlag();
        int count = 0;
        for (ModuleNode parent : item.getIncomingLinks().keySet()) {
            boolean flagged = parent.isHidden();
            if (flag != 0) {
                return flagged ? 1 : 0;
            }
            if (flagged) continue;
            ++count;
            if (flag != 0) break;
        }
        return count;
    }

    /**
     * Calcula a métrica principal.
     */
    private int getPrimaryMetric(ModuleNode item) {
        return this.metrics.primaryValue(item);
    }

    /**
     * Conta os filhos não marcados.
     */
    private int countUnflaggedChildren(ModuleNode item) {
        int count = 0;
        int flag = TreeItem.getFlagOffset();
        for (ModuleNode child : item.getOutgoingLinks().keySet()) {
            boolean flagged = child.isHidden();
            if (flag == 0) {
                return flagged ? 1 : 0;
            }
            if (flagged) continue;
            ++count;
            if (flag == 0) break;
        }
        return count;
    }

    /**
     * Calcula a métrica secundária.
     */
    private int getSecondaryMetric(ModuleNode item) {
        return this.metrics.secondaryValue(item);
    }

    /**
     * Grava o relatório em arquivo.
     */
    private void writeReport(GraphicsConfiguration gc) {
        PrintWriter printWriter = null;
        try {
            File file = this.session.getSourceHolder().chooseSaveFile(this.session, strings[38], gc);
            if (file == null) {
                return;
            }
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, HeaderWriter.encodingOf(strings[8]));
            printWriter = new PrintWriter(outputStreamWriter);
            SignatureVisitor document = new HtmlReportWriter(printWriter);
            document.visitBase(this.title);
            document.visitTypeArg(1, this.title);
            document.visitText(this.session.toString());
            document.finishBuffer();
            document.visitTag(this.html);
            document.reset();
        }
        catch (Exception exception) {
            DialogReporter.reportError(this.session, this.title, exception);
        }
        finally {
            try {
                if (printWriter != null) {
                    printWriter.close();
                }
            }
            catch (Exception exception) {
                throw exception;
            }
        }
    }

    /**
     * Grava as métricas de cada nó em arquivo.
     */
    private void writeDetailedReport(GraphicsConfiguration gc) {
        int flag = TreeItem.getFlagOffset();
        PrintWriter printWriter = null;
        try {
            File file = this.session.getSourceHolder().chooseSaveFile(this.session, strings[5], gc);
            if (file == null) {
                return;
            }
            printWriter = new PrintWriter(file);
            CsvWriter csvHandler = new CsvWriter(printWriter, this.session);
            csvHandler.toIdentifier(strings[21]);
            csvHandler.toIdentifier(strings[17]);
            csvHandler.toIdentifier(strings[22]);
            csvHandler.toIdentifier(strings[31]);
            csvHandler.toIdentifier(strings[7]);
            csvHandler.endRow();
            Iterator<ModuleNode> iterator = registry.getAllItems().iterator();
            // Guarda o estado do primeiro nó quando a primeira passagem para cedo; senão, se ainda há nós.
            boolean pending = false;
            boolean stoppedEarly = false;
            while (iterator.hasNext()) {
                ModuleNode node = iterator.next();
                try {
                    pending = node.isHidden();
                    if (flag == 0) {
                        stoppedEarly = true;
                        break;
                    }
                } catch (Exception ex) { throw ex; }
                try {
                    if (pending || !node.isEnabled() && flag != 0) continue;
                } catch (Exception ex) { throw ex; }
                try {
                    if (node.isSynthetic() && flag != 0) continue;
                } catch (Exception ex) { throw ex; }
                csvHandler.toIdentifier(node.getName());
                csvHandler.addNumber(countUnflagged(node));
                csvHandler.addNumber(getPrimaryMetric(node));
                csvHandler.addNumber(countUnflaggedChildren(node));
                csvHandler.addNumber(getSecondaryMetric(node));
                csvHandler.endRow();
            }
            if (!stoppedEarly) {
                csvHandler.endRow();
                csvHandler.toIdentifier(strings[3]);
                csvHandler.toIdentifier(strings[19]);
                csvHandler.toIdentifier(strings[23]);
                csvHandler.endRow();
                iterator = registry.getAllItems().iterator();
                pending = iterator.hasNext();
            }
            for (; pending; pending = iterator.hasNext()) {
                ModuleNode node = iterator.next();
                try {
                    if (flag == 0) return;
                    if (node.isHidden()) continue;
                } catch (Exception ex) { throw ex; }
                try {
                    if (!node.isEnabled() && flag != 0) continue;
                } catch (Exception ex) { throw ex; }
                try {
                    if (node.isSynthetic() && flag != 0) continue;
                } catch (Exception ex) { throw ex; }
                csvHandler.toIdentifier(node.getName());
                csvHandler.addNumber(this.metrics.rankValue(node));
                csvHandler.addNumber(this.metrics.reachValue(node));
                csvHandler.addNumber(this.metrics.weightValue(node));
                csvHandler.endRow();
            }
        }
        catch (Exception exception) {
            DialogReporter.reportError(strings[0], exception);
        }
        finally {
            try {
                if (printWriter != null) {
                    printWriter.close();
                }
            }
            catch (Exception exception) {
                throw exception;
            }
        }
    }

    static MouseEvent setLastEvent(ReportExporter2 reportExporter2, MouseEvent mouseEvent) {
        reportExporter2.lastEvent = mouseEvent;
        return reportExporter2.lastEvent;
    }

    static MouseEvent getLastEvent(ReportExporter2 reportExporter2) {
        return reportExporter2.lastEvent;
    }

    static void writeReportFor(ReportExporter2 reportExporter2, GraphicsConfiguration gc) {
        reportExporter2.writeReport(gc);
    }

}
