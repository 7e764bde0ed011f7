/*
 * Shows a multi-select popup of FormField titles and reports the checked fields when the done
 * button is pressed. The panel both owns the dialog and renders every row: buildView registers it
 * once per item with the list adapter, and bindItem draws row i from items and checkedStates at
 * the same index. Taps flip an entry in checkedStates and redraw; done collects the checked fields
 * in list order. Both done and cancel clear every check before closing, so each show starts with
 * nothing selected.
 */
package zaltenix.iasst.t1.view.T1Module.Search;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import zaltenix.iasst.base.adapter.ItemPosition;
import zaltenix.iasst.base.adapter.LoadMoreListAdapter;
import zaltenix.iasst.base.util.DpUtil;
import zaltenix.iasst.base.contract.ViewRenderer;
import zaltenix.iasst.base.dialog.PopupDialog;
import zaltenix.iasst.base.list.BaseActivity;
import zaltenix.iasst.base.list.ClickThrottle;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.t1.model.approval2.FormField;
import zaltenix.iasst.t1.ui.ImageUtil;

public class SearchCheckListPanel implements ViewRenderer {

    /**
     * items is stored before buildView because the build loop walks it; checkedStates is already
     * an empty list here, since field initializers run before the constructor body.
     */
    public SearchCheckListPanel(List<FormField> items){
        this.items = items;
        buildView();
    }
    List<FormField> items;
    List<Boolean> checkedStates = new ArrayList<>();
    PopupDialog dialog;
    Callback2<List<FormField>> selectionListener;
    LoadMoreListAdapter adapterHelper;
    private void buildView(){
        dialog = new PopupDialog();
        dialog = dialog.setWidth(DpUtil.dpToPx(316.0F));
        View rootView = BaseActivity.createPlainView(R.layout.views_t1_list_search,3);
        dialog = dialog.setView(rootView, new Callback2<PopupDialog>() {
            @Override
            public void onResult(@NonNull PopupDialog view) {

            }
        });
        ListView listView = (ListView)rootView.findViewWithTag("2000");
        adapterHelper = new LoadMoreListAdapter();
        adapterHelper.attach(listView);
        // One renderer entry and one false flag per item keep checkedStates index-aligned with
        // items, which both the click handler and bindItem rely on.
        for(FormField item:items){
            adapterHelper.addItem(this);
            checkedStates.add(false);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggles the tapped row, so tapping row 1 twice returns it to unchecked.
                checkedStates.set(position,!checkedStates.get(position));
                adapterHelper.refresh();
            }
        });
        adapterHelper.refresh();


        View cancelButton = rootView.findViewWithTag("1100");
        cancelButton.setOnClickListener(new ClickThrottle() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        View doneButton = rootView.findViewWithTag("1200");
        doneButton.setOnClickListener(new ClickThrottle() {
            @Override
            public void onClick(View view) {
                // With items [A, B, C] and rows 0 and 2 checked, the listener receives [A, C];
                // with nothing checked it receives an empty list.
                List<FormField> selectedItems = new ArrayList<>();
                for(int i=0;i<checkedStates.size();i++){
                    if(checkedStates.get(i)) {
                        selectedItems.add(items.get(i));
                    }
                }
                if(selectionListener!=null){
                    selectionListener.onResult(selectedItems);
                }
                dismiss();
            }
        });
    }
    /**
     * The listener is replaced on every call, so only the latest caller hears the next done press.
     */
    public void show(Callback2<List<FormField>> listener){
        selectionListener = listener;
        dialog.show();
    }
    private void dismiss(){
        resetChecks();
        dialog.dismiss();
    }

    private void resetChecks(){
        for(int i=0;i<checkedStates.size();i++){
            checkedStates.set(i,false);
        }
        adapterHelper.refresh();
    }
    @Override
    public int getItemHeight(ItemPosition position) {
        return 0;
    }

    @Override
    public View getItemView() {
        return BaseActivity.createView(R.layout.views_t1_list_search,4);
    }

    @Override
    public void bindItem(View view, ItemPosition position) {
        FormField item = items.get(position.index);
        ImageView checkBox = (ImageView)view.findViewWithTag("1100");
        TextView title = (TextView)view.findViewWithTag("2000");
        ImageUtil.setImageByName(checkBox,checkedStates.get(position.index)?"v4_t1_bluechecked":"v4_t1i_unchecked");
        title.setText(item.title);
    }

    @Override
    public int getViewType() {
        return checkedStates.size();
    }
}
