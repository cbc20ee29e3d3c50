package app.tree;

/** The tab of MainWindow2 with the items in no record, whose sorted column's header HighlightRenderer marks. */
public class SelectionModel extends MarkModel {

    public SelectionModel(RowMerger merger) {
        super(merger, null);
        // Every column's header goes through HighlightRenderer, which is given this model.
        getTable(this).getTableHeader().setDefaultRenderer(new HighlightRenderer(this));
    }
}
