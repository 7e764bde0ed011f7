/*
 * Extends ItemGroup with integer column lists for editable, required and hidden columns, plus a
 * sort order.
 */
package zaltenix.iasst.t1.model.approval2;

import java.util.List;

public class ColumnConfig extends ItemGroup {
    //编辑的列
    public List<Integer> editableColumns;
    //必填列
    public List<Integer> requiredColumns;
    //隐藏列
    public List<Integer> hiddenColumns;
    //排列顺序
    public int sortOrder;
    public boolean readOnly2;
}
