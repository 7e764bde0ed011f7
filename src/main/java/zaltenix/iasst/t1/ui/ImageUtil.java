/*
 * Extends the base ImageUtil so an ImageView can be set from a drawable named at runtime, resolved
 * by getIdentifier in the app's own package.
 */
package zaltenix.iasst.t1.ui;

import android.content.pm.ApplicationInfo;
import android.widget.ImageView;

import zaltenix.iasst.base.base.AppContext;

public class ImageUtil extends zaltenix.iasst.base.util.ImageUtil {
    public static void setImageByName(ImageView imgView, String name)
    {
        ApplicationInfo appInfo = AppContext.context.getApplicationInfo();
        imgView.setImageResource(AppContext.context.getResources().getIdentifier(name, "drawable", appInfo.packageName));
    }
}
