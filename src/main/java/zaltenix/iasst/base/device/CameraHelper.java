/*
 * Launches the camera or the image picker through the current activity, then turns the returned
 * image into a Base64 string, optionally downsampled and watermarked. takePhoto and pickPhoto
 * store the callbacks, downsampling level and watermark settings in static fields. They then ask
 * for storage permission (plus camera permission for capture) and start the activity with request
 * code 1 or 0. onActivityResult, given that activity's result, resolves the URI to a file path,
 * checks the suffix and runs encodeImage, which chains decodeFile, calculateSampleSize,
 * decodeStream and addWatermark. Because all state is static, a second request before the first
 * result arrives overwrites the first one's callbacks and settings.
 */
package zaltenix.iasst.base.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

import zaltenix.iasst.base.base.AppContext;
import zaltenix.iasst.base.base.PermissionManager;
import zaltenix.iasst.base.base.ToastUtil;
import zaltenix.iasst.common.Callback2;
import zaltenix.iasst.common.TaskScheduler;
import zaltenix.iasst.receiver.R;
import zaltenix.iasst.receiver.StringResources;

public class CameraHelper {
    /**
     * Output location for a capture (set in takePhoto) or the picked image's URI (set in
     * onActivityResult); any non-zero request code reads it back as the image to process.
     */
    public static Uri imageUri = null;
    /**
     * Full-size image path resolved from imageUri; this is the file that gets encoded, and its
     * suffix picks the compress format. It is reset to an empty string after each successful
     * delivery.
     */
    private static String lastPath;
    /**
     * Path reported as thumbnailPath: the MediaStore thumbnail of the image if one exists,
     * otherwise the same value as lastPath.
     */
    private static String lastFilePath;
    /**
     * Result, cancel and failure handlers for the pending request, overwritten by every takePhoto
     * or pickPhoto call and read in onActivityResult.
     */
    public static Callback2<PhotoResult> resultCallback;
    public static TaskScheduler cancelCallback;
    public static TaskScheduler failCallback;
    /**
     * Passed to calculateSampleSize; values other than 0 and 1 fall to its 1000 KB threshold.
     */
    private static int sampleLevel = 1;   //0=高像素压缩比，1=中像素压缩比，2=低像素压缩比
    /**
     * One shared instance is filled and handed to resultCallback on every success, so a receiver
     * that keeps it sees its fields overwritten by later results.
     */
    private static PhotoResult result = new PhotoResult();
    /**
     * The watermark is drawn only when this text is non-empty and the position is not None;
     * encodeImage calls isEmpty on it, so it must not be null.
     */
    private static String watermarkText = "";
    private static WatermarkPosition watermarkPosition = WatermarkPosition.None;


    /**
     * Needs storage permission first. Once that is granted it checks that external storage is
     * mounted, obtains an output URI and checks that some app can handle the capture intent, then
     * asks for camera permission before launching with request code 1. A missing SD card or camera
     * app only shows a toast and runs no callback; either permission denial shows a toast and runs
     * failCb.
     */
    public static void takePhoto(Callback2<PhotoResult> resultCb, TaskScheduler cancelCb, TaskScheduler failCb, int compress, String watermarkTxt, WatermarkPosition watermarkPos) {
        sampleLevel = compress;
        resultCallback = resultCb;
        cancelCallback = cancelCb;
        failCallback = failCb;
        watermarkText = watermarkTxt;
        watermarkPosition = watermarkPos;
        PermissionManager.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, PermissionManager.SECOND_REQUEST_CODE, new TaskScheduler() {
            @Override
            public void onTick() {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    try {
                        ContentValues values = new ContentValues();
                        // Inserting an empty row makes MediaStore allocate a content URI for the
                        // camera app to write the full-size photo into.
                        imageUri = AppContext.context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    } catch (IllegalStateException ex) {
                        // Fallback when the insert throws: a file URI in the public DCIM folder,
                        // named from the current time in yyyyMMdd_hhmmss form (hh is the 12-hour
                        // clock) plus .jpg.
                        String imageFileName= android.text.format.DateFormat.format("yyyyMMdd_hhmmss",
                                Calendar.getInstance(Locale.CHINA))+".jpg";
                        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                        imageUri = Uri.fromFile(new File(storageDir, imageFileName));
                    }
                    final Intent intent = intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    // resolveActivity returns null when no installed app handles
                    // ACTION_IMAGE_CAPTURE, so the launch is skipped instead of throwing.
                    if (intent.resolveActivity(AppContext.context.getPackageManager()) != null) {
                        PermissionManager.requestPermission(Manifest.permission.CAMERA, PermissionManager.FOURTH_REQUEST_CODE, new TaskScheduler() {
                            @Override
                            public void onTick() {
                                // Request code 1 marks a capture; onActivityResult then reads the
                                // image back from the stored imageUri.
                                AppContext.activity.startActivityForResult(intent, 1);
                            }
                        }, new TaskScheduler() {
                            @Override
                            public void onTick() {
                                ToastUtil.showToast(StringResources.getString(R.string.msg_camera_permissionfail));
                                if (failCb != null) {
                                    failCb.onTick();
                                }
                            }
                        });
                    } else {
                        ToastUtil.showToast(StringResources.getString(R.string.msg_camera_nocamera));
                    }
                } else {
                    ToastUtil.showToast(StringResources.getString(R.string.msg_camera_nosdcard));
                }
            }
        }, new TaskScheduler() {
            @Override
            public void onTick() {
                ToastUtil.showToast(StringResources.getString(R.string.msg_camera_permissionfail));
                if (failCb != null) {
                    failCb.onTick();
                }
            }
        });
    }

    /**
     * Takes the same settings as takePhoto but needs only storage permission. The gallery picker
     * is started with request code 0, which tells onActivityResult to take the URI from the
     * returned intent.
     */
    public static void pickPhoto(Callback2<PhotoResult> resultCb, TaskScheduler cancelCb, TaskScheduler failCb, int compress, String watermarkTxt, WatermarkPosition watermarkPos) {
        sampleLevel = compress;
        resultCallback = resultCb;
        cancelCallback = cancelCb;
        failCallback = failCb;
        watermarkText = watermarkTxt;
        watermarkPosition = watermarkPos;
        PermissionManager.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, PermissionManager.SECOND_REQUEST_CODE, new TaskScheduler() {
            @Override
            public void onTick() {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                AppContext.activity.startActivityForResult(intent, 0);
            }
        }, new TaskScheduler() {
            @Override
            public void onTick() {
                ToastUtil.showToast(StringResources.getString(R.string.msg_camera_choosepermissionfail));
                if (failCb != null) {
                    failCb.onTick();
                }
            }
        });
    }

    @SuppressLint("DefaultLocale")
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (resultCode != Activity.RESULT_OK) {
                if (failCallback != null) {
                    failCallback.onTick();
                }
                return;
            } else {
                //选择了照片
                if (requestCode == 0) {
                    if (data != null) {
                        imageUri = data.getData();
                        if (imageUri == null) {
                            ToastUtil.showToast(StringResources.getString(R.string.msg_camera_choosefail));
                            if (cancelCallback != null) {
                                cancelCallback.onTick();
                            }
                            return;
                        }
                    } else {
                        ToastUtil.showToast(StringResources.getString(R.string.msg_camera_choosefail));
                        if (cancelCallback != null) {
                            cancelCallback.onTick();
                        }
                        return;
                    }
                }
                ContentResolver resolver = AppContext.context.getContentResolver();
                //尝试查询Uri表示的媒体文件的路径
                String uriScheme = imageUri.getScheme();
                if ("content".equalsIgnoreCase(uriScheme)) {
                    // A content URI is resolved through MediaStore's DATA column to a filesystem
                    // path; the _ID is kept to look up a thumbnail.
                    Cursor cursor = resolver.query(imageUri, new String[]{MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns._ID}, null, null, null);
                    if (cursor != null) {
                        cursor.moveToFirst();
                        lastPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                        lastFilePath = lastPath;
                        String imageId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID));
                        cursor.close();
                        // Looks for a thumbnail row of the same image; if none exists,
                        // lastFilePath stays equal to lastPath.
                        cursor = resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Thumbnails.IMAGE_ID},
                                MediaStore.Images.Thumbnails.IMAGE_ID + "=?",
                                new String[]{String.valueOf(imageId)},
                                null);
                        if (cursor != null) {
                            if (cursor.getCount() > 0) {
                                cursor.moveToFirst();
                                lastFilePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                            }
                            cursor.close();
                        }
                    }
                } else if ("file".equalsIgnoreCase(uriScheme)) {
                    // For a file URI the path is taken directly. Other schemes assign nothing
                    // here, so the check below sees whatever value lastPath held before.
                    lastPath = imageUri.getPath();
                    lastFilePath = lastPath;
                }

                // Only paths ending in .png, .jpg or .jpeg, in any letter case, are accepted;
                // anything else is reported as a failed choice and runs the cancel handler.
                if (lastPath == null || !(lastPath.toLowerCase().endsWith(".png")
                        || lastPath.toLowerCase().endsWith(".jpg")
                        || lastPath.toLowerCase().endsWith(".jpeg"))) {
                    ToastUtil.showToast(StringResources.getString(R.string.msg_camera_choosefail));
                    if (cancelCallback != null) {
                        cancelCallback.onTick();
                    }
                    return;
                }

                // Only a .jpg suffix selects JPEG; .png and .jpeg paths are both encoded as PNG.
                String encoded = encodeImage(new File(lastPath), lastPath.toLowerCase().endsWith(".jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, sampleLevel);
                if (resultCallback != null) {
                    result.encodedData = encoded;
                    result.filePath = lastPath;
                    result.thumbnailPath = lastFilePath;
                    resultCallback.onResult(result);
                }
                // After this reset, a later call whose URI resolves to no path fails the suffix
                // check rather than reusing this file.
                lastPath = "";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if (cancelCallback != null) {
                cancelCallback.onTick();
            }
        } catch (OutOfMemoryError error) {
            Log.i("js", "DoPhoto OutOfMemory");
            System.gc();
            ToastUtil.showToast(StringResources.getString(R.string.msg_camera_nomemory));
            if (cancelCallback != null) {
                cancelCallback.onTick();
            }
        }
    }

    /**
     * Returns an empty string when the file does not exist, and that empty string is still
     * delivered as encodedData. Otherwise it decodes with downsampling, adds the watermark if
     * configured, compresses into memory, recycles the bitmap and Base64-encodes the bytes.
     * Base64.DEFAULT inserts line breaks, so the result spans several lines.
     */
    public static String encodeImage(File file, Bitmap.CompressFormat format, int compressLevel) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        String result;
        if (!file.exists()) {
            result = "";
        } else {
            Bitmap bitmap = decodeFile(file, compressLevel);
            if (!watermarkText.isEmpty() && watermarkPosition != WatermarkPosition.None) {
                bitmap = addWatermark(bitmap, watermarkText, watermarkPosition);
            }

            int quality;
            // Quality 100 is the highest JPEG setting; PNG output is lossless and ignores this
            // value.
            quality = 100;
            bitmap.compress(format, quality, baos);
            byte[] by = baos.toByteArray();
            int bytes = by.length / 1024;
            Log.i("js", "CameraView bytes len = " + bytes + "k");

            baos.flush();
            baos.close();
            // The bytes are already copied out, so the bitmap can be recycled before the Base64
            // string is built.
            bitmap.recycle();
            // 手动删除，以释放更多空间
            System.gc();
            result = Base64.encodeToString(by, Base64.DEFAULT);
            bytes = result.length() / 1024;
            Log.i("js", "CameraView base64 len = " + bytes + "k");
        }
        return result;
    }

    /**
     * The same open stream goes first to calculateSampleSize, which only calls available() and
     * reads nothing, and then to decodeStream, which decodes and closes it.
     */
    public static Bitmap decodeFile(File file, int compressLevel) throws IOException {
        FileInputStream tempStream = new FileInputStream(file.getAbsolutePath());
        int sampleSize = calculateSampleSize(tempStream, compressLevel);
        return decodeStream(tempStream, sampleSize);
    }

    /**
     * inSampleSize N makes BitmapFactory keep about every Nth pixel in each direction, so the
     * bitmap holds roughly 1/N² of the pixels.
     */
    public static Bitmap decodeStream(FileInputStream fis, int sampleSize) throws IOException {
        Log.i("js", "CameraView sampleSize = " + sampleSize);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap b = BitmapFactory.decodeStream(fis, null, options);
        fis.close();
        return b;
    }

    /**
     * Picks the smallest integer N for which the file size in KB is at most threshold × N². The
     * threshold is 100 KB for level 0, 500 KB for level 1 and 1000 KB otherwise. Example: a 3000
     * KB file at level 1 gives 3000 > 500 at N=1, 3000 > 2000 at N=2 and 3000 ≤ 4500 at N=3, so 3
     * is returned. If available() throws, the size stays 0 and the result is 1.
     */
    public static int calculateSampleSize(FileInputStream fis, int comperssLevel) {
        int size = 1000;
        int sampleSize = 1;
        int fileSize = 0;
        try {
            // For a file stream just opened, available() reports the bytes left to read, here the
            // file length, without consuming any; integer division truncates to whole KB.
            fileSize = fis.available() / 1024;
            Log.i("js", "CameraView fileSize = " + fileSize + "k");
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        switch (comperssLevel) {
            case 0:
                size = 100;
                break;
            case 1:
                size = 500;
                break;
            default:
                break;
        }
        while (fileSize > size * sampleSize * sampleSize) {
            sampleSize++;
        }

        return sampleSize;
    }

    /**
     * None suppresses the watermark in encodeImage; the other values are corner or centre
     * placements computed in addWatermark.
     */
    public enum WatermarkPosition {
        LeftTop, RightTop, RightBottom, LeftBottom, Center, None
    }

    /**
     * Draws the text in red at 6 × screen density pixels (18 px at density 3) on a mutable copy of
     * src, with margins of one tenth of the image width and height. Example: a 1000 × 800 image
     * and 60 × 12 text at RightBottom give margins 100 and 80, so x = 1000 − 60 − 100 = 840 and y
     * = 800 − 12 − 80 = 708. Returns the copy on success and src unchanged if copying or drawing
     * fails.
     */
    public static Bitmap addWatermark(Bitmap src, String watermark, WatermarkPosition witermarkPosition) {
        Log.i("js","AddWaterMark");
        float scale =  AppContext.context.getResources().getDisplayMetrics().density;
        Log.i("js","AddWaterMark scale = "+scale + ", fontSize = " + (int) (6 * scale));
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.RED);
        textPaint.setTextSize((int) (6 * scale));
        Rect bounds = new Rect();
        // getTextBounds measures the drawn box of the whole string; its width and height keep
        // right and bottom placements inside the margin.
        textPaint.getTextBounds(watermark, 0, watermark.length(), bounds);
        int textWidth = bounds.width();
        int textHeight = bounds.height();
        Log.i("js","AddWaterMark textSize width = "+textWidth + ", height = " + textHeight);
        int x = 0;
        int y = 0;
        int imageWidth = src.getWidth();
        int imageHeight = src.getHeight();
        int marginX = imageWidth / 10;
        int marginY = imageHeight / 10;
        Log.i("js","AddWaterMark imageWidth = "+imageWidth + ", imageHeight = " + imageHeight);
        Log.i("js","AddWaterMark marginX = "+marginX + ", marginY = " + marginY);
        switch (witermarkPosition) {
            case LeftTop:
                x = marginX;
                y = marginY;
                break;
            case RightTop:
                x = imageWidth - textWidth - marginX;
                y = marginY;
                break;
            case RightBottom:
                x = imageWidth - textWidth - marginX;
                y = imageHeight - textHeight - marginY;
                break;
            case LeftBottom:
                x = marginX;
                y = imageHeight - textHeight - marginY;
                break;
            case Center:
                x = (imageWidth - textWidth) / 2;
                y = (imageHeight - textHeight) / 2;
            default:
                break;
        }
        Log.i("js","AddWaterMark x = "+x + ", y = " + y);
        Bitmap dest = null;
        try {
            // A bitmap may report no config; ARGB_8888 is then used for the copy.
            Bitmap.Config config = src.getConfig();
            if (config == null) {
                config = Bitmap.Config.ARGB_8888;
            }
            // Canvas needs a mutable bitmap, so the text is drawn on a mutable copy and src itself
            // is not drawn on.
            dest = src.copy(config, true);
            Canvas canvas = new Canvas(dest);
            // drawText treats y as the text baseline, so the text sits above y rather than below
            // it.
            canvas.drawText(watermark, x, y, textPaint);
            src = dest;
            return src;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
            Log.i("js","AddWaterMark OutOfMemory");
            error.printStackTrace();
            // A partly made copy is released so the method can fall back to returning the original
            // bitmap.
            if (dest != null) {
                dest.recycle();
                // 手动删除，以释放更多空间
                System.gc();
            }
        }
        Log.i("js","AddWaterMark Fail, return src bitmap");
        return src;
    }

    /**
     * encodedData is the Base64 image (empty if the file was missing), filePath the full-size
     * path, and thumbnailPath the MediaStore thumbnail path or the same full path.
     */
    public static class PhotoResult {
        public String encodedData;
        public String filePath;
        public String thumbnailPath;
    }
}
