package zaltenix.iasst.t1.view.T1Module;

import zaltenix.iasst.base.list.BaseActivity;

public class EmbeddedBottomBar extends ListBottomBar {

    public EmbeddedBottomBar(BaseActivity host) {
        super(host);
    }

    @Override
    public Boolean hasFreeSlot() {
        // True once any slot is used, since freeSlots starts at 3 and only goes down.
        return freeSlots < 3;
    }

    @Override
    public void notifyHost() {
        // the list keeps the bar as its footer (a related list hides it)
        ((T1ListView) host).footerView = rootView;
    }
}
