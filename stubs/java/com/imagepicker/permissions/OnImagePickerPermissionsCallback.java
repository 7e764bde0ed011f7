// Stand-in for react-native-image-picker's OnImagePickerPermissionsCallback: the activity that
// passes permission results on to the picker.
package com.imagepicker.permissions;

import com.facebook.react.modules.core.PermissionListener;

public interface OnImagePickerPermissionsCallback {
    void setPermissionListener(PermissionListener listener);
}
