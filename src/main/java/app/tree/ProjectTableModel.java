package app.tree;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class ProjectTableModel extends AbstractTableModel
  {
    private final Workspace context;
    private final AnalysisMode viewMode;
    private final RowSelectionRenderer tree;
    private final List<ModuleNode> rootGroups;
    private final Set selectedItems;
    private CandidateSolver lookupTable;
    private MultiScoreSource valueProvider;
    private int columnCount;
    private Record[] columns;
    private String[] columnNames;
    String[] columnKeys;
    
    private static final String[] strings;
    
    // Decodes the string table: each segment is XORed with the part's key and a 7-step mask
    static 
      {
        String[] stringArray = new String[11];
        Arrays.fill(stringArray, "");
        int offset = 0;
        String stringData = "";
        int dataLength = "".length();
        char prefix = '\u0005';
        int xorKey = 18;
        boolean secondPart = false;
        int i = -1;
        while (dataLength > 0)
          {
            i++;
            char[] chars = stringData.substring(i, i + prefix).toCharArray();
            int j = 0;
            do
              {
                int mask = j % 7 == 0 ? 84 : j % 7 == 1 ? 7 : j % 7 == 2 ? 73 : j % 7 == 3 ? 44 : j % 7 == 5 ? 111 : 24;
                chars[j] = (char) (chars[j] ^ (xorKey ^ mask));
                j++;
              }
            while (j < chars.length);
            stringArray[offset++] = new String(chars).intern();
            i += prefix;
            if (i < dataLength)
              {
                prefix = stringData.charAt(i);
                continue;
              }
            if (secondPart) break;
            // the second part of the table uses its own key and first segment length
            stringData = "";
            dataLength = "".length();
            prefix = '\u0004';
            xorKey = 35;
            secondPart = true;
            i = -1;
          }
        strings = stringArray;
      }
    
    ProjectTableModel(Workspace workspace, AnalysisMode mode, RowSelectionRenderer renderer, List<ModuleNode> topLevel, Set selected)
      {
        context = workspace;
        boolean useWhile = MainWindow.getModeCode() != 0;
        viewMode = mode;
        tree = renderer;
        rootGroups = topLevel;
        selectedItems = selected;
        
        List entries = context.getBuffers().getItems();
        lookupTable = context.getPrinter();
        valueProvider = context.getPrinterContext();
        columnCount = 3 + entries.size();
        columns = new Record[columnCount];
        columnNames = new String[columnCount];
        columnNames[1] = TextUtil.translate(strings[7]);
        columnNames[2] = TextUtil.translate(strings[4]);
        columnKeys = new String[columnCount];
        int i = 3;
        
        for (Record value : (List<Record>) entries)
          {
            columns[i] = value;
            columnNames[i] = value.getTitle();
            columnKeys[i] = value.getSubtitle();
            i++;
            if (useWhile) break;
          }
      }
    
    public Object getRowObject(int row)
      {
        TreePath path = tree.getPathForRow(row);
        return path == null ? null : ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
      }
    
    private Record getColumnInfo(int column)
      {
        return columns[column];
      }
    
    @Override
    public int getColumnCount()
      {
        return columnCount;
      }
    
    @Override
    public Class getColumnClass(int column)
      {
        if (column == 0) return Boolean.class;
        if (column == 1) return JTree.class;
        if (viewMode == AnalysisMode.IMPACT || context.isLocked()) return String.class;
        return CashFlow.class;
      }
    
    @Override
    public String getColumnName(int column)
      {
        return columnNames[column];
      }
    
    @Override
    public int getRowCount()
      {
        return tree.getRowCount();
      }
    
    @Override
    public Object getValueAt(int row, int column)
      {
        if (column == 1) return null;

        Object selectionInfo = getRowObject(row) ;
        
        try {
          if(column == 0) {
            return Boolean.valueOf(selectedItems.contains(selectionInfo));
          }
          if(selectionInfo instanceof Workspace) {
            return getNodeValue(column);
          }
          if(selectionInfo instanceof Context2) {
            return getNodeValue(column);
          }
            if (selectionInfo instanceof ModuleNode) {
              return getNodeCellValue((ModuleNode) selectionInfo, column);
            }
            if (selectionInfo instanceof ResolvedLink) {
              return getLinkCellValue((ResolvedLink) selectionInfo, column);
            }
            if (selectionInfo instanceof ItemRelation) {
              return getRelationCellValue((ItemRelation) selectionInfo, column);
            }
            if (selectionInfo instanceof ValueWrapper) {
              return getEntityCellValue((ValueWrapper) selectionInfo, column);
            }
            if (selectionInfo instanceof ItemPricing) {
              return getItemCellValue((ItemPricing) selectionInfo, column);
            }
            else
              {
                return null;
              }
          }
        catch (Exception e)
          {
            ErrorLog.record(e, strings[10], null, selectionInfo);
            return null;
          }
      }

    private Object getNodeValue(int column) {
      Record record = getColumnInfo(column);       
      if (viewMode == AnalysisMode.IMPACT) return valueProvider.sum(record, null, null, null, null, null);
      if (context.isEditable()) return valueProvider.getValue(record, null); 
      else return valueProvider.getValue(record, null);
    }
    
    private Object getNodeCellValue(ModuleNode groupObject, int column)
      {
        if (column < 2) return null;
        Record record = getColumnInfo(column);       
        if (viewMode == AnalysisMode.IMPACT) return valueProvider.sum(record, groupObject, null, null, null, null); 
        if (context.isEditable()) return valueProvider.getItemValue(record, groupObject, null, null); 
        else return valueProvider.getItemValue(record, groupObject, null, null);
      }
    
    private Object getLinkCellValue(ResolvedLink linkObject, int column)
      {
        ModuleNode sourceGroup = linkObject.getSource();
        ModuleNode targetGroup = linkObject.getTarget();
        Record record = getColumnInfo(column);       
        if (viewMode == AnalysisMode.IMPACT) return valueProvider.sum(record, sourceGroup, targetGroup, null, null, null); 
        if (context.isEditable()) return valueProvider.getItemValue(record, sourceGroup, targetGroup, null);
        else return valueProvider.getItemValue(record, sourceGroup, targetGroup, null);
      }
    
    private Object getRelationCellValue(ItemRelation relationInfo, int column)
      {
        Item item = lookupTable.resolveItem(relationInfo.getCell());
        if (item == null) return null;
        Record record = this.getColumnInfo(column);
        if (viewMode == AnalysisMode.IMPACT) return item.getRelationValueImpact(record); 
        if (context.isEditable()) return item.getRelationValueStrict(record); 
        else return item.getRelationValueDefault(record);
      }
    
    private Object getEntityCellValue(ValueWrapper infoObject, int column)
      { 
        return null;
      }
    
    private Object getItemCellValue(ItemPricing pricingObject, int column)
      {
        if (pricingObject == null) return null; 
        Record record = getColumnInfo(column);
        if (viewMode == AnalysisMode.IMPACT) return pricingObject.getUnitValueFor(record);
        if (context.isEditable()) return pricingObject.getSummaryFor(record);
        else return pricingObject.getTotalFor(record);
      }
    
    void exportFile(String type, File file) throws FileNotFoundException, UnsupportedEncodingException
      {
        boolean loopControl = MainWindow.getMode() == 0;
        
        if(type.equals(strings[2])) 
          {
            CompactXmlWriter xmlWriter = new CompactXmlWriter(file, strings[0], context);
            runExportJob(xmlWriter);
            xmlWriter.endArray();
            return;
          }
        
        PrintWriter printWriter = new CharsetPrintWriter(file, strings[3]);
        List<Object> collectedNodes = new ArrayList();
        
        export:
          {
            csv:
              {
                if(selectedItems.isEmpty())
                  {
                    int rowCount = tree.getRowCount();
                    for(int i = 0; i < rowCount; i++)
                      {
                        collectedNodes.add(getRowObject(i));
                        if(loopControl) break;
                      }
                  }
                else
                  {
                    for (ModuleNode j : rootGroups)
                      {
                        addGroupRows(collectedNodes, j);
                        if (loopControl) break csv;
                      }
                  }
                
                if(type.equals(strings[9])) 
                  {
                    writeHtml(collectedNodes, printWriter);
                    if(!loopControl) break export;
                  }
              }

            writeCsv(collectedNodes, printWriter);
          }
        printWriter.close();
      }
    
    private void runExportJob(CompactXmlWriter writer)
      {
        ProfileXml.writeProject(writer, context, null, null);
      }

    private void addGroupRows(List<Object> rows, ModuleNode group) {
      boolean loopFlag = MainWindow.getModeCode() != 0;
      List<Object> linkEntries = new ArrayList();

      boolean shouldAdd = false;
      Iterator iterator = group.getUpstream().iterator();
      while (iterator.hasNext()) {
        ResolvedLink activeLink = group.getResolvedLink((ModuleNode) iterator.next());
        if (loopFlag) {
          shouldAdd = true;
          break;
        }
        if (activeLink != null) {
          addLinkRows(linkEntries, activeLink);
        }
      }
      if (shouldAdd || selectedItems.contains(group) || linkEntries.size() > 0) {
        rows.add(group);
      }
      if (linkEntries.size() > 0) rows.addAll(linkEntries);
    }

    private void addLinkRows(List<Object> rows, ResolvedLink link)
      {   
        List<Object> tempRows = new ArrayList();
        
        boolean loopFlag = MainWindow.getModeCode() != 0;
        
        boolean shouldAdd = false;
        Iterator iterator = context.getLinks().iterator();
        while (iterator.hasNext())
          {
            ThreatEntry entry = (ThreatEntry) iterator.next();
            FlagSnapshot flag = context.getMonitor().find(link.getTarget(), entry);
            if (loopFlag)
              {
                shouldAdd = true;
                break;
              }
            if(flag != null) 
              {
                ItemRelation relItem = new ItemRelation(link.getSource(), flag); 
                if(selectedItems.contains(relItem)) tempRows.add(relItem);
              }
          }
        
        if(shouldAdd || selectedItems.contains(link) || tempRows.size() > 0) rows.add(link);
        if(tempRows.size() > 0) rows.addAll(tempRows);
      }

    private void writeCsv(List<Object> nodeObjects, PrintWriter printWriter) {
      boolean loopState = MainWindow.getMode() == 0;

      CsvWriter csvWriter = new CsvWriter(printWriter, context);

      headers: {
        for (int i = 1; i < columnNames.length; i++) {
            csvWriter.writeCell(columnNames[i]);
            if (loopState) break headers;
        }
        csvWriter.endRow();
      }

      for (Object obj : nodeObjects) {
          writeCsvRow(obj, csvWriter);
          if (loopState) break;
      }
    }
    
    private void writeCsvRow(Object nodeObject, CsvWriter csvWriter) {
      boolean useIfBranch = MainWindow.getModeCode() == 0;

      if (nodeObject instanceof ModuleNode) {
          ModuleNode targetNode = (ModuleNode) nodeObject;
          csvWriter.writeCell(0, targetNode.toString());
          if (targetNode.hasChildrenList()) {
              csvWriter.endRow();
              return;
          } else {
              for (int col = 2; col < getColumnCount(); col++) {
                  csvWriter.writeValue(getNodeCellValue(targetNode, col));
                  if (!(useIfBranch)) {
                      return;
                  }
              }
              csvWriter.endRow();
              return;
          }
      }

      if (nodeObject instanceof ResolvedLink) {
          ResolvedLink selectionLink = (ResolvedLink) nodeObject;
          ModuleNode destNode = selectionLink.getTarget();
          csvWriter.writeCell(1, destNode.toString());

          if (destNode.hasChildrenList()) {
              csvWriter.endRow();
              return;
          }

          for (int i = 2; i < this.getColumnCount(); i++) {
              csvWriter.writeValue(this.getLinkCellValue(selectionLink, i));
              if (!useIfBranch) {
                  return;
              }
          }
          csvWriter.endRow();
          return;
      }

      if (nodeObject instanceof ItemRelation) {
          ItemRelation relation = (ItemRelation) nodeObject;
          ThreatEntry objectInfo = relation.getKey();
          csvWriter.writeCell(2, objectInfo.getDisplayName());

          relationRow: {
              for (int idx = 2; idx < getColumnCount(); idx++) {
                  csvWriter.writeValue(getRelationCellValue(relation, idx));
                  if (!useIfBranch) {
                      break relationRow;
                  }
              }
              csvWriter.endRow();
          }
      }

      if (nodeObject instanceof ValueWrapper) {
          ValueWrapper wrapper = (ValueWrapper) nodeObject;
          csvWriter.writeCell(2, wrapper.getValue().getDisplayName());

          wrapperRow: {
              for (int column = 2; column < getColumnCount(); column++) {
                  csvWriter.writeValue(getEntityCellValue(wrapper, column));
                  if (!useIfBranch) {
                      break wrapperRow;
                  }
              }
              csvWriter.endRow();
          }
      }

      if (nodeObject instanceof ItemPricing) {
          ItemPricing collectionInfo = (ItemPricing) nodeObject;
          csvWriter.writeCell(3, collectionInfo.getConfig().getDisplayName());

          for (int col = 2; col < getColumnCount(); col++) {
              csvWriter.writeValue(getItemCellValue(collectionInfo, col));
              if (!useIfBranch) {
                  return;
              }
          }
          csvWriter.endRow();
      }
    }
    
    private void writeHtml(List<Object> nodes, PrintWriter out)
      {
        boolean checkMode = MainWindow.getModeCode() != 0;
        HtmlReportWriter htmlWriter = new HtmlReportWriter(out);
        
        if(viewMode == AnalysisMode.IMPACT) 
          {
            htmlWriter.visitTypeArg(1, TextUtil.localize(strings[5], TextCase.Sentence));
            if(checkMode) htmlWriter.visitTypeArg(1, TextUtil.localize(strings[6], TextCase.Sentence));
          } 
        else 
          {
            htmlWriter.visitTypeArg(1, TextUtil.localize(strings[6], TextCase.Sentence));
          }

        LengthSpec spec = new LengthSpec(1.0, 1, columnNames.length - 1, "", strings[1], strings[8]);
        htmlWriter.setFormat(spec);
        htmlWriter.endBlock();
        
        header:
          {
            for(int colIndex = 1; colIndex < columnNames.length; colIndex++) 
              {
                String headerName = columnNames[colIndex];
                htmlWriter.writeCell(headerName);
                if(checkMode) break header;
              }
            
            htmlWriter.flush();
          }

        for(int rowIndex = 0; rowIndex < nodes.size(); rowIndex++) 
          {
            Object nodeObj = nodes.get(rowIndex);
            htmlWriter.endBlock();
            writeHtmlRow(nodeObj, htmlWriter);
            htmlWriter.flush();
            if(checkMode) return;
          }

        htmlWriter.beginBlock();
        htmlWriter.reset();
      }
    
    private void writeHtmlRow(Object nodeObject, HtmlReportWriter htmlWriter)
      {
        boolean condition = MainWindow.getModeCode() != 0; 
        
        if(nodeObject instanceof ModuleNode) 
          {
            ModuleNode nodeGroup = (ModuleNode) nodeObject;
            htmlWriter.writeCellAlt(htmlWriter.paramName(0*2)+nodeGroup);
            if(nodeGroup.hasChildrenList()) return;
            for(int col = 2; col < getColumnCount(); col++) 
              {
                Object obj = getNodeCellValue(nodeGroup, col);
                ValueRenderer.renderCell(htmlWriter, obj);
                if(condition) return;
              }
            return;
          }
        
        if(nodeObject instanceof ResolvedLink) 
          {
            ResolvedLink linkData = (ResolvedLink) nodeObject;
            ModuleNode destinationGroup = linkData.getTarget();
            htmlWriter.writeCellAlt(htmlWriter.paramName(1<<1) + destinationGroup.toString());
            
            if(destinationGroup.hasChildrenList()) return;
            
            for(int idx = 2; idx < getColumnCount(); idx++)
            {
                Object result = getLinkCellValue(linkData, idx);
                ValueRenderer.renderCell(htmlWriter, result);
                if(condition) return;
            }
            return;
          }
        
        if(nodeObject instanceof ItemRelation) {
            ItemRelation relationInfo = (ItemRelation) nodeObject;
            ThreatEntry key = relationInfo.getKey();
            htmlWriter.writeCellAlt(htmlWriter.paramName(2<<1)+key.getDisplayName());
            for(int col = 2; col < getColumnCount(); col++){
                Object value = getRelationCellValue(relationInfo, col);      
                
                ValueRenderer.renderCell(htmlWriter, value);
                if(condition) return;
            }
        
        }
      }
  }
