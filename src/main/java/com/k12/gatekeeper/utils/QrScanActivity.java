package com.k12.gatekeeper.utils;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Collections;

/**
 * Shared scanning of the two QR code screens: the camera takes a photo, the QR code in the
 * returned thumbnail is read, and its text is handed to onQrCodeRead. A photo without a readable
 * QR code only shows a toast.
 */
public abstract class QrScanActivity extends AppCompatActivity {

    private static final int CAMERA_REQUEST = 1888;

    protected abstract void onQrCodeRead(String qrCode);

    /**
     * Without the camera permission it is asked for, and the user has to tap again.
     */
    protected void scanQrCode() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_REQUEST);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST);
        }
    }

    /**
     * Without EXTRA_OUTPUT the camera returns a small thumbnail bitmap in the "data" extra.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
            String qrCode = decode((Bitmap) data.getExtras().get("data"));
            if (qrCode == null) {
                Toast.makeText(getApplicationContext(), "No QR code found, scan again", Toast.LENGTH_SHORT).show();
            } else {
                onQrCodeRead(qrCode);
            }
        }
    }

    /**
     * Returns the text of the QR code in the bitmap, or null when none can be read in it.
     */
    private static String decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            // The thumbnail is small, so the reader tries harder.
            return new QRCodeReader().decode(binaryBitmap, Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
