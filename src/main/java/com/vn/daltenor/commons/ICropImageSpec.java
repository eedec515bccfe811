/*
 * Callback giving crop ratio, output size and JPEG quality, then receiving the cropped image.
 */
package com.vn.daltenor.commons;

import android.graphics.Bitmap;

public interface ICropImageSpec {
    void OnGotImage(Bitmap image, String filePath);
    int compressLevel();
    int realWidthWish();
    int realHeightWish();
    int aspectX();
    int aspectY();
}
