/*
 * Converts dp to pixels using AppContext's screen density, rounding by adding 0.5 before the int
 * cast: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
 */
package zaltenix.iasst.base.util;

import zaltenix.iasst.base.base.AppContext;

public class DpUtil {
    public static int dpToPx( float dpValue)
    {
        final float scale = AppContext.context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
