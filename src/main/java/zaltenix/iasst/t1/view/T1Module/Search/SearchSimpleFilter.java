/*
 * Shows one single-choice filter: a title bar with the current value and an arrow, above a grid of
 * option cells. Clicking the title bar shows or hides the grid; clicking a cell moves the
 * selection and puts that option's text in the value field. The grid adapter draws cells through
 * bindView, which reads options and the parallel selected flags, so setOptions must run before the
 * grid is first drawn.
 */
package zaltenix.iasst.t1.view.T1Module.Search;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import zaltenix.iasst.base.adapter.GridAdapter;
import zaltenix.iasst.base.adapter.ItemPosition;
import zaltenix.iasst.base.contract.Renderer;
import zaltenix.iasst.base.list.BaseActivity;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.t1.ui.ImageUtil;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.widget.T1GridView;

/**
 * 简单筛选器视图（单个筛选项）。
 * 标题 + 当前值 + 可展开的选项网格，单选。
 */
public class SearchSimpleFilter implements Renderer {

    /** 根视图。 */
    public View rootView;

    /** 标题文本。 */
    private TextView titleText;
    /** 当前选中值显示。 */
    private TextView valueText;
    /** 展开/收起箭头。 */
    private ImageView arrowIcon;
    /** 展开的网格容器。 */
    private T1GridView gridView;

    private GridAdapter gridAdapter;
    private List<String> options;
    private List<Boolean> selected;
    /**
     * Starts false, so the first title bar click shows the grid.
     */
    private boolean expanded = false;
    private int selectedIndex = 0;

    public SearchSimpleFilter() {
        buildView();
    }

    private void buildView() {
        rootView = BaseActivity.createPlainView(R.layout.views_t1_list_search, 7);

        View titleBar = rootView.findViewById(R.id.listSimpleFilterItemTitleBar);
        titleText = rootView.findViewById(R.id.listSimpleFilterItemTitle);
        valueText = rootView.findViewById(R.id.listSimpleFilterItemValue);
        arrowIcon = rootView.findViewById(R.id.listSimpleFilterItemIcon);
        gridView = rootView.findViewById(R.id.listSimpleFilterItemGridView);

        // Until a cell is picked, the value field shows the listview_search_all string rather than
        // an option's text.
        valueText.setText(StringResources.getString(R.string.listview_search_all));
        ImageUtil.setImageByName(arrowIcon, "v4_t1i_gray_nxt");

        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expanded) {
                    collapseGrid();
                } else {
                    expandGrid();
                }
                // The flag flips after the action, so it always records the state just applied.
                expanded = !expanded;
            }
        });

        // 设置 Grid
        bindGrid();
    }

    private void bindGrid() {
        gridAdapter = new GridAdapter();
        gridAdapter.setup(gridView, R.layout.views_t1_list_search, 8, gridAdapter.loadingView);
        gridAdapter.setModel(this);
        gridAdapter.setItemClickListener(new Callback2<Integer>() {
            @Override
            public void onResult(@NonNull Integer index) {
                selectOption(index);
            }
        });
    }

    private void selectOption(int index) {
        // Picking the current option again returns early, so no flag changes and no redraw happen.
        if (selectedIndex == index) return;
        // Example: with options [A, B, C] and A selected, picking 2 sets the flags to [false,
        // false, true], shows C and makes selectedIndex 2. The guard above makes index and
        // selectedIndex differ here, so the two sets never touch the same slot.
        selected.set(index, true);
        selected.set(selectedIndex, false);
        valueText.setText(options.get(index));
        selectedIndex = index;
        gridAdapter.reset();
    }

    private void expandGrid() {
        ImageUtil.setImageByName(arrowIcon, "v4_t1i_pulldown");
        gridView.setVisibility(View.VISIBLE);
    }

    private void collapseGrid() {
        ImageUtil.setImageByName(arrowIcon, "v4_t1i_gray_nxt");
        gridView.setVisibility(View.GONE);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setOptions(List<String> options) {
        // The incoming list is copied, so later changes to the caller's list do not reach the
        // grid.
        this.options = new ArrayList<String>();
        this.selected = new ArrayList<Boolean>();
        if (!options.isEmpty()) {
            for (String opt : options) {
                this.options.add(opt);
                this.selected.add(false);
            }
            // The first option starts selected; an empty list leaves both lists empty with no flag
            // set.
            this.selected.set(0, true);
        }
        // selectedIndex returns to the first option to match the new list.
        selectedIndex = 0;
        gridAdapter.reset();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public void bindView(View view, ItemPosition position) {
        TextView cell = view.findViewById(R.id.listSimpleFilterItemCellText);
        cell.setText(options.get(position.index));
        if (selected.get(position.index)) {
            cell.setTextColor(Color.parseColor("#3490e5"));
            cell.setBackgroundResource(R.drawable.shape_listviewcell_editbutton);
        } else {
            cell.setTextColor(Color.parseColor("#666666"));
            cell.setBackgroundResource(R.drawable.shape_stroke_rectangle);
        }
    }

    @Override
    public int getViewType() {
        return options.size();
    }
}
