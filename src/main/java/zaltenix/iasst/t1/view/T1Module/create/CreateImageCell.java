/*
 * Manages one image attachment for a form field whose model is a StatusValue, showing a thumbnail
 * that opens a preview and, when the cell is enabled, a delete button and an add button. Picking
 * or taking a photo uploads it through ImageManager under a fresh random id, and only on success
 * writes the local paths, id and encoded data into the model. Deleting either clears the model at
 * once or first deletes the uploaded image on the server. The status field records the change as
 * "add", "update" or null. Each upload or delete brackets its asynchronous call with
 * createView.onItemChecked(View.VISIBLE) and then View.GONE, and each completed change ticks the
 * listener.
 */
package zaltenix.iasst.t1.view.T1Module.create;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.UUID;

import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.base.device.CameraHelper;
import zaltenix.iasst.base.list.BaseActivity;
import zaltenix.iasst.base.list.ClickThrottle;
import zaltenix.iasst.base.util.DpUtil;
import zaltenix.iasst.base.util.ImageUtil;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;
import zaltenix.iasst.t1.billing.BaseFormPresenter;
import zaltenix.iasst.t1.billing.ImageManager;
import zaltenix.iasst.t1.model.approval2.FormField;
import zaltenix.iasst.t1.model.value.StatusValue;
import zaltenix.iasst.t1.net.ApiClient;
import zaltenix.iasst.t1.view.T1Module.T1CreateView;
import zaltenix.iasst.t1.view.T1Module.T1PreviewView;

public class CreateImageCell extends CellView<StatusValue>{

    BaseFormPresenter page;
    T1CreateView createView;

    public CreateImageCell(BaseFormPresenter page)
    {
        this.page = page;
        // The page's view must be a T1CreateView, or this cast throws ClassCastException.
        this.createView = (T1CreateView)page.view;
    }

    @Override
    public View createView(FormField formField) {

        View result = super.createView(formField);

        LinearLayout imagesLayout = new LinearLayout(AppContext.context);
        // One fixed 63dp row holds the thumbnail item and, when enabled, the add button beside it.
        imagesLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DpUtil.dpToPx(63)));
        imagesLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentView.addView(imagesLayout);

        imageItemView = AppContext.inflateView(R.layout.cell_t1_create_imageitem);
        imageItemView.setLayoutParams(new LinearLayout.LayoutParams(DpUtil.dpToPx(63), ViewGroup.LayoutParams.MATCH_PARENT));
        imagesLayout.addView(imageItemView);

        // The thumbnail stays hidden until setModel or a successful upload has an image to show.
        imageItemView.setVisibility(View.GONE);

        imageView2 = (ImageView)imageItemView.findViewById(R.id.createImageItemImageView);;
        imageView2.setOnClickListener(new ClickThrottle() {
            @Override
            public void onThrottledClick() {
                openPreview();
            }
        });

        // A disabled cell gets no delete or add controls, so addImageView stays null; setModel
        // checks for that, while deleteImage and pickImage are reachable only from these enabled
        // controls.
        if(isEnabled())
        {
            View deleteButton = imageItemView.findViewById(R.id.createImageItemDeleteButton);
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(new ClickThrottle() {
                @Override
                public void onThrottledClick() {
                    deleteImage();
                }
            });

            addImageView = new ImageView(AppContext.context);
            addImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            zaltenix.iasst.t1.ui.ImageUtil.setImageByName(addImageView, "v4_t1i_imgadd");
            addImageView.setLayoutParams(new LinearLayout.LayoutParams(DpUtil.dpToPx(58), LinearLayout.LayoutParams.MATCH_PARENT));
            addImageView.setPadding(0, DpUtil.dpToPx(5), 0, DpUtil.dpToPx(5));
            imagesLayout.addView(addImageView);

            addImageView.setOnClickListener(new ClickThrottle() {
                @Override
                public void onThrottledClick() {
                    pickImage();
                }
            });
        }

        return result;
    }

    private void openPreview()
    {
        // With no source path or URL there is nothing to preview, so the tap does nothing.
        if(model.source != null)
        {
            BaseActivity.startView(new Callback2<T1PreviewView>() {
                @Override
                public void onResult(T1PreviewView result) {
                    initPreview(result);

                    result.showImage(model.source);
                }
            }, T1PreviewView.class);
        }
    }

    /**
     * Runs on the new preview view before the image is shown; by default it shows a loading state,
     * and subclasses may override it.
     */
    protected void initPreview(T1PreviewView view)
    {
        view.showLoading2();
    }

    private void deleteImage()
    {
        // Shared reset step: hides the thumbnail, shows the add button, empties the model and
        // ticks the listener; it runs directly or after a successful server delete.
        final TaskScheduler clearAction = new TaskScheduler() {
            @Override
            public void onTick() {
                imageItemView.setVisibility(View.GONE);
                addImageView.setVisibility(View.VISIBLE);
                model.source = null;
                model.note = null;
                model.value = "";
                model.text = "";
                model.key = null;

                // A saved image is marked as changed; an unsaved one is dropped
                if(model.status == null)
                {
                    model.status = "update";
                }
                else {
                    model.status = null;
                }

                if(listener != null)
                {
                    listener.onTick();
                }
            }
        };
        // Null status means the image came from the server as loaded, yet it skips the server
        // delete here; any other status deletes by the image id (value) first.
        if(model.status == null)
        {
            clearAction.onTick();
        }
        else
        {
            // Example: a photo picked in this session has status "add", so its uuid in value is
            // deleted on the server and clearAction then sets status to null. On failure only the
            // indicator is hidden and the model keeps the image.
            createView.onItemChecked(View.VISIBLE);

            ImageManager.deleteImage(model.value, new TaskScheduler() {
                @Override
                public void onTick() {
                    createView.onItemChecked(View.GONE);
                    clearAction.onTick();
                }
            }, new TaskScheduler() {
                @Override
                public void onTick() {
                    createView.onItemChecked(View.GONE);
                }
            });
        }
    }

    private void pickImage()
    {
        final Callback2<CameraHelper.PhotoResult> pickCallback = new Callback2<CameraHelper.PhotoResult>() {
            @Override
            public void onResult(@NonNull final CameraHelper.PhotoResult result) {

                // An empty file path means no photo came back, so nothing is uploaded.
                if(result.filePath.equals(""))
                {
                    return;
                }

                // The same random id names the upload and becomes value and text, so later
                // deletes address this upload.
                final String uuid = UUID.randomUUID().toString();
                // Runs only after the upload succeeds, so a failed upload leaves the model and the
                // visible thumbnail unchanged.
                final TaskScheduler onSaved = new TaskScheduler() {
                    @Override
                    public void onTick() {
                        model.source = result.filePath;
                        // note holds a file URI to the local thumbnail, which is what the cell
                        // displays, while source keeps the full image path for the preview.
                        model.note = "file:///" + result.thumbnailPath;
                        ImageUtil.displayImage(imageView2, model.note);

                        model.value = uuid;
                        model.text = uuid;
                        // An existing status is kept: after removing a loaded image the status is
                        // "update", and picking a replacement leaves it "update" rather than
                        // "add".
                        if(model.status == null)
                        {
                            model.status = "add";
                        }
                        // key keeps the encoded image data that was uploaded.
                        model.key = result.encodedData;
                        if(listener != null)
                        {
                            listener.onTick();
                        }

                        imageItemView.setVisibility(View.VISIBLE);
                        addImageView.setVisibility(View.GONE);
                    }
                };

                createView.onItemChecked(View.VISIBLE);

                ImageManager.uploadImage(page.getFormTitle(), uuid, result.encodedData, new TaskScheduler() {
                    @Override
                    public void onTick() {
                        createView.onItemChecked(View.GONE);

                        onSaved.onTick();
                    }
                }, new TaskScheduler() {
                    @Override
                    public void onTick() {
                        createView.onItemChecked(View.GONE);
                    }
                });
            }
        };

        // takePhotoOnly restricts the source to the camera; otherwise a picker is used. Both pass
        // the field's compression type, watermark and watermark position.
        if(field.takePhotoOnly)
        {
            CameraHelper.takePhoto(pickCallback, null, null, field.compressType, field.waterMark, parseAnchor(field.wmSite));
        }
        else
        {
            CameraHelper.pickPhoto(pickCallback, null, null, field.compressType, field.waterMark, parseAnchor(field.wmSite));
        }
    }

    @Override
    public void setModel(StatusValue value) {
        super.setModel(value);

        // value must not be null here, or length() throws; deleteImage sets it to "" rather than
        // null.
        if(model.value.length() > 0)
        {
            // A null status with a non-empty id means the image is addressed by that id, so
            // thumbnail and full image URLs are built from it; with "add" or "update" the local
            // paths set after the upload are kept.
            if(model.status == null)
            {
                model.note = ApiClient.getThumbnailUrl(model.value);
                model.source = ApiClient.getImageUrl(model.value);
            }

            ImageUtil.displayImage(imageView2, model.note);

            imageItemView.setVisibility(View.VISIBLE);
            if(addImageView != null)
            {
                addImageView.setVisibility(View.GONE);
            }
        }
        else
        {
            imageItemView.setVisibility(View.GONE);
            if(addImageView != null)
            {
                addImageView.setVisibility(View.VISIBLE);
            }

            // An empty id means no image, so every derived field is cleared along with the status.
            model.status = null;
            model.key = null;
            model.source = null;
            model.note = null;
        }
    }

    @Override
    public String validate() {
        // A missing model, a null id or an empty id all count as no image chosen; otherwise the
        // base check decides.
        if(model == null || model.value == null || model.value.length() == 0)
        {
            return StringResources.getString(R.string.field_chooseimage) + field.title;
        }

        return super.validate();
    }

    /**
     * imageItemView holds the thumbnail and delete button; addImageView is created only for
     * enabled cells.
     */
    View imageItemView;
    ImageView imageView2;
    ImageView addImageView;


    /**
     * Maps the five known anchor names to watermark positions; any other name, including an empty
     * one, gives None. anchor must not be null, since a switch on a null String throws
     * NullPointerException.
     */
    public static CameraHelper.WatermarkPosition parseAnchor(String anchor)
    {
        switch (anchor)
        {
            case "leftTop":
                return CameraHelper.WatermarkPosition.LeftTop;
            case "rightTop":
                return CameraHelper.WatermarkPosition.RightTop;
            case "rightBottom":
                return CameraHelper.WatermarkPosition.RightBottom;
            case "leftBottom":
                return CameraHelper.WatermarkPosition.LeftBottom;
            case "center":
                return CameraHelper.WatermarkPosition.Center;
            default:
                return CameraHelper.WatermarkPosition.None;
        }
    }
}
