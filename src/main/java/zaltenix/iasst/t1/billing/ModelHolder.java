/*
 * Builds a LinkEventHandler for a presenter and link id; start runs its event.
 */
package zaltenix.iasst.t1.billing;

import zaltenix.iasst.t1.model.approval2.LinkEventHandler;

public class ModelHolder {
    LinkEventHandler model;

    public ModelHolder(BaseFormPresenter presenter, String linkId) {
        model =new LinkEventHandler(presenter, linkId);
    }

    public void start() {
        model.runEvent();
    }
}
