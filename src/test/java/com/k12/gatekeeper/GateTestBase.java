package com.k12.gatekeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;

import com.squareup.picasso.PicassoProvider;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Starts the stand-in backend once per JVM and does the host's part that Robolectric leaves out. */
@RunWith(RobolectricTestRunner.class)
public abstract class GateTestBase {

    @BeforeClass
    public static void startStandIn() throws Exception {
        stub.Backend.startOnce();
    }

    @Before
    public void createProviders() {
        // Android creates the manifest's providers when the app starts; Robolectric does not.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.k12.gatekeeper.com.squareup.picasso");
    }

    /** Runs the paused main looper until done holds, for at most about 30 s of waiting. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Waits until MainActivity's token request has stored the token in "userCredentials". */
    static void awaitToken(Context context) throws InterruptedException {
        SharedPreferences credentials = context.getSharedPreferences("userCredentials", Context.MODE_PRIVATE);
        await(() -> credentials.getString("TOKEN_PREF_KEY", null) != null);
    }

    /** A small camera thumbnail, as ACTION_IMAGE_CAPTURE returns in "data". */
    static Bitmap photo() {
        Bitmap photo = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 120, 40));
        return photo;
    }

    /** Answers the camera intent that the activity started last with the given picture. */
    static void returnPhoto(Activity activity, Bitmap picture) {
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
    }

    static void returnPhoto(Activity activity) {
        returnPhoto(activity, photo());
    }

    static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
