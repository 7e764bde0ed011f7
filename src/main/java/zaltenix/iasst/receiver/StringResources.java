/*
 * Gets app strings through the shared app context and sets the locale of a given context's
 * resources, so strings read from those resources afterwards come in that language.
 */
package zaltenix.iasst.receiver;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import zaltenix.iasst.base.base.AppContext;

/**
 * Texts of the app's string resources, in the language set by setLocale.
 */
public class StringResources {

    public static String getString(int resId) {
        // This goes through AppContext.context, so that field must be set before any call.
        return AppContext.context.getString(resId);
    }

    public static void setLocale(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.locale = locale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
