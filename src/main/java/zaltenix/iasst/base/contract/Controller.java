/*
 * Callbacks for showing a message, showing a loading indicator and dismissing it.
 */
package zaltenix.iasst.base.contract;

public interface Controller {
    void showMessage(String message);
    void showLoading2();
    void dismissLoading();
}
