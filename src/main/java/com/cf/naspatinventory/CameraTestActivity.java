/*
 * Launches the camera app once and handles its thumbnail in onActivityResult. When asked, it first
 * saves the thumbnail as a PNG file, then decodes a barcode from it with ZXing. Both results go
 * back through the result intent before the activity finishes. A cancelled or failed capture ends
 * with RESULT_CANCELED. decode turns the bitmap's pixels into a luminance source and runs ZXing's
 * MultiFormatReader over it with the TRY_HARDER hint.
 */
package com.cf.naspatinventory;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * Takes a picture with the device's camera app and returns the barcode found in it under
 * "barcode". With the extra capture = "one" the picture is also saved into the private
 * product_image folder and its file name returned under "bmpdata".
 */
public class CameraTestActivity extends AppCompatActivity {
    /**
     * Request code that onActivityResult checks to recognise the camera's answer.
     */
    private static final int CAMERA_REQUEST = 1888;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start: after a recreation such as a rotation the camera request is
        // already pending, and starting it again would open a second camera.
        if (savedInstanceState == null) {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(cameraIntent, CAMERA_REQUEST);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK && data != null) {
            // Without an output URI the camera app returns only a small thumbnail under the "data"
            // extra, so that thumbnail is what gets saved and decoded.
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            // Stays empty when no file is saved, so the result always carries bmpdata, as "" in
            // that case.
            String filename = "";

            Bundle extras = getIntent().getExtras();
            if (extras != null && "one".equals(extras.getString("capture"))) {
                try {
                    // createTempFile inserts a unique part between IMG_ and .png, so each capture
                    // gets its own file in the app's private product_image directory, which getDir
                    // creates if it is missing.
                    File file = File.createTempFile("IMG_", ".png", getDir("product_image", Context.MODE_PRIVATE));
                    FileOutputStream out = new FileOutputStream(file);
                    photo.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                    filename = file.getName();
                } catch (IOException e) {
                    // A failed write leaves filename empty, but the barcode is still decoded and
                    // returned.
                    Log.e("Image : ", e.getMessage());
                }
            }

            Intent intent = new Intent();
            intent.putExtra("barcode", decode(photo));
            intent.putExtra("bmpdata", filename);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }
        // Finishes on both paths, so the caller always gets a result and this screen never stays
        // visible.
        finish();
    }

    /**
     * Returns the text of the barcode found in the picture, or "" when there is none.
     */
    private String decode(Bitmap photo) {
        // One int per pixel, filled row by row with the width as stride; for example, a 160x120
        // thumbnail gives 19200 ARGB values.
        int[] pixels = new int[photo.getWidth() * photo.getHeight()];
        photo.getPixels(pixels, 0, photo.getWidth(), 0, 0, photo.getWidth(), photo.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(photo.getWidth(), photo.getHeight(), pixels);
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // TRY_HARDER makes ZXing spend more time searching the image.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
        } catch (NotFoundException e) {
            // No barcode yields "", which is the value the caller receives under "barcode".
            return "";
        }
    }
}
