/*
 * Static entry points that open a module in create, list, show or update mode. Each one passes a
 * TaskScheduler to runAction, which calls it at once, so each entry point amounts to a direct
 * ModuleLauncher call. The action names and the empty result callbacks given to runAction are not
 * read.
 */
package zaltenix.iasst.t1.billing;

import android.support.annotation.NonNull;

import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;

public class DialogHelper {

    /**
     * Starts the module directly; module is also what is passed to runAction as its template.
     */
    public static void runCreate(final String module){
        runAction(module, "Create", new Callback2<String>() {
            @Override
            public void onResult(@NonNull String with) {

            }
        }, new TaskScheduler() {
            @Override
            public void onTick() {
                ModuleLauncher.startModule(module);
            }
        });
    }

    /**
     * Hands template rather than module to runAction, but opens the page with both through
     * ModuleLauncher.initAndOpen.
     */
    public static void runList(final String module, final String template){
        runAction(template, "List", new Callback2<String>() {
            @Override
            public void onResult(@NonNull String with) {

            }
        }, new TaskScheduler() {
            @Override
            public void onTick() {
                ModuleLauncher.initAndOpen(module,template);
            }
        });
    }

    /**
     * Opens the record value of the template through ModuleLauncher.initSilently.
     */
    public static void runShow(final String template, final String value){
        runAction(template, "Show", new Callback2<String>() {
            @Override
            public void onResult(@NonNull String with) {

            }
        }, new TaskScheduler() {
            @Override
            public void onTick() {
                ModuleLauncher.initSilently(template,value);
            }
        });
    }

    /**
     * Opens the form for record value of the template through ModuleLauncher.startForm.
     */
    public static void runUpdate(final String template, final String value){
        runAction(template, "Update", new Callback2<String>() {
            @Override
            public void onResult(@NonNull String with) {

            }
        }, new TaskScheduler() {
            @Override
            public void onTick() {
                ModuleLauncher.startForm(template,value);
            }
        });
    }


    // Runs the action immediately; the other arguments are not used.
    public static void runAction(String template, String actionName, Callback2<String> callback, TaskScheduler action) {

        action.onTick();
    }


}
