/*
 * Walks the referral-sharing flow from start to finish. The main screen's share button starts a
 * share screen whose link names the logged-in account as referrer. That screen shows the accounts
 * it referred, its text share sends an ACTION_SEND ending with the link, and its QR share shows an
 * image that decodes back to the same link. Each screen is built from the Intent the previous one
 * started, so the steps must run in this order.
 */
package com.fenbebex.karl_henryjean_guillaume.caribbeankitchen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ShareTest extends AppCase {

    @Test
    public void sharesTheLinkAsTextAndQrCodeAndShowsReferredAccounts() throws Exception {
        logIn("501", "Ana", "ana@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main.findViewById(R.id.shareButton));
        Intent toShare = nextStarted(main);
        Uri link = toShare.getParcelableExtra("link");
        // The referrer value must match the id given to logIn, so changing one means changing the
        // other.
        assertTrue(link.toString().endsWith("&referrer=501"));

        ShareAppActivity share = Robolectric.buildActivity(ShareAppActivity.class, toShare).setup().get();
        EditText accounts = share.findViewById(R.id.shareAccountsText);
        // The accounts field is filled after setup, so the test waits for non-empty text before
        // comparing the comma-separated list.
        waitFor(() -> accounts.getText().length() > 0);
        assertEquals("Marc Pierre, Lucie Joseph", accounts.getText().toString());

        tap(share.findViewById(R.id.shareButton));
        Intent sent = nextStarted(share);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith(": " + link));

        tap(share.findViewById(R.id.qrShareButton));
        QrCodeShareActivity qr = Robolectric.buildActivity(QrCodeShareActivity.class, nextStarted(share)).setup().get();
        Bitmap image = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qrImage)).getDrawable()).getBitmap();
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        // The image's ARGB pixels are reduced to luminance and binarized so ZXing can read them;
        // decode throws if it finds no QR code, which fails the test.
        BinaryBitmap scanned = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)));
        assertEquals(link.toString(), new QRCodeReader().decode(scanned).getText());
    }
}
