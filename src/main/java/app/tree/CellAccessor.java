/*
 * Maps a table cell to a value: the column gives an Adjustment and the row a ModuleNode from the
 * owner's table model; reads return the node's value at that adjustment and writes store a Slot
 * there.
 */
package app.tree;

class CellAccessor implements CellSource
{
    private CellAccessor(TableWindow2 owner)
    {
        this.owner = owner;
    }

    @Override
    public Object valueAt(int row, int col)
    {
        try
        {
            final Adjustment adji = TableWindow2.getTableModel(owner).getColumnAt(col);
            final ModuleNode item = TableWindow2.getTableModel(owner).getObjectAt(row);
            Object slot = null;
            // An out-of-range or empty row or column yields null, as does any exception.
            if (adji != null && item != null)
                slot = item.getPositionValue(adji);
            return slot;
        } catch (Exception e)
        {
        }
        return null;
    }

    @Override
    public void setValueAt(Object obj, int row, int col)
    {
        try
        {
            final Adjustment adji = TableWindow2.getTableModel(owner).getColumnAt(col);
            final ModuleNode item = TableWindow2.getTableModel(owner).getObjectAt(row);
            if (adji != null && item != null)
            {
                // Writes to non-editable items are ignored without notice.
                if (!item.canEdit())
                    return;
                // A non-Slot value throws here and goes to DebugLog.unwrap.
                Slot newValue = (Slot) obj;
                item.setPositionValue(adji, newValue);
            }
        } catch (Exception e)
        {
            DebugLog.unwrap(e);
        }
    }

    CellAccessor(TableWindow2 owner, RefreshOnPressListener marker)
    {
        this(owner);
    }

    final TableWindow2 owner;
}
