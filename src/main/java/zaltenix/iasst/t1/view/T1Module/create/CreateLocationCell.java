/*
 * Shows a tappable location row that, when enabled, locates the device, displays the address with
 * its coordinates and hands the LocationInfo to the DeviceHolder. It builds its own layout instead
 * of calling super.createView, so it fills in the field, separator, content, title and title text
 * views itself. Text set by code inside settingText does not tick the listener, but the located
 * address does. getModel copies the displayed text into value and text, and validate rejects empty
 * text and the progress or error messages.
 */
package zaltenix.iasst.t1.view.T1Module.create;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.base.device.location.LocationHelper;
import zaltenix.iasst.base.device.location.LocationInfo;
import zaltenix.iasst.base.list.ClickThrottle;
import zaltenix.iasst.base.util.DpUtil;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.field.factory.DeviceHolder;
import zaltenix.iasst.t1.model.approval2.FormField;
import zaltenix.iasst.t1.model.value.TextValue;

public class CreateLocationCell extends CellView<TextValue>{

    DeviceHolder locationCallback;
    public CreateLocationCell(DeviceHolder locationCallback)
    {
        this.locationCallback = locationCallback;
    }

    @Override
    public View createView(FormField formField) {
        // The base createView is skipped, so this assigns field directly.
        this.field = formField;

        View result = AppContext.inflateView(R.layout.cell_t1_create_location);
        result.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DpUtil.dpToPx(130)));

        topSeparator = result.findViewById(R.id.createLocationTopSeparator);
        contentView = (LinearLayout)result.findViewById(R.id.createLocatioContentView);
        titleView = result.findViewById(R.id.createLocationTitleView);
        if(formField.hideTitle)
        {
            hideTitleView();
        }
        titleText = (TextView)result.findViewById(R.id.createLocationHeadText);;
        titleText.setText(formField.title);

        // A read-only field in an enabled cell gets a grey title.
        if(formField.readOnly && isEnabled())
        {
            titleText.setTextColor(Color.parseColor("#727272"));
        }

        contentText = (TextView) AppContext.inflateView(R.layout.textview);
        contentText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        contentView.addView(contentText);

        // A disabled cell gets neither the click handler nor the watcher, so its text only changes
        // through setModel.
        if(isEnabled())
        {
            result.setOnClickListener(new ClickThrottle() {
                @Override
                public void onThrottledClick() {
                    // The progress message is set inside settingText so it does not count as a
                    // change.
                    settingText = true;
                    contentText.setText(StringResources.getString(R.string.field_locating));
                    settingText = false;

                    LocationHelper.locate(true, new Callback2<LocationInfo>() {
                        @Override
                        public void onResult(@NonNull LocationInfo location) {
                            // %f prints six decimals, so address "A" at 31.2, 121.5 shows as
                            // "A(31.200000, 121.500000)". This text is not flagged by settingText,
                            // so the watcher ticks the listener.
                            contentText.setText(String.format("%s(%f, %f)", location.address, location.latitude, location.longitude));
                            locationCallback.pickLocation(location);
                        }
                    }, new TaskScheduler() {
                        @Override
                        public void onTick() {
                            settingText = true;
                            // The error message is also flagged, and validate later rejects it as
                            // no location.
                            contentText.setText(StringResources.getString(R.string.field_locateerr));
                            settingText = false;
                        }
                    });
                }
            });

            contentText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Only changes made outside settingText, such as the located address, reach
                    // the listener.
                    if(!settingText)
                    {
                        if(listener != null)
                        {
                            listener.onTick();
                        }
                    }
                }
            });
        }

        return result;
    }

    @Override
    public void setModel(TextValue textValue) {
        super.setModel(textValue);

        settingText = true;
        // Loading a model's text is flagged so it does not tick the listener.
        contentText.setText(textValue.text);
        settingText = false;
    }

    @Override
    public TextValue getModel() {
        String content = contentText.getText().toString();
        // Whatever is shown is copied, including the progress or error message; validate is what
        // rejects those.
        model.value = content;
        model.text = content;

        return super.getModel();
    }

    @Override
    public String validate() {
        // The locating and error messages count as no location.
        String content = contentText.getText().toString();
        if(content.length() == 0
                || content.equals(StringResources.getString(R.string.field_locating))
                || content.equals(StringResources.getString(R.string.field_locateerr)))
        {
            return StringResources.getString(R.string.field_locate);
        }

        return super.validate();
    }

    TextView contentText;
    // Set while the text is changed from code, so the change is not reported
    boolean settingText;
}
