/*
 * One condition row of the advanced search: it keeps the form field, the comparison operator, the
 * entered value and the grouping marks, draws them in bindItem and writes them out in toJson.
 * Operator choice, removal and insertion are handed to the owning list through onChooseRequested,
 * onRemove and onInsert. A value comes either from the type-specific SearchFilter picker or from
 * typed text, which is stored only when the box loses focus.
 */
package zaltenix.iasst.t1.b.k.search;

import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.base.contract.ViewRenderer;
import zaltenix.iasst.base.adapter.ItemPosition;
import zaltenix.iasst.base.list.BaseActivity;
import zaltenix.iasst.base.list.ClickThrottle;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.ui.ImageUtil;
import zaltenix.iasst.t1.model.approval2.FormField;
import zaltenix.iasst.t1.model.approval2.OptionItem;
import zaltenix.iasst.t1.model.value.TextValue;
import zaltenix.iasst.t1.sort.filter.BooleanFilter;
import zaltenix.iasst.t1.sort.filter.DateFilter;
import zaltenix.iasst.t1.sort.filter.ModelOptionFilter;
import zaltenix.iasst.t1.sort.filter.SearchFilter;
import zaltenix.iasst.t1.sort.filter.SelectFilter;
import zaltenix.iasst.t1.sort.filter.SplitDateTimeFilter;
import zaltenix.iasst.t1.sort.filter.TimeFilter;

public class FilterItem implements ViewRenderer {

    /**
     * Field description; its type picks the picker, and its name, title and type go into toJson,
     * so it must not be null.
     */
    FormField meta;
    /**
     * Callbacks set by the owning list; when one is null the matching click does nothing.
     */
    public TaskScheduler onChooseRequested;
    public TaskScheduler onRemove;
    public TaskScheduler onInsert;
    /**
     * Replaced by setOperator; its text is shown on bind and its value is written to JSON.
     */
    OptionItem operator = new OptionItem("doubleEqual", StringResources.getString(R.string.search_doubleequal));
    /**
     * A picked result replaces this object, while committed typed text overwrites both of its
     * fields.
     */
    TextValue value = new TextValue("","");
    /**
     * showLeft opens a group, with isOr choosing its logic, and showRight closes one; both start
     * true, so a new item forms a one-item group.
     */
    public Boolean isOr = false;
    public Boolean showLeft = true;
    public Boolean showRight = true;
    /**
     * Position in the owning list, rewritten by that list after each removal or insertion.
     */
    public int index;
    /**
     * Null when the field type is null or unknown to createControl; such rows have no picker
     * button.
     */
    SearchFilter control;

    public FilterItem(FormField meta, int index) {
        this.meta = meta;
        this.index = index;
        this.control = createControl(meta);
    }

    @Override
    public View getItemView() {
        return BaseActivity.createView(R.layout.views_t1_list_search,6);
    }

    @Override
    public void bindItem(final View view, ItemPosition position) {
        // Every one of these eleven tags is used below, so a layout missing one makes bindItem
        // throw a NullPointerException.
        final View left = view.findViewWithTag("1100");
        final ImageView orView = (ImageView) view.findViewWithTag("1110");
        final ImageView leftShowView = (ImageView) view.findViewWithTag("1200");
        TextView titleView = (TextView) view.findViewWithTag("1300");
        final View chooseView = view.findViewWithTag("1400");
        final TextView operatorTitleView = (TextView) view.findViewWithTag("1410");
        EditText editValue = (EditText) view.findViewWithTag("1510");
        View editChooseView = view.findViewWithTag("1520");
        final ImageView rightShowView = (ImageView) view.findViewWithTag("1600");
        View deleteView = view.findViewWithTag("1700");
        View insertView = view.findViewWithTag("1800");

        titleView.setText(meta.title);
        operatorTitleView.setText(operator.text);
        editValue.setText(value.text);

        //左侧
        if (showLeft==true){
            // The left block holding the and/or toggle shows only while this item opens a group,
            // and its image follows isOr.
            ImageUtil.setImageByName(leftShowView,"v4_form_l");
            ImageUtil.setImageByName(orView,isOr?"v4_form_h":"v4_form_y");
            left.setVisibility(View.VISIBLE);
        }else {
            ImageUtil.setImageByName(leftShowView,"v4_form_null");
            left.setVisibility(View.GONE);
        }

        //右侧
        if (showRight==true) {
            ImageUtil.setImageByName(rightShowView, "v4_form_r");
        }else{
            ImageUtil.setImageByName(rightShowView,"v4_form_null");
        }

        // The image is chosen from isOr before it flips, so it ends on the image bind uses for the
        // new value: false becomes true and shows v4_form_h.
        orView.setOnClickListener(new ClickThrottle() {
            @Override
            public void onThrottledClick() {
                ImageUtil.setImageByName(orView,isOr?"v4_form_y":"v4_form_h");
                isOr =!isOr;
            }
        });

        leftShowView.setOnClickListener(new ClickThrottle() {
            @Override
            public void onThrottledClick() {
                 if (showLeft==true){
                    ImageUtil.setImageByName(leftShowView,"v4_form_null");
                     left.setVisibility(View.GONE);
                 }else{
                     ImageUtil.setImageByName(leftShowView,"v4_form_l");
                     left.setVisibility(View.VISIBLE);
                 }

                showLeft = !showLeft;
            }
        });

        chooseView.setOnClickListener(new ClickThrottle() {
            @Override
            public void onThrottledClick() {
                if(onChooseRequested!=null){
                    onChooseRequested.onTick();
                }
            }
        });


        if (control != null){
            editChooseView.setVisibility(View.VISIBLE);
            editChooseView.setOnClickListener(new ClickThrottle() {
                final EditText valueEdit = editValue;
                @Override
                public void onThrottledClick() {

                    control.loadOptions(new Callback2<TextValue>() {
                        @Override
                        public void onResult(@NonNull TextValue result) {
                            value = result;
                            valueEdit.setText(value.text);
                            // The setText above fires the text watcher, which arms a focus
                            // listener; removing it afterwards stops a later focus loss from
                            // overwriting the picked value with the shown text, so this must stay
                            // after setText.
                            valueEdit.setOnFocusChangeListener(null);
                        }
                    });
                }
            });

            // Non-remote pickers lock the box so the value can only come from the picker; remote
            // ones leave it editable.
            if (control.isRemote() == false){
                editValue.setEnabled(false);
                editValue.setHint(StringResources.getString(R.string.listview_search_choosefilter));
            }

        }else{
            editChooseView.setVisibility(View.GONE);
        }

        rightShowView.setOnClickListener(new ClickThrottle() {
            @Override
            public void onThrottledClick() {
                // Same check-then-flip order as the or toggle; when hidden, this item does not
                // close a group.
                ImageUtil.setImageByName(rightShowView,showRight?"v4_form_null":"v4_form_r");
                showRight = !showRight;
            }
        });

        deleteView.setOnClickListener(new ClickThrottle() {
            @Override
            public void onThrottledClick() {
                if(onRemove!=null){
                    onRemove.onTick();
                }
            }
        });

        insertView.setOnClickListener(new ClickThrottle() {
            @Override
            public void onThrottledClick() {
                if(onInsert!=null){
                    onInsert.onTick();
                }
            }
        });

        // Typing only arms a focus listener, replacing any earlier one; the text is copied into
        // value when the box loses focus, which is why the search button clears focus first.
        editValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                final EditText valueEdit = editValue;
                valueEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            valueEdit.setOnFocusChangeListener(null);
                            // The local String shadows the field, hence FilterItem.this.value.
                            String value = valueEdit.getText().toString();
                            FilterItem.this.value.value = value;
                            FilterItem.this.value.text = value;
                        }
                    }
                });
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public int getItemHeight(ItemPosition position) {
        return 0;
    }

    /**
     * Takes effect in toJson at once; the row shows the new text after its next bind.
     */
    public void setOperator(OptionItem choice){
        operator = choice;
    }

    /**
     * A JSONException is printed and the partly filled object returned; with org.json a null value
     * removes its key, so a null field type leaves no type entry.
     */
    public JSONObject toJson() {

        JSONObject itemJson = new JSONObject();
        try {
            itemJson.put("name", meta.name);
            itemJson.put("title", meta.title);
            itemJson.put("operator", operator.value);
            itemJson.put("value", value.buildJson());
            itemJson.put("type", meta.type);
            itemJson.put("showLeft", showLeft);
            itemJson.put("showRight", showRight);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return itemJson;
    }

    /**
     * Matches the type case-sensitively: MeasureUnit shares SelectFilter with NewLookup, DateTime
     * gets SplitDateTimeFilter, and any other type returns null.
     */
    private SearchFilter createControl(FormField meta) {

        if(meta.type == null){
            return null;
        }
        SearchFilter filter = null;
        if(meta.type.equals("NewLookup") || meta.type.equals("MeasureUnit")){
            filter = new SelectFilter(meta);
        }else if(meta.type.equals("DropDown")){
            filter = new ModelOptionFilter(meta);
        }else if(meta.type.equals("Check")){
            filter = new BooleanFilter(meta);
        }else if(meta.type.equals("DateTime")){
            filter = new SplitDateTimeFilter(meta);
        }else if(meta.type.equals("Date")){
            filter = new DateFilter(meta);
        }else if(meta.type.equals("Time")){
            filter = new TimeFilter(meta);
        }
        return filter;
    }

}
