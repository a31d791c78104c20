package com.k12.gatekeeper.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 *  Manage the Bitmaps
 *  @extend Object.
 * */
@SuppressWarnings({"SameReturnValue", "unused", "unused", "unused"})
public class BitmapUtils {

    /* Private Constructor */
    private BitmapUtils() {
    }


    /* method is creating the Bitmap using the SDCard Accessed Image */
    public static Bitmap decodeSampledBitmapFromFile(String pathName, int reqWidth, int reqHeight){
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName,options);
        options.inSampleSize = calculateInSampleSize(options,reqWidth, reqHeight);
        // This must be reset, or the second decode would also return no bitmap.
        options.inJustDecodeBounds = false;
        return  BitmapFactory.decodeFile(pathName,options);
    }


    /* Method is calculation the Sample Size for the Image */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight){
        // Raw height and wight of the image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Picks the largest power of two that keeps both sides at or above the request. For
            // example, 4000x3000 with a request of 1000x750 gives 4, so the output is 1000x750.
            while (((halfHeight / inSampleSize) >= reqHeight) && ((halfWidth / inSampleSize) >= reqWidth)) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }


}
