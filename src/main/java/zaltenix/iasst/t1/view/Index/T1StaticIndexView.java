package zaltenix.iasst.t1.view.Index;

public class T1StaticIndexView extends T1IndexView {

	/**
	 * Supplies the "me" page; the plain MeView serves the fixed-server client as well.
	 */
	@Override
	protected MeView createMeView () {
		return new MeView();
	}

}
