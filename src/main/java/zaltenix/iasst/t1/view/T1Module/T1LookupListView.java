/*
 * Shows a searchable, paged lookup list whose rows come from the presenter and are tracked in two
 * parallel lists: the items and a checked flag for each. A header search bar sends typed queries
 * to searchListener, and clearing a submitted search calls cancelListener. A filter picker, filled
 * once from the presenter's field names, picks which field is used. SyncList appends each page of
 * results, keeps a load-more hook while full pages arrive, and reports row taps as zero-based item
 * indexes.
 */
package zaltenix.iasst.t1.view.T1Module;

import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import zaltenix.iasst.base.adapter.ItemPosition;
import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.base.base.ToastUtil;
import zaltenix.iasst.base.contract.Controller;
import zaltenix.iasst.base.contract.ViewRenderer;
import zaltenix.iasst.base.dialog.OptionPickerDialog;
import zaltenix.iasst.base.list.ClickThrottle;
import zaltenix.iasst.base.util.DpUtil;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.billing.LookupController;
import zaltenix.iasst.t1.model.approval2.LookupItem2;
import zaltenix.iasst.t1.net.ApiClient;
import zaltenix.iasst.t1.ui.ImageUtil;
import zaltenix.iasst.t1.ui.PagedListView;

public class T1LookupListView extends PagedListView<LookupItem2> implements Controller, ViewRenderer {
    public Callback2<String> searchListener;

    public TaskScheduler cancelListener;

    public TaskScheduler loadMoreListener;

    public Callback2<Integer> itemClickListener;

    /**
     * Runs parallel to items: entry n is the check state of item n, false when added.
     */
    public List<Boolean> checkedStates;

    List<LookupItem2> items;

    EditText searchEditText;

    private TextView filterLabel;

    View searchDeleteButton;

    public LookupController presenter;



    @Override
    public void onViewReady() {
        super.onViewReady();
        // Runs after the base view is ready, so listView and adapterHelper are already in place.
        setupViews();
    }

    protected void setupViews() {

        hideBackButton();

        setRightText(StringResources.getString(R.string.base_cancel) , new TaskScheduler() {
            @Override
            public void onTick() {
                goBack();
            }
        });

        adapterHelper.attach(listView);

        items = new ArrayList<LookupItem2>();
        // Must exist before SyncList or bindItem runs, since both index into these lists.
        checkedStates = new ArrayList<Boolean>();


        adapterHelper.setItemSource(this);
        // This view acts as its own search receiver: showMessage and showLoading2 below pass the
        // search events on to searchListener and cancelListener.
        setSearchListener(this);

    }

    /**
     * Empties the adapter and both lists together so their indexes stay aligned, then shows the
     * loading state for the next query.
     */
    public void clearItems() {
        adapterHelper.clearItems();
        adapterHelper.refresh();

        items.clear();
        checkedStates.clear();

        showLoading();
    }

    @Override
    public void SyncList(List<LookupItem2> result11) {
        if (result11 != null) {
            // The "no result" screen appears only when this page is empty and no earlier page
            // added rows; an empty later page just shows the content.
            if (result11.size() == 0 && adapterHelper.items.size() == 0) {
                showNoResult();
            } else {
                showContent();

                // A short page is taken as the last one. With a page size of 20, a page of 7
                // removes load-more, while a page of 20 keeps it so the next scroll calls
                // loadMoreListener.
                if (result11.size() < Integer.parseInt(ApiClient.pageSize)) {
                    adapterHelper.detachLoadMore();
                }else {
                    adapterHelper.setLoadMoreCallback(new TaskScheduler() {
                        @Override
                        public void onTick() {
                            loadMoreListener.onTick();
                        }
                    });
                }

                for (LookupItem2 newstListEntity : result11) {
                    items.add(newstListEntity);
                    checkedStates.add(false);
                    // Adds one adapter row per item, with this view as the row source; bindItem
                    // later reads the item by the row's index.
                    adapterHelper.addItem(this);
                }

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // the search bar header takes the first row
                        if (itemClickListener != null)
                            itemClickListener.onResult(position - 1);
                    }
                });

                adapterHelper.refresh();
            }
        }
    }

    @Override
    public void setModel(LookupItem2 item) {
        // Redraws the rows, for example after a check flag has changed.
        adapterHelper.refresh();
    }


    @Override
    public void initFrame() {
        View searchbar = AppContext.inflateView(R.layout.cell_t1_lookup_searchbar);
        searchbar.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DpUtil.dpToPx(44.0F)));
        // Added as a list header, so it scrolls with the rows and shifts every click position by
        // one.
        listView.addHeaderView(searchbar);

        searchEditText = searchbar.findViewById(R.id.lookupSearchBarEditText);
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    frame.hideKeyboard(searchEditText);

                    // Marks that a search was submitted, so clearing the box later knows to reset
                    // the results.
                    frame.focused = true;

                    if (frame.searchListener != null) {
                        frame.searchListener.showMessage(view.getText().toString());
                    }
                }
                // Returning false leaves the editor action unconsumed, so default IME handling
                // still runs.
                return false;
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() > 0) {
                    searchDeleteButton.setVisibility(View.VISIBLE);
                } else {
                    searchDeleteButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        searchDeleteButton = searchbar.findViewById(R.id.lookupSearchBarDelButton);
        searchDeleteButton.setOnClickListener(new ClickThrottle() {
            @Override
            public void onThrottledClick() {
                searchEditText.setText("");

                frame.hideKeyboard(searchEditText);

                // Clearing only triggers the reset path when a search was submitted; clearing
                // unsent text just empties the box and hides the keyboard.
                if (frame.focused) {
                    frame.focused = false;

                    if (frame.searchListener != null) {
                        frame.searchListener.showLoading2();
                    }
                }
            }
        });

        filterLabel = searchbar.findViewById(R.id.lookupSearchBarFilterLabel);

        View filterView = searchbar.findViewById(R.id.lookupSearchBarFilterView);
        filterView.setOnClickListener(new ClickThrottle() {
            @Override
            public void onThrottledClick() {
                // Field names are fetched once and cached. An empty list stays cached, so each
                // later tap shows the toast without asking the presenter again.
                if (filterOptions == null) {
                    filterOptions = presenter.getFieldNames();
                }

                if (filterOptions.isEmpty()) {
                    ToastUtil.showToast(StringResources.getString(R.string.msg_search_nocontent));
                    return;
                }


                if (filterPicker == null) {
                    filterPicker = new OptionPickerDialog();

                    // The picker is built once over the cached names; a pick shows the chosen name
                    // on the label and passes its index to presenter.selectRow.
                    filterPicker.setItems(filterOptions, new Callback2<Integer>() {
                        @Override
                        public void onResult(@NonNull Integer integer) {
                            filterLabel.setText(filterOptions.get(integer));
                            presenter.selectRow(integer);
                        }
                    });
                }


                filterPicker.show();
            }
        });
    }

    private List<String> filterOptions;

    private OptionPickerDialog filterPicker;

    @Override
    public View getItemView() {
        return AppContext.inflateView(R.layout.listview_cell);
    }

    @Override
    public void bindItem(View itemView, ItemPosition position) {
        // Lookup rows have no image or delete control, so both are hidden on every bind, including
        // recycled views.
        itemView.findViewById(R.id.listViewCellImage).setVisibility(View.GONE);

        TextView title = itemView.findViewById(R.id.listViewCellTitle);
        TextView subtitle = itemView.findViewById(R.id.listViewCellContent);
        TextView bottomText = itemView.findViewById(R.id.listViewCellBottom);
        ImageView chooseImage = itemView.findViewById(R.id.listViewCellChooseImage);
        View deleteButton = itemView.findViewById(R.id.listViewCellDeleteView);

        deleteButton.setVisibility(View.GONE);

        LookupItem2 item = items.get(position.index);

        title.setText(presenter.formatPrimary(item));
        subtitle.setText(presenter.formatSecondary(item));
        bottomText.setText(presenter.formatTertiary(item));

        // The row's icon follows the check flag at the same index in checkedStates.
        ImageUtil.setImageByName(chooseImage,checkedStates.get(position.index) ? "v4_t1i_checked":"v4_t1i_unchecked");
    }

    @Override
    public int getViewType() {
        return items.size();
    }

    @Override
    public void dismissLoading() {

    }

    @Override
    public void showLoading2() {
        // Reached when a submitted search is cleared; it runs cancelListener without a null check.
        cancelListener.onTick();
    }

    @Override
    public void showMessage(String message) {
        // Receives the query from the search box's IME action and passes it to searchListener
        // without a null check.
        searchListener.onResult(message);
    }
}
