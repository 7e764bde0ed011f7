/*
 * Form cell that shows a field's images as a horizontal strip of thumbnails, with an add button
 * kept at the end, and turns edits into a YunItemsValue. bindValues rebuilds the strip and three
 * parallel lists from a value: entries, paths for the preview, and pendingKeys. Picking a photo
 * uploads it before adding it, and deleting an entry that carries encoded data asks ImageManager
 * first. The model's itemIndex, itemText and itemFlag maps record the local file path, thumbnail
 * and encoded data for each key, so a later bindValues can show picked images from disk.
 * buildModel turns the entries back into items, addIds and removeIds.
 */
package zaltenix.iasst.t1.view.T1Module.create;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.base.device.CameraHelper;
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
import zaltenix.iasst.t1.model.value.TextValue;
import zaltenix.iasst.t1.model.value.YunItemsValue;
import zaltenix.iasst.t1.net.ApiClient;
import zaltenix.iasst.t1.ui.BaseConsumerView;
import zaltenix.iasst.t1.view.T1Module.T1CreateView;
import zaltenix.iasst.t1.view.T1Module.T1PreviewView;

public class ImageListCell extends MultiRowCell {

	LinearLayout itemsLayout;
	ImageView addButton;
	/**
	 * One entry per thumbnail, in the same order as the thumbnails in itemsLayout, so a child
	 * index is also an entry index.
	 */
	List<ImageEntry> entries = new ArrayList<>();
	/**
	 * Full image sources in thumbnail order, handed to the preview together with the tapped index.
	 */
	List<String> paths = new ArrayList<>();
	T1CreateView parentView;
	/**
	 * Keys bound from a value without encoded data; those still here in buildModel after the shown
	 * entries are taken out go to removeIds.
	 */
	List<String> pendingKeys = new ArrayList<>();
	BaseFormPresenter host;

	public ImageListCell(BaseFormPresenter presenter) {
		this.host = presenter;
		// The presenter's view must be a T1CreateView, or this cast throws ClassCastException.
		this.parentView = (T1CreateView)host.view;
	}
	
	@Override
	public View createView(final FormField field) {
		View view = super.createView(field);
		
		HorizontalScrollView hsv = new HorizontalScrollView(AppContext.context);
		hsv.setHorizontalScrollBarEnabled(false);
		// 63 dp tall, matching the 63 dp width of each thumbnail item.
		hsv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DpUtil.dpToPx(63)));
		contentView.addView(hsv);
		
		itemsLayout = new LinearLayout(AppContext.context);
		itemsLayout.setOrientation(LinearLayout.HORIZONTAL);
		itemsLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		hsv.addView(itemsLayout);
		
		if(isEnabled()) {
			addAddButton();
		}
		return view;
	}
	
	@Override
	public void setModel(TextValue b) {
		YunItemsValue imgArrayB = (YunItemsValue)b;
		bindValues(imgArrayB);
	}
	
	@Override
	public TextValue getModel() {
		return buildModel();
	}

	public void bindValues(YunItemsValue b) {
		// Everything is cleared first so binding the same cell twice does not stack thumbnails;
		// resetViews puts the add button back when the cell is enabled.
		super.setModel(b);
		pendingKeys.clear();
		paths.clear();
		entries.clear();
		resetViews();
		if(b.items != null && b.items.length() > 0) {
			try {
				for(int i=0; i<b.items.length(); i++) {
					JSONObject obj = b.items.getJSONObject(i);
					String key = obj.getString("value");
					String text;
					String source;
					// Keys picked on this device are found in itemIndex, so their local thumbnail
					// and file path are used; other keys get server URLs built from the key.
					if (((YunItemsValue)model).itemIndex.containsKey(key)) {
						text = ((YunItemsValue)model).itemText.get(key);
						source = ((YunItemsValue)model).itemIndex.get(key);
					} else {
						text = ApiClient.getThumbnailUrl(key);
						source = ApiClient.getImageUrl(key);
					}
					paths.add(source);
					addImageView(text);
					
					String tmpTitle = obj.getString("text");
					String tmpImgData = null;
					// Encoded data is reused only when yunItems and items have equal length and
					// itemFlag holds the key; otherwise the entry gets null data and its key goes
					// to pendingKeys.
					if (b.yunItems.length() == b.items.length() && ((YunItemsValue)model).itemFlag.containsKey(key)) {
						tmpImgData = ((YunItemsValue)model).itemFlag.get(key);
					} else {
						pendingKeys.add(key);
					}
					addEntry(key, tmpTitle, tmpImgData);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * items and yunItems are rebuilt from scratch on each call, while addIds and removeIds are
	 * created only once and then appended to.
	 */
	public YunItemsValue buildModel() {
		((YunItemsValue)model).name = field.name;
		if (((YunItemsValue)model).addIds == null)
			((YunItemsValue)model).addIds = new JSONArray();
		if (((YunItemsValue)model).removeIds == null)
			((YunItemsValue)model).removeIds = new JSONArray();
		((YunItemsValue)model).items = new JSONArray();
		((YunItemsValue)model).yunItems = new JSONArray();
		ArrayList<String> newIds = new ArrayList<>();
		try {
			for(ImageEntry ic : entries) {
				// Entries with encoded data are written with it and listed in addIds; entries
				// without it are written with an empty string and kept out of removeIds.
				if(ic.source != null) {
					((YunItemsValue)model).addYunItem(ic.key, ic.text, ic.source);
					((YunItemsValue)model).addIds.put(ic.key);
				}
				else {
					newIds.add(ic.key);
					((YunItemsValue)model).addYunItem(ic.key, ic.text, "");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// keys still pending after this are no longer shown and get reported as removed
		for(String key : newIds) {
			if (pendingKeys.contains(key)) {
				pendingKeys.remove(key);
			}
		}
		for(String key : pendingKeys) {
			((YunItemsValue)model).removeIds.put(key);
		}
		
		return (YunItemsValue)super.getModel();
	}

	@Override
	public String validate() {
		// An empty strip fails with the localized prompt followed by the field title; otherwise
		// the base check decides.
		return entries.size() == 0 ? StringResources.getString(R.string.field_chooseimage) + field.title : super.validate();
	}

	private void addAddButton() {
		// The button is built once and reused; each call only appends it, so it must not already
		// be attached to a parent when this runs.
		if(addButton == null) {
			addButton = new ImageView(AppContext.context);
			addButton.setScaleType(ImageView.ScaleType.FIT_XY);
			zaltenix.iasst.t1.ui.ImageUtil.setImageByName(addButton, "v4_t1i_imgadd");
			addButton.setLayoutParams(new LinearLayout.LayoutParams(DpUtil.dpToPx(58), ViewGroup.LayoutParams.MATCH_PARENT));
			addButton.setPadding(0, DpUtil.dpToPx(5), 0, DpUtil.dpToPx(5));
			addButton.setOnClickListener(new ClickThrottle() {
				@Override
				public void onThrottledClick() {
					pickImage();
				}
			});
		}
		itemsLayout.addView(addButton);
	}
	
	private void pickImage() {
		final Callback2<CameraHelper.PhotoResult> pickCallback = new Callback2<CameraHelper.PhotoResult>() {
			@Override
			public void onResult(@NonNull CameraHelper.PhotoResult photo) {
				// An empty filePath means nothing was picked, so nothing happens.
				if(!photo.filePath.equals("")) {
					// A fresh random key names the image for the upload and for later lookups in
					// the model maps.
					final String key = UUID.randomUUID().toString();
					final TaskScheduler afterUpload = new TaskScheduler() {
						@Override
						public void onTick() {
							paths.add(photo.filePath);
							addImageView(photo.thumbnailPath);
							// The entry title is the last path segment, e.g. /sdcard/DCIM/a.jpg
							// gives a.jpg.
							String[] parts = photo.filePath.split("/");
							String name = parts[parts.length-1];
							addEntry(key, name, photo.encodedData);
							((YunItemsValue)model).itemIndex.put(key, photo.filePath);
							((YunItemsValue)model).itemText.put(key, photo.thumbnailPath);
							((YunItemsValue)model).itemFlag.put(key, photo.encodedData);
							if (listener != null)
								listener.onTick();
						}
					};
					// The busy indicator is shown during the upload and hidden on both success and
					// failure; only success adds the thumbnail, the entry and the map records.
					parentView.onItemChecked(View.VISIBLE);
					ImageManager.uploadImage(host.getFormTitle(), key, photo.encodedData, new TaskScheduler() {
						@Override
						public void onTick() {
							parentView.onItemChecked(View.GONE);
							afterUpload.onTick();
						}
					}, new TaskScheduler() {
						@Override
						public void onTick() {
							parentView.onItemChecked(View.GONE);
						}
					});
				}
			}
		};
		// With takePhotoOnly the camera is the only source; otherwise the picker is used, with the
		// same compression and watermark settings.
		if(field.takePhotoOnly)
			CameraHelper.takePhoto(pickCallback, null, null, field.compressType, field.waterMark, CreateImageCell.parseAnchor(field.wmSite));
		else
			CameraHelper.pickPhoto(pickCallback, null, null, field.compressType, field.waterMark, CreateImageCell.parseAnchor(field.wmSite));
	}

	private void addImageView(String url) {
		// The add button is taken out and appended again after the new thumbnail, so it stays last
		// and child indexes keep matching entries.
		if(addButton != null)
			itemsLayout.removeView(addButton);
		final View item = AppContext.inflateView(R.layout.cell_t1_create_imageitem);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DpUtil.dpToPx(63), ViewGroup.LayoutParams.MATCH_PARENT);
		lp.rightMargin = DpUtil.dpToPx(10);
		item.setLayoutParams(lp);
		itemsLayout.addView(item);
		
		ImageView imageView = (ImageView) item.findViewById(R.id.createImageItemImageView);
		// Absolute paths become file URIs. Names containing .jpg or .png are looked up under the
		// Modules asset folder, falling back to Images when opening fails. Any other string goes
		// to the loader unchanged.
		if(url.startsWith("/"))
			url = ImageDownloader.Scheme.FILE.wrap(url);
		else if(url.toLowerCase().contains(".jpg") || url.toLowerCase().contains(".png")) {
			try {
				InputStream is = AppContext.activity.getResources().getAssets().open("Modules/"+url);
				if(is != null)
					url = "assets://Modules/"+url;
				else
					url = "assets://Images/"+url;
			} catch (IOException e) {
				url = "assets://Images/"+url;
			}
		}
		ImageUtil.displayImage(imageView, url);
		
		imageView.setOnClickListener(new ClickThrottle() {
			@Override
			public void onThrottledClick() {
				BaseConsumerView.startView(new Callback2<T1PreviewView>() {
					@Override
					public void onResult(T1PreviewView last) {
						openPreview(last);
						// The tapped thumbnail's current child index picks the starting image in
						// paths; this works because the add button always sits after the
						// thumbnails.
						last.showImages(paths, itemsLayout.indexOfChild(item));
					}
				}, T1PreviewView.class);
			}
		});
		
		if(isEnabled()) {
			View deleteButton = item.findViewById(R.id.createImageItemDeleteButton);
			deleteButton.setVisibility(View.VISIBLE);
			deleteButton.setOnClickListener(new ClickThrottle() {
				@Override
				public void onThrottledClick() {
					// The index is read at click time, since earlier deletions shift the item's
					// position.
					int index = itemsLayout.indexOfChild(item);
					removeEntry(index);
				}
			});
			addAddButton();
		}
	}

	private void removeEntry(final int index) {
		// The view, path, map records and entry at one index are removed together, so the parallel
		// lists stay aligned.
		final String key = entries.get(index).key;
		final TaskScheduler afterDelete = new TaskScheduler() {			
			@Override
			public void onTick() {
				removeChildAt(index);
				paths.remove(index);
				if (((YunItemsValue)model).itemIndex.containsKey(key))
					((YunItemsValue)model).itemIndex.remove(key);
				if (((YunItemsValue)model).itemText.containsKey(key))
					((YunItemsValue)model).itemText.remove(key);
				if (((YunItemsValue)model).itemFlag.containsKey(key))
					((YunItemsValue)model).itemFlag.remove(key);
				entries.remove(index);
				if(listener != null) listener.onTick();
			}
		};
		// Entries with no encoded data are dropped locally at once. Entries with data are deleted
		// through ImageManager first and dropped only on success, with the busy indicator shown
		// around the call.
		boolean isNewUpload = entries.get(index).source == null;
		if(isNewUpload) {
			afterDelete.onTick();
		} else {
			parentView.onItemChecked(View.VISIBLE);
			ImageManager.deleteImage(key, new TaskScheduler() {
				@Override
				public void onTick() {
					parentView.onItemChecked(View.GONE);
					afterDelete.onTick();
				}
			}, new TaskScheduler() {
				@Override
				public void onTick() {
					parentView.onItemChecked(View.GONE);
				}
			});
		}
	}

	/**
	 * Runs on the preview before showImages; here it only shows its loading state.
	 */
	protected void openPreview(T1PreviewView last) {
		last.showLoading2();
	}

	private void removeChildAt(int index) {
		itemsLayout.removeViewAt(index);
	}
	
	private void resetViews() {
		itemsLayout.removeAllViews();
		if(isEnabled()) addAddButton();
	}
	
	private void addEntry(String key, String title, String imgData) {
		ImageEntry e = new ImageEntry();
		e.key = key;
		e.text = title;
		e.source = imgData;
		entries.add(e);
	}

	/**
	 * One thumbnail's key, title and encoded image data; source is null for images bound without
	 * data.
	 */
	private class ImageEntry {
		String key;
		String text;
		String source;
	}
}
