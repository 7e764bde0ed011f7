package zaltenix.iasst.common;

/*
 * 功能 代表着一种资源,不需要它的时候可以调用cancel()来取消
 */
public interface Cancelable {

	/**
	 * 取消占用的资源
	 */
	public void cancel();
}
