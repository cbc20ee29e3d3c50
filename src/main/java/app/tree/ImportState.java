package app.tree;

class ImportState{
    private final int columnCount;

    int rowIndex;
    int labelIndex;

    /**
     * The group whose values are imported from each column.
     */
    NodeGroup[] columns;

    /**
     * The group whose rendering is imported from each column.
     */
    NodeGroup[] aliasColumns;

    final TreeExporter owner;

    ImportState(TreeExporter owner, int columnCount){
        this.owner=owner;

        rowIndex=0;
        labelIndex=-1;
        this.columnCount=columnCount;

        columns=new NodeGroup[columnCount];
        aliasColumns=new NodeGroup[columnCount];
    }

    int getColumnCount(){
        return columnCount;
    }
}
