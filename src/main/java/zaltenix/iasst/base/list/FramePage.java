/*
 * A list page with a SearchBar frame on top. onViewReady builds the frame through createFrame,
 * which subclasses can override, and finds its bar under tag 2400. It then shows the frame and
 * makes this page its search listener. The show methods keep the bar and the optional suggestion
 * panel in step with the list state, and every method here reads frame, so onViewReady must run
 * first.
 */
package zaltenix.iasst.base.list;

import android.view.View;
import android.widget.RelativeLayout;

import zaltenix.iasst.base.contract.Controller;
import zaltenix.iasst.base.contract.ListAdapter;
import zaltenix.iasst.base.contract.Model;

public class FramePage<M extends Model> extends ListViewPage<M> implements Controller, ListAdapter<M> {
    public SearchBar frame;

    @Override
    public void onViewReady() {
        super.onViewReady();

        frame = createFrame();
        frame.barView = rootView.findViewWithTag("2400");

        initFrame();
    }

    protected SearchBar createFrame() {
        return new SearchBar();
    }

    public void setSearchListener(Controller listener) {
        frame.searchListener = listener;
    }

    public void setFrameContent(int resourceId, int containerId) {
        // suggestionView is set only here, which is why the show methods check it for null.
        frame.suggestionView = (RelativeLayout) rootView.findViewWithTag("2300");

        View view = BaseActivity.createPlainView(resourceId, containerId);
        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        frame.suggestionView.addView(view);
    }

    public void initFrame() {
        frame.show(this);
        // This is set after show, so a listener passed to setSearchListener is kept only if it is
        // set after this runs.
        frame.searchListener = this;
    }

    @Override
    public void showLoading() {
        super.showLoading();

        frame.barView.setVisibility(View.GONE);

        if (frame.suggestionView != null)
            frame.suggestionView.setVisibility(View.GONE);
    }

    @Override
    public void showLoading2() {

    }

    @Override
    public void showNoResult() {
        // While the search bar has focus, an empty result keeps the content area with the list
        // hidden and the bar visible, rather than the no-result state.
        if (frame.focused) {
            super.showContent();
            listView.setVisibility(View.GONE);

            frame.barView.setVisibility(View.VISIBLE);
        } else {
            super.showNoResult();
            frame.barView.setVisibility(View.GONE);
        }

        if (frame.suggestionView != null)
            frame.suggestionView.setVisibility(View.GONE);
    }

    @Override
    public void showContent() {
        super.showContent();

        frame.barView.setVisibility(View.GONE);

        if (frame.suggestionView != null) {
            frame.suggestionView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showMessage(String message) {

    }

    @Override
    public void dismissLoading() {

    }
}
