package zaltenix.iasst.t1.view.Index;

public class T1StaticIndexView extends T1IndexView {

	/**
	 * Supplies IndexMeView as the "me" page in place of the plain MeView.
	 */
	@Override
	protected MeView createMeView () {
		return new IndexMeView();
	}

}
