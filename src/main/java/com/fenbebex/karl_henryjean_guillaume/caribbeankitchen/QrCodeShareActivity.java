/*
 * Turns the Uri passed as the "link" extra into a 400 by 400 QR code and shows it, painting each
 * set module black and every other pixel white in a bitmap.
 */
package com.fenbebex.karl_henryjean_guillaume.caribbeankitchen;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Shows the "link" extra as a QR code, for a friend to scan.
 */
public class QrCodeShareActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code_share);
        setTitle("Share " + ((MyApplication) getApplication()).restoName);

        // With no extra the Uri is null, and String.valueOf makes it the text null, which is then
        // encoded.
        Uri link = getIntent().getParcelableExtra("link");
        try {
            BitMatrix matrix = new QRCodeWriter().encode(String.valueOf(link), BarcodeFormat.QR_CODE, 400, 400);
            // RGB_565 is enough because only black and white are drawn.
            Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.RGB_565);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            ((ImageView) findViewById(R.id.qrImage)).setImageBitmap(bitmap);
        } catch (WriterException e) {
            // If encoding fails, the image view keeps what the layout gave it.
            e.printStackTrace();
        }
    }
}
