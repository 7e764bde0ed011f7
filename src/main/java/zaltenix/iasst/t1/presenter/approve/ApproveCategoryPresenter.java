/*
 * Opens the approval category screen: the view is set as the model's HTTP handler, the categories
 * are loaded, and the view shows them once loading finishes. The view reports the chosen category
 * through a string callback.
 */
package zaltenix.iasst.t1.presenter.approve;

import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.t1.ui.BaseController;
import zaltenix.iasst.t1.model.approval.CategoryListModel;
import zaltenix.iasst.t1.view.Approve.T1ApproveCategoryView;

public class ApproveCategoryPresenter extends BaseController<CategoryListModel, T1ApproveCategoryView> {
    public ApproveCategoryPresenter() {
        model = new CategoryListModel();
        viewClass = T1ApproveCategoryView.class;
    }

    @Override
    public void initView() {
        // Assigned before loadCategories so the request reports through the view.
        model.httpHandler = view;
        model.loadCategories(new TaskScheduler() {
            @Override
            public void onTick() {
                view.showCategories(model);
            }
        });
    }

    /**
     * Dereferences view, so this must be called after the view exists or it throws.
     */
    public void setOnCategorySelected(Callback2<String> callback2) {
        view.selectionCallback = callback2;
    }
}
