/*
 * Turns a BaseActivity's title bar into a search field. show binds the search views under the
 * activity's rootView and shows its search button; tapping that button hides the title, lays out
 * the search bar and installs the field's listeners. Queries go to searchListener: submitting
 * calls showMessage with the text, and closing the bar calls showLoading2 before the activity
 * shows its loading view. The optional suggestionView is shown while the field has focus or after
 * it is cleared, and hidden on submit or close. The activity must already have its base frame
 * built, since every view is found under rootView.
 */
package zaltenix.iasst.base.list;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.base.contract.Controller;
import zaltenix.iasst.receiver.R;

public class SearchBar  {
    /**
     * Bound by show; the click handler works on a local lookup of the same id.
     */
    public View searchBar;
    public EditText searchText;
    /**
     * Optional; when set, focus and clearing switch the activity to its content and show this
     * view, and submit and close hide it.
     */
    public RelativeLayout suggestionView;
    /**
     * Tracks whether the search field has focus, updated by its focus listener.
     */
    public boolean focused = false;
    public Controller searchListener;
    public View barView;
    public BaseActivity activity;

    /**
     * Each tap of the search button runs the whole setup again: the set listeners replace earlier
     * ones, but addTextChangedListener adds one more watcher every time.
     */
    public void show(final BaseActivity baseActivity) {
        this.activity = baseActivity;
        searchBar = baseActivity.rootView.findViewById(R.id.base_searchbar);
        searchText = (EditText)baseActivity.rootView.findViewById(R.id.base_search_text);
        baseActivity.searchButton.setVisibility(View.VISIBLE);
        baseActivity.searchButton.setOnClickListener(new ClickThrottle() {
            @Override
            public void onThrottledClick() {
                baseActivity.titleCenterView.setVisibility(View.GONE);
                baseActivity.titleLabel.setVisibility(View.GONE);
                final View bar = baseActivity.rootView.findViewById(R.id.base_bar);
                final View searchBar = baseActivity.rootView.findViewById(R.id.base_searchbar);
                layoutSearchBar(baseActivity, bar,searchBar);
                searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
                searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            hideKeyboard(searchText);
                            if (suggestionView != null)
                                suggestionView.setVisibility(View.GONE);
                            if (searchListener != null)
                                searchListener.showMessage(v.getText().toString());
                        }
                        // Returning false lets the field's default handling of the action run as
                        // well.
                        return false;
                    }
                });

                // Closing restores the title, shows the centre slot only if SetTitleView filled
                // it, and leaves the screen in its loading state.
                baseActivity.rootView.findViewById(R.id.base_search_backbutton).setOnClickListener(new ClickThrottle() {
                    @Override
                    public void onThrottledClick() {
                        baseActivity.titleLabel.setVisibility(View.VISIBLE);
                        searchBar.setVisibility(View.GONE);
                        bar.setVisibility(View.VISIBLE);
                        if (baseActivity.titleCenterView.getChildCount() > 0)
                            baseActivity.titleCenterView.setVisibility(View.VISIBLE);
                        hideKeyboard(searchText);
                        if (suggestionView != null)
                            suggestionView.setVisibility(View.GONE);

                        if (searchListener != null)
                            searchListener.showLoading2();
                        baseActivity.showLoading();
                    }
                });
                searchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        focused = hasFocus;
                        // Gaining focus dismisses the listener's loading and shows suggestions
                        // over the content; losing focus only updates focused.
                        if (hasFocus) {
                            if (searchListener != null)
                                searchListener.dismissLoading();
                            if (suggestionView != null) {
                                baseActivity.showContent();
                                suggestionView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
                searchText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The delete button shows only while the field has text.
                        if (s.length() > 0) {
                            baseActivity.rootView.findViewById(R.id.base_search_delbutton).setVisibility(View.VISIBLE);
                        } else {
                            baseActivity.rootView.findViewById(R.id.base_search_delbutton).setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                baseActivity.rootView.findViewById(R.id.base_search_delbutton).setOnClickListener(new ClickThrottle() {
                    @Override
                    public void onThrottledClick() {
                        // Clearing the text also fires the watcher above, which hides the delete
                        // button as well.
                        searchText.setText("");
                        baseActivity.rootView.findViewById(R.id.base_search_delbutton).setVisibility(View.GONE);
                        if (suggestionView != null){
                            baseActivity.showContent();
                            suggestionView.setVisibility(View.VISIBLE);

                        }
                    }
                });
            }
        });
    }

    /**
     * The search bar's layout params must be RelativeLayout.LayoutParams. When the right button is
     * visible, its current width becomes the search bar's right margin and the normal bar stays
     * shown; for example, a 96-pixel-wide button gives a 96-pixel margin. Otherwise the normal bar
     * is hidden.
     */
    protected void layoutSearchBar(BaseActivity base, View bar, View searchBar){
        searchBar.setVisibility(View.VISIBLE);
        if (base.rightButton.getVisibility() == View.VISIBLE) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) searchBar.getLayoutParams();
            layoutParams.rightMargin = base.rightButton.getWidth();
            searchBar.setLayoutParams(layoutParams);
            bar.setVisibility(View.VISIBLE);
        } else {
            bar.setVisibility(View.GONE);
        }
    }

    public void hideKeyboard(EditText editText){
        // Gets the input service from the current AppContext.activity, not from the activity
        // field.
        InputMethodManager imm = (InputMethodManager)AppContext.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
