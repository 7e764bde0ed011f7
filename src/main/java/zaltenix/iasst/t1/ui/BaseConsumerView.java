/*
 * Adds nothing to BaseActivity and serves as the view bound that BaseController requires.
 */
package zaltenix.iasst.t1.ui;

import zaltenix.iasst.base.list.BaseActivity;

public class BaseConsumerView extends BaseActivity {
}
