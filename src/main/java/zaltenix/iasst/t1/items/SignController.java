/*
 * Drives the sign page for one SignLocation. The user taps a location row, and the throttled sign
 * button sends that row's longitude, latitude and address, plus an optional photo, through
 * model.submitSign. The loading view doubles as a busy flag: it is shown before a submission and
 * hidden by the success, failure and photo callbacks, so a press while it is visible only shows a
 * toast. onStart also wires the top-right more button and asks SignLocation.fetchSignData for the
 * server time, which fills the date labels.
 */
package zaltenix.iasst.t1.items;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;

import java.util.Date;

import zaltenix.iasst.base.base.ToastUtil;
import zaltenix.iasst.base.util.DateParser;
import zaltenix.iasst.base.util.DateUtil;
import zaltenix.iasst.base.contract.ViewRenderer;
import zaltenix.iasst.base.device.CameraHelper;
import zaltenix.iasst.base.device.location.LocationInfo;
import zaltenix.iasst.base.list.ClickThrottle;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.ui.DeviceHelper;
import zaltenix.iasst.t1.billing.DialogHelper;
import zaltenix.iasst.t1.model.items.SignLocation;
import zaltenix.iasst.t1.view.Item.T1SignView;

public class SignController extends TitleCell<SignLocation, T1SignView> implements ViewRenderer {

    /**
     * With this constructor the model stays null, so the page still opens but the sign and more
     * buttons only show the no-config toast.
     */
    public SignController(){
        super(null);
        viewClass = T1SignView.class;
    }
    public SignController(SignLocation model){
        super(model);
        viewClass = T1SignView.class;
    }
    @Override
    public void onStart() {
        // 注册网络请求接收者
        if(model != null)
            model.httpHandler = view;

        // The tapped index is stored on the view and the adapter is refreshed; the sign button
        // later reads that index to pick which location to send.
        view.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                SignController.this.view.selectedIndex = index;
                SignController.this.view.adapter.refresh();
            }
        });
        view.signButton.setOnClickListener(new ClickThrottle() {
            @Override
            public void onThrottledClick() {
                if(model == null){
                    ToastUtil.showToast(StringResources.getString(R.string.msg_sign_noconfig));
                    return;
                }
                // A visible loading view means a submission is still running, so a second press is
                // turned away rather than sending a duplicate request.
                if(view.loadingView.getVisibility() == View.VISIBLE){
                    ToastUtil.showToast(StringResources.getString(R.string.msg_processing));
                    return;
                }
                view.loadingView.setVisibility(View.VISIBLE);
                // The location is read at press time, before the optional photo step, so the
                // submission uses the row that was selected when the button was pressed.
                final LocationInfo info = view.getLocationInfo(view.selectedIndex);
                final TaskScheduler success = new TaskScheduler() {
                    @Override
                    public void onTick() {
                        view.loadingView.setVisibility(View.GONE);
                        ToastUtil.showToast(StringResources.getString(R.string.msg_sign_success));
                        view.refreshView();
                    }
                };
                final TaskScheduler fail = new TaskScheduler() {
                    @Override
                    public void onTick() {
                        view.loadingView.setVisibility(View.GONE);
                        ToastUtil.showToast(StringResources.getString(R.string.msg_sign_fail));
                    }
                };
                // With takePhoto set, submission waits for DeviceHelper.login's PhotoResult and
                // sends its encodedData. The second and third callbacks only hide the loading
                // view, so no sign request is sent on those paths.
                if(model.takePhoto){
                    DeviceHelper.login(new Callback2<CameraHelper.PhotoResult>() {
                        @Override
                        public void onResult(@NonNull CameraHelper.PhotoResult result) {
                            model.submitSign(String.valueOf(info.longitude), String.valueOf(info.latitude),
                                    info.address, result.encodedData, success, fail);
                        }
                    }, new TaskScheduler() {
                        @Override
                        public void onTick() {
                            view.loadingView.setVisibility(View.GONE);
                        }
                    }, new TaskScheduler() {
                        @Override
                        public void onTick() {
                            view.loadingView.setVisibility(View.GONE);
                        }
                    });
                }
                else {
                    // Without a photo, an empty string fills the photo argument; both coordinates
                    // are passed as text through String.valueOf.
                    model.submitSign(String.valueOf(info.longitude), String.valueOf(info.latitude),
                            info.address, "", success, fail);
                }
            }
        });
        // 右上角更多按钮
        view.setRightImage(R.drawable.v4_icon_more, new TaskScheduler() {
            @Override
            public void onTick() {
                // The more button also needs a model; with one, it opens DialogHelper.runList with
                // the sign page title and the model's name.
                if(model==null){
                    ToastUtil.showToast(StringResources.getString(R.string.msg_sign_noconfig));
                }
                else
                    DialogHelper.runList(StringResources.getString(R.string.index_app_sign), model.name);
            }
        });
        // load sign data
        SignLocation.fetchSignData(new Callback2<String>() {
            @Override
            public void onResult(@NonNull String dateString) {
                // The server time must match yyyy/MM/dd HH:mm:ss. dateLabel gets the day part and
                // weekLabel gets hours and minutes. A parse exception and the fetch's failure
                // callback both put sign_time_err into weekLabel and leave dateLabel unchanged.
                try {
                    Date date = DateParser.parse(dateString, "yyyy/MM/dd HH:mm:ss");
                    view.dateLabel.setText(DateUtil.formatDate(date, "yyyy/MM/dd"));
                    view.weekLabel.setText(DateUtil.formatDate(date, "HH:mm"));
                } catch (Exception ex) {
                    view.weekLabel.setText(StringResources.getString(R.string.sign_time_err));
                }
            }
        }, new TaskScheduler() {
            @Override
            public void onTick() {
                view.weekLabel.setText(StringResources.getString(R.string.sign_time_err));
            }
        });
    }
}
