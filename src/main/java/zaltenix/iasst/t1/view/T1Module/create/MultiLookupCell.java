/*
 * Read-only list cell that shows one row per JSON object in the model's items array, labelled by
 * that object's text entry. The cell serves as the row renderer for every row. The labels list
 * stays index-aligned with model.items because both are filled in the same order. Tapping a row
 * hands the matching JSON object to a DownloadController that is created on first use.
 */
package zaltenix.iasst.t1.view.T1Module.create;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.base.adapter.ItemPosition;
import zaltenix.iasst.base.adapter.LoadMoreListAdapter;
import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.base.contract.ViewRenderer;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.t1.billing.DownloadController;
import zaltenix.iasst.t1.model.approval2.FormField;
import zaltenix.iasst.t1.model.value.ItemListValue;

public class MultiLookupCell extends MultiRowCell<ItemListValue>  implements ViewRenderer
{
    ListView listView;
    LoadMoreListAdapter adapter;
    DownloadController detailHandler;
    /**
     * Row captions, one for each item read successfully, indexed by row position.
     */
    List<String> labels;

    public MultiLookupCell()
    {
        labels = new ArrayList<>();
    }

    @Override
    public View createView(FormField m)
    {
        View view = super.createView(m);

        titleText.setTextColor(Color.parseColor("#727272"));

        listView = new ListView(AppContext.context);
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setDivider(null);
        contentView.addView(listView);
        adapter = new LoadMoreListAdapter();
        adapter.attach(listView);
        adapter.setItemClickListener(new Callback2<Integer>()
        {
            @Override
            public void onResult(@NonNull Integer index)
            {

                // Created and initialised once, then reused for later taps.
                if(detailHandler == null)
                {
                    detailHandler = new DownloadController();
                    detailHandler.init();
                }
                try
                {
                    // The tapped index maps directly into model.items, since rows were added in
                    // array order.
                    JSONObject jsonObject = ((ItemListValue)model).items.getJSONObject(index);
                    detailHandler.download(jsonObject);
                }
                catch(JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });
        return view;
    }

    @Override
    public void setModel(ItemListValue model)
    {
        super.setModel(model);
        // The adapter and labels are both cleared, so each setModel call starts from empty rows.
        adapter.clearItems();
        labels.clear();
        if(model.items != null && model.items.length() > 0)
        {
            try
            {
                // An item that lacks text or is not an object stops the loop; the rows added
                // before it remain and are still shown.
                for(int i=0;i<model.items.length();i++)
                {
                    JSONObject jsonObject = model.items.getJSONObject(i);
                    labels.add(jsonObject.getString("text"));
                    adapter.addItem(this);
                }
            }
            catch(JSONException e)
            {
                e.printStackTrace();
            }
        }
        adapter.refresh();
        // Refresh and fitHeight run even when items is null or empty, so the list then shows no
        // rows.
        adapter.fitHeight();
    }

    @Override
    public View getItemView()
    {
        return AppContext.inflateView(R.layout.cell_t1_create_multilookup);
    }

    @Override
    public void bindItem(View view, ItemPosition p1)
    {
        TextView textView = (TextView)view.findViewById(R.id.createMultiLookupText);
        // p1.index is the row position, which matches an entry in labels.
        textView.setText(labels.get(p1.index));
        // Rows here are view-only, so the delete control is hidden on every row.
        View rightView= view.findViewById(R.id.createMultiLookupDeleteButtonView);
        rightView.setVisibility(View.GONE);
    }

    @Override
    public int getItemHeight(ItemPosition p1)
    {
        return 0;
    }

    @Override
    public int getViewType()
    {
        return this.labels.size();
    }
}
