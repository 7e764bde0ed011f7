/*
 * Static entry points that open a module. Each builds a FormModel named by the template and loads
 * it asynchronously. On success it creates a list, form, dialog or bill opener; on failure it
 * toasts the name followed by the init-error text. Most load the model before any view exists.
 * initAndCreate and initAndDialog open their view first and load into it, so a failure can be
 * shown inside that view. List entry points call finishEdit only inside loadWithCallback, because
 * finishEdit needs the actions that onViewReady builds.
 */
package zaltenix.iasst.t1.billing;

import android.support.annotation.NonNull;

import zaltenix.iasst.base.base.ToastUtil;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.b.k.dialog.SimpleDialog;
import zaltenix.iasst.t1.ui.BaseConsumerView;
import zaltenix.iasst.t1.ui.BaseController;
import zaltenix.iasst.t1.model.approval2.FilterNode;
import zaltenix.iasst.t1.model.approval2.FormModel;
import zaltenix.iasst.t1.model.approval2.RelateView;
import zaltenix.iasst.t1.model.dialog.BaseFormModel;
import zaltenix.iasst.t1.model.dialog.CachedFormModel;
import zaltenix.iasst.t1.model.value.TextValue;
import zaltenix.iasst.t1.view.T1Module.T1CreateView;
import zaltenix.iasst.t1.view.T1Module.T1DialogView;
import zaltenix.iasst.t1.view.T1Module.T1DisplayView;

public class ModuleLauncher extends BaseController<FormModel, BaseConsumerView> {

    public ModuleLauncher(String moduleName) {
        model = new FormModel(moduleName);
    }

    public void loadModel(TaskScheduler scb, TaskScheduler ecb) {
        model.load(scb, ecb);
    }

    /**
     * After the model and then the list view load, fetchInfo gets the relation node before
     * finishEdit loads data. fetchInfo also passes its callback as the error handler, so
     * finishEdit can run even when info failed to load.
     */
    public static void initAndOpen(final String title, final String templateName) {
        final ModuleLauncher launcher = new ModuleLauncher(templateName);
        launcher.loadModel(new TaskScheduler() {
            @Override
            public void onTick() {
                final ListController list = PresenterFactory.createPanel(title, launcher.model);
                list.loadWithCallback(new TaskScheduler() {
                    @Override
                    public void onTick() {
                        list.fetchInfo(new TaskScheduler() {
                            @Override
                            public void onTick() {
                                list.finishEdit();
                            }
                        });
                    }
                });
            }
        }, new TaskScheduler() {
            @Override
            public void onTick() {
                ToastUtil.showToast(templateName + StringResources.getString(R.string.msg_init_err));
            }
        });
    }

    /**
     * applyInfo sets the parent-record filter before finishEdit restarts the list, so the first
     * load is already limited to related rows.
     */
    public static void initAndSync(final String title, final String templateName,
                                   final FilterNode filter, final BaseFormModel info) {
        final ModuleLauncher launcher = new ModuleLauncher(templateName);
        launcher.loadModel(new TaskScheduler() {
            @Override
            public void onTick() {
                final ListController list = PresenterFactory.createPanel(title, launcher.model);
                list.loadWithCallback(new TaskScheduler() {
                    @Override
                    public void onTick() {
                        list.applyInfo(filter, info);
                        list.finishEdit();
                    }
                });
            }
        }, new TaskScheduler() {
            @Override
            public void onTick() {
                ToastUtil.showToast(templateName + StringResources.getString(R.string.msg_init_err));
            }
        });
    }

    /**
     * Works like initAndSync but filters by a lookup value, and hides the list footer afterwards.
     */
    public static void initAndSyncNew(final String title, final String templateName,
                                   final RelateView relate, final TextValue value) {
        final ModuleLauncher launcher = new ModuleLauncher(templateName);
        launcher.loadModel(new TaskScheduler() {
            @Override
            public void onTick() {
                final ListController list = PresenterFactory.createPanel(title, launcher.model);
                list.loadWithCallback(new TaskScheduler() {
                    @Override
                    public void onTick() {
                        list.applyLookupValue(relate, value);
                        list.finishEdit();
                        list.hideFooter();
                    }
                });
            }
        }, new TaskScheduler() {
            @Override
            public void onTick() {
                ToastUtil.showToast(templateName + StringResources.getString(R.string.msg_init_err));
            }
        });
    }

    /**
     * title is used as the module name here. A null presenter from createController gives the
     * start-fail toast, and nothing opens.
     */
    public static void startModule(final String title) {
        final ModuleLauncher launcher = new ModuleLauncher(title);
        launcher.loadModel(new TaskScheduler() {
            @Override
            public void onTick() {
                final BaseFormPresenter presenter = PresenterFactory.createController(launcher.model);
                if (presenter == null) {
                    ToastUtil.showToast(StringResources.getString(R.string.msg_init_startfail));
                } else {
                    presenter.loadView(new TaskScheduler() {
                        @Override
                        public void onTick() {
                            presenter.refresh();
                        }
                    });
                }
            }
        }, new TaskScheduler() {
            @Override
            public void onTick() {
                ToastUtil.showToast(title + StringResources.getString(R.string.msg_init_err));
            }
        });
    }

    /**
     * The opener is created with the model before the model loads. Once the model has loaded,
     * loadBill fetches the bill, and an edit presenter is built from that cached data and
     * refreshed after its view loads.
     */
    public static void startForm(final String templateName, final String billId) {
        final ModuleLauncher launcher = new ModuleLauncher(templateName);
        final BillOpenController opener = new BillOpenController(launcher.model, templateName, billId);
        launcher.loadModel(new TaskScheduler() {
            @Override
            public void onTick() {
                opener.loadBill(new Callback2<CachedFormModel>() {
                    @Override
                    public void onResult(@NonNull CachedFormModel data) {
                        // A null edit presenter is handled the same way as in startModule.
                        final BaseFormPresenter presenter = PresenterFactory.createEditController(launcher.model, data);
                        if (presenter == null) {
                            ToastUtil.showToast(StringResources.getString(R.string.msg_init_startfail));
                        } else {
                            presenter.loadView(new TaskScheduler() {
                                @Override
                                public void onTick() {
                                    presenter.refresh();
                                }
                            });
                        }
                    }
                });
            }
        }, new TaskScheduler() {
            @Override
            public void onTick() {
                ToastUtil.showToast(templateName + StringResources.getString(R.string.msg_init_err));
            }
        });
    }

    /**
     * Opens the bill through BillOpenController with no completion callback, so the caller learns
     * nothing of the result.
     */
    public static void initSilently(final String templateName, final String billId) {
        final ModuleLauncher launcher = new ModuleLauncher(templateName);
        final BillOpenController opener = new BillOpenController(launcher.model, templateName,billId);
        launcher.loadModel(new TaskScheduler() {
            @Override
            public void onTick() {
                opener.open(null);
            }
        }, new TaskScheduler() {
            @Override
            public void onTick() {
                ToastUtil.showToast(templateName + StringResources.getString(R.string.msg_init_err));
            }
        });
    }

    /**
     * callback goes to presenter.open on success and also runs after the error toast, so the
     * caller hears back when loading fails too.
     */
    public static void initWithCallback(final String templateName, final String recordId, final TaskScheduler callback) {
        final ModuleLauncher launcher = new ModuleLauncher(templateName);
        final ModuleFormPresenter presenter = new ModuleFormPresenter(launcher.model, templateName, recordId);
        launcher.loadModel(new TaskScheduler() {
            @Override
            public void onTick() {
                presenter.open(callback);
            }
        }, new TaskScheduler() {
            @Override
            public void onTick() {
                ToastUtil.showToast(templateName + StringResources.getString(R.string.msg_init_err));
                if(callback != null) {
                    callback.onTick();
                }
            }
        });
    }

    /**
     * On failure, besides the toast, the view is asked for OpenPushApproveBill. Its callback calls
     * initAndDisplay again with the same arguments, so each failed load can lead to another
     * attempt.
     */
    public static void initAndDisplay(final String templateName, final String billId, final T1DisplayView view) {
        final ModuleLauncher launcher = new ModuleLauncher(templateName);
        final PushApproveOpenBillController opener
                = new PushApproveOpenBillController(launcher.model, templateName, billId, view);
        launcher.loadModel(new TaskScheduler() {
            @Override
            public void onTick() {
                opener.open(null);
            }
        }, new TaskScheduler() {
            @Override
            public void onTick() {
                ToastUtil.showToast(templateName + StringResources.getString(R.string.msg_init_err));
                view.sendRequest("OpenPushApproveBill", null, new TaskScheduler() {
                    @Override
                    public void onTick() {
                        initAndDisplay(templateName, billId, view);
                    }
                });
            }
        });
    }

    /**
     * The create view opens first. The model load starts inside the view's callback, and the
     * controller refreshes when the load succeeds. callback runs right after the load is started,
     * not when it completes. On failure the view, cast to T1CreateView, shows an error.
     */
    public static void initAndCreate(final String templateName, final String entity, final TaskScheduler callback) {
        final ModuleLauncher launcher = new ModuleLauncher(templateName);
        final ObjectBillController controller = new ObjectBillController(launcher.model, entity);
        controller.loadView(new TaskScheduler() {
            @Override
            public void onTick() {
                launcher.loadModel(new TaskScheduler() {
                    @Override
                    public void onTick() {
                        controller.refresh();
                    }
                }, new TaskScheduler() {
                    @Override
                    public void onTick() {
                        ((T1CreateView)controller.view).showError(null);
                        ToastUtil.showToast(templateName + StringResources.getString(R.string.msg_init_err));
                    }
                });
                if(callback != null) {
                    callback.onTick();
                }
            }
        });
    }

    /**
     * Follows the same order as initAndCreate for a SimpleDialog: view first, then the model load
     * and a refresh. On failure the dialog view is sent an init request.
     */
    public static void initAndDialog(final String dialogName, final String templateName) {
        final ModuleLauncher launcher = new ModuleLauncher(templateName);
        final SimpleDialog dialog = new SimpleDialog(launcher.model, dialogName);
        dialog.loadView(new TaskScheduler() {
            @Override
            public void onTick() {
                launcher.loadModel(new TaskScheduler() {
                    @Override
                    public void onTick() {
                        dialog.refresh();
                    }
                }, new TaskScheduler() {
                    @Override
                    public void onTick() {
                        ((T1DialogView)dialog.view).sendRequest("init", null, null);
                        ToastUtil.showToast(dialogName + StringResources.getString(R.string.msg_init_err));
                    }
                });
            }
        });
    }
}
