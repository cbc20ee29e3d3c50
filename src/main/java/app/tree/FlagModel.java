package app.tree;

/**
 * The tab of MainWindow2 with the items in no record, of which a click ticks one alone (RowSelectionHandler2);
 * FlaggedRowRenderer marks its sorted column's header.
 */
public class FlagModel extends MarkModel {

    public FlagModel(RowMerger merger) {
        super(merger, null);
        // This runs after the super constructor has made the table, whose header then draws
        // through FlaggedRowRenderer.
        getTable(this).getTableHeader().setDefaultRenderer(new FlaggedRowRenderer(this));
        setTickHandler(new RowSelectionHandler2(this, null));
    }

    static Rows getSelection(FlagModel panel) {
        return getTableModel(panel);
    }
}
