/*
 * Creates item views and binds items of type M to them, and lets callers list, search and remove
 * those items.
 */
package zaltenix.iasst.base.contract;

import android.view.View;

import java.util.List;

public interface ItemAdapter<M> extends Bindable {
    public View getItemView();
    public void bindItem(View itemView, M item);
    List<M> getItems();
    void removeItem(M item);
    int indexOf(M item);
}
