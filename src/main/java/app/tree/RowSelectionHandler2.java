/*
 * Updates the row selection of a FlagModel's table when a row is pressed in model column 0. A
 * plain press selects only that row and makes it the anchor. A shift-press copies the anchor's
 * selected state onto each row between the anchor and the pressed row, toggling those rows when
 * the anchor is unselected, and leaves the anchor where it was. When CandidateSolver.isChecked is
 * true, the range loops stop after one row.
 */
package app.tree;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class RowSelectionHandler2 extends MouseAdapter {
    /**
     * Holds -1 until the first plain press; shift-presses read it, but only single-step mode moves
     * it.
     */
    private int anchorRow = -1;
    private int pressedRow;
    /**
     * Kept so extendSelection can read the modifier keys of the press that triggered it.
     */
    private MouseEvent lastEvent;
    final FlagModel owner;

    /**
     * Creates a handler for the given model.
     */
    private RowSelectionHandler2(FlagModel owner) {
		super();
		this.owner = owner;
	}

	/**
     * {@inheritDoc}
     */
	@Override
    public void mousePressed(MouseEvent event) {
        lastEvent = event;  // 记录最后一次点击事件
        Point p = event.getPoint();  // 获取点击位置
        pressedRow = FlagModel.getTable(owner).rowAtPoint(p);  // 获取点击的行索引
        // A negative row means the press hit no row, so the selection is left alone.
        if (pressedRow < 0) {
            return;
        }
        int column = FlagModel.getTable(owner).columnAtPoint(p);  // 获取点击的列索引
        // Converting to the model index keeps the trigger on the same data column after the user
        // reorders the table's columns.
        if (FlagModel.getTable(owner).convertColumnIndexToModel(column) == 0) {  // 如果是第一列（使用模型中的索引）
            extendSelection();  // 扩展选择范围
        }
    }

    
    /**
     * 扩展列表行选择区域。
     */
    private void extendSelection() {
        boolean singleStep = CandidateSolver.isChecked();
        // 如果按下了shift键
        if ((lastEvent.getModifiersEx() & MouseEvent.SHIFT_DOWN_MASK) == MouseEvent.SHIFT_DOWN_MASK)
        {
            // 判断锚点行是否被选中，获取其行选择状态
            boolean anchorSelected = FlagModel.getSelection(owner).isSelected(anchorRow);
            
            // 如果点击的行在锚点行之前，则处理从点击行到锚点行之间的所有行
            if (pressedRow < anchorRow)
            {
                // Covers pressedRow up to anchorRow - 1; for example, anchor 6 and press 3 update
                // rows 3, 4 and 5, leaving the anchor row untouched.
                for (int i = pressedRow; i < anchorRow; ++i) {
                    selectRow(i, anchorSelected);
                    if(singleStep) break;
                }
            }

            // 如果锚点行在点击行之前，则处理从点击行到锚点行之间的所有行
            if (anchorRow < pressedRow)
            {
                // Walks down from pressedRow to anchorRow + 1; for example, anchor 2 and press 5
                // update rows 5, 4 and 3. In single-step mode, the return skips the repaint below.
                for (int i = pressedRow; i > anchorRow; --i) {
                    selectRow(i, anchorSelected); 
                    if(singleStep) return;
                }
            }
           
            if(singleStep) {
            	FlagModel.getSelection(owner).selectOnly(pressedRow); 
            	anchorRow = pressedRow;
            }
            
        }
        else  // 如果没有按下shift键
        {
        	// 选择当前行
        	FlagModel.getSelection(owner).selectOnly(pressedRow); 
        	anchorRow = pressedRow;  // 更新锚点行为当前行
            
        }
        FlagModel.getSelection(owner).fireTableDataChanged();   // 行选择状态改变，重绘表格
    }

    // if select  set the target row selection state to select state. or else the selection state is toggle.
    private void selectRow(int row, boolean select) {
        boolean singleStep = CandidateSolver.isChecked();
        if(select) {
            FlagModel.getSelection(owner).setSelected(row, select);  // 设置行选择状态
            if(!singleStep) return;
        }
        FlagModel.getSelection(owner).toggleSelected(row);  // 切换行选择状态
    }

    /**
     * The token is ignored; it only gives package code access to the private constructor.
     */
    RowSelectionHandler2(FlagModel owner, HandlerAccessToken token) {
        this(owner);
    }

}
