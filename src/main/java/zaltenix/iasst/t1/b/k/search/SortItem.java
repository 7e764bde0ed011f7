/*
 * One row in a list of sort fields. It shows a field's title next to up, down and delete controls.
 * Each control runs an action assigned from outside, and SortPresenter supplies those actions.
 * bindItem finds the row's views by string tags in the inflated layout. toJson gives the field's
 * name and title so the chosen order can be written out.
 */
package zaltenix.iasst.t1.b.k.search;

import android.view.View;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.base.adapter.ItemPosition;
import zaltenix.iasst.base.contract.ViewRenderer;
import zaltenix.iasst.base.list.BaseActivity;
import zaltenix.iasst.base.list.ClickThrottle;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.t1.model.approval2.FormField;

public class SortItem implements ViewRenderer {

    FormField data;
    /**
     * The row's index in its owner's list. The owner renumbers it after each move or delete, and
     * the actions read it to find the row.
     */
    public int position;
    /**
     * The up, down and delete actions may be null. A tap on a control without an action does
     * nothing.
     */
    public TaskScheduler upAction;
    public TaskScheduler downAction;
    public TaskScheduler deleteAction;

    public SortItem(FormField data, int position) {
        this.data = data;
        this.position = position;
    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public View getItemView() {
        return BaseActivity.createPlainView(R.layout.views_t1_list_search, 2);
    }

    @Override
    public void bindItem(View v, ItemPosition position) {
        // The tags are the values set in the row layout. A view whose tag is missing comes back
        // null here.
        View handle = v.findViewWithTag("1000");
        TextView title = (TextView) v.findViewWithTag("2100");
        View up = v.findViewWithTag("2200");
        View down = v.findViewWithTag("2300");
        View del = v.findViewWithTag("2400");

        // Only the first row hides its handle.
        if (position.index == 0) {
            handle.setVisibility(View.GONE);
        }

        title.setText(data.title);
        // Clicks go through ClickThrottle, so the action runs from onThrottledClick rather than
        // directly from every tap.
        up.setOnClickListener(new ClickThrottle() {
            @Override
            public void onThrottledClick() {
                if (upAction != null) upAction.onTick();
            }
        });
        down.setOnClickListener(new ClickThrottle() {
            @Override
            public void onThrottledClick() {
                if (downAction != null) downAction.onTick();
            }
        });
        del.setOnClickListener(new ClickThrottle() {
            @Override
            public void onThrottledClick() {
                if (deleteAction != null) deleteAction.onTick();
            }
        });
    }

    @Override
    public int getItemHeight(ItemPosition position) {
        return 0;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // Both keys are string literals. If put throws anyway, the stack trace is printed and the
        // object is returned as it stands.
        try {
            json.put("name", data.name);
            json.put("title", data.title);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
