/*
 * Opens one of four dialog kinds over a launcher model built for a template or module name. Each
 * static method creates a ButtonDialogUtil, builds the dialog around launcher.model, and calls
 * loadView on the dialog. Only inside the loadView callback does it call launcher.loadModel, so
 * the dialog's view exists before either loadModel callback touches it. The first callback
 * refreshes the dialog. The second sends an "init" request to the dialog's view and shows a toast
 * joining a label with the init-error message.
 */
package zaltenix.iasst.t1.billing;

import zaltenix.iasst.base.base.ToastUtil;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.b.k.dialog.CreateDialog;
import zaltenix.iasst.t1.b.k.dialog.KeyDialog;
import zaltenix.iasst.t1.b.k.dialog.ModelDialog;
import zaltenix.iasst.t1.b.k.dialog.TextDialog;
import zaltenix.iasst.t1.model.approval2.ActionItem;
import zaltenix.iasst.t1.model.approval2.ActionSubmitter;
import zaltenix.iasst.t1.view.T1Module.T1DialogView;

/**
 * Each static method keeps its own launcher and dialog in final locals so the nested callbacks can
 * reach them after the method has returned.
 */
public class ButtonDialogUtil extends ModuleLauncher {

    public ButtonDialogUtil(String template){
        super(template);
        // The model must exist before a dialog is built, because the dialog constructors take
        // launcher.model, the one loadModel loads.
        this.model = new ActionSubmitter(template);
    }


    /**
     * Model dialog for a list page: it passes the list presenter and the extra string m to
     * ModelDialog, and uses actionItem.linkId as the template name.
     */
    public static void launchPanel(final ListController presenter, final ActionItem actionItem, final String m){
        final ButtonDialogUtil launcher = new ButtonDialogUtil(actionItem.linkId);
        // The dialog and the launcher share one model object, so the refresh in the first callback
        // reads whatever loadModel left in it.
        final ModelDialog panelDialog = new ModelDialog(presenter, launcher.model,actionItem,m);
        panelDialog.loadView(new TaskScheduler() {
            @Override
            public void onTick() {
                launcher.loadModel(new TaskScheduler() {
                    @Override
                    public void onTick() {
                        panelDialog.refresh();
                    }
                }, new TaskScheduler() {
                    @Override
                    public void onTick() {
                        ((T1DialogView) panelDialog.view).sendRequest("init", null, null);
                        // The toast label is the action item's title, so an item titled "Orders"
                        // shows "Orders" followed by the init-error text.
                        ToastUtil.showToast(actionItem.title + StringResources.getString(R.string.msg_init_err));
                    }
                });
            }
        });

    }

    /**
     * Same sequence as launchPanel, but it builds a CreateDialog for a form presenter and passes
     * no extra string.
     */
    public static void launchFlow(final BaseFormPresenter presenter, final ActionItem actionItem){
        final ButtonDialogUtil launcher = new ButtonDialogUtil(actionItem.linkId);
        final CreateDialog panelDialog = new CreateDialog(presenter, launcher.model,actionItem);
        panelDialog.loadView(new TaskScheduler() {
            @Override
            public void onTick() {
                launcher.loadModel(new TaskScheduler() {
                    @Override
                    public void onTick() {
                        panelDialog.refresh();
                    }
                }, new TaskScheduler() {
                    @Override
                    public void onTick() {
                        ((T1DialogView) panelDialog.view).sendRequest("init", null, null);
                        ToastUtil.showToast(actionItem.title + StringResources.getString(R.string.msg_init_err));
                    }
                });
            }
        });

    }

    /**
     * Here the template name is name, while the error toast is labelled with param rather than
     * name.
     */
    public static void launchDialog(final BaseFormPresenter presenter, final String param, final String name){
        final ButtonDialogUtil launcher = new ButtonDialogUtil(name);
        final KeyDialog panelDialog = new KeyDialog(presenter, launcher.model,param,name);
        panelDialog.loadView(new TaskScheduler() {
            @Override
            public void onTick() {
                launcher.loadModel(new TaskScheduler() {
                    @Override
                    public void onTick() {
                        panelDialog.refresh();
                    }
                }, new TaskScheduler() {
                    @Override
                    public void onTick() {
                        ((T1DialogView) panelDialog.view).sendRequest("init", null, null);
                        ToastUtil.showToast(param + StringResources.getString(R.string.msg_init_err));
                    }
                });
            }
        });
    }

    /**
     * This is the only variant without a presenter: module is the template, and name is both given
     * to TextDialog and used as the toast label.
     */
    public static void launchNamedDialog(final String module, final String name, final String title){
        final ButtonDialogUtil launcher = new ButtonDialogUtil(module);
        final TextDialog panelDialog = new TextDialog(launcher.model,name,title);
        panelDialog.loadView(new TaskScheduler() {
            @Override
            public void onTick() {
                launcher.loadModel(new TaskScheduler() {
                    @Override
                    public void onTick() {
                        panelDialog.refresh();
                    }
                }, new TaskScheduler() {
                    @Override
                    public void onTick() {
                        ((T1DialogView) panelDialog.view).sendRequest("init", null, null);
                        ToastUtil.showToast(name + StringResources.getString(R.string.msg_init_err));
                    }
                });
            }
        });
    }
}
