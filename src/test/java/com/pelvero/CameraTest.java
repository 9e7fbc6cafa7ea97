package com.pelvero;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.WindowManager;

import com.pelvero.jni.camera.CameraManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;
import org.robolectric.util.reflector.Static;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import unnamed.ConfigPathResolver;
import unnamed.ConfirmClickListener;
import unnamed.DialogState;
import unnamed.ParamsCallable;
import unnamed.SessionHolder;

/** The game's camera helper through GYBaseActivity (job 17) and the leftover classes (job 19). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraTest.FileBitmaps.class)
public class CameraTest extends SdkTestBase {

    /** Robolectric's MediaStore shadow hands out a fixed 100x100 picture: let the framework read the file. */
    @Implements(MediaStore.Images.Media.class)
    public static class FileBitmaps {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver cr, Uri uri) {
            return Reflector.reflector(Real.class).getBitmap(cr, uri);
        }

        @ForType(MediaStore.Images.Media.class)
        interface Real {
            @Static @Direct Bitmap getBitmap(ContentResolver cr, Uri uri);
        }
    }

    /** What dies on the engine's GL thread: the native notice has no library under the JVM. */
    private final BlockingQueue<String> glThread = new LinkedBlockingQueue<>();
    private Thread.UncaughtExceptionHandler previous;

    @Before
    public void watchGlThread() {
        previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> glThread.add(t.getName() + " " + e));
    }

    @After
    public void restore() {
        Thread.setDefaultUncaughtExceptionHandler(previous);
    }

    private void assertCapturedNoticeQueued() throws InterruptedException {
        String died;
        do died = glThread.poll(5, TimeUnit.SECONDS); while (died != null && !died.startsWith("GLThread"));
        assertNotNull(died);
        assertTrue(died, died.contains("nativeCapturedNotify"));
    }

    private static ShadowActivity drained(GYBaseActivity activity) {
        ShadowActivity shadow = shadowOf(activity);
        while (shadow.getNextStartedActivityForResult() != null) ;
        return shadow;
    }

    private static void writePicture(File file, int width, int height) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void assertJpeg(File file, int width, int height) throws Exception {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        try (FileInputStream in = new FileInputStream(file)) {
            BitmapFactory.decodeStream(in, null, o);
        }
        assertEquals("image/jpeg", o.outMimeType);
        assertEquals(width + "x" + height, o.outWidth + "x" + o.outHeight);
    }

    @Test
    public void cameraAskedForThenCapturedResizedAndNotified() throws Exception {
        GYBaseActivity activity = startGame();
        ShadowActivity shadow = drained(activity);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        File photo = new File(activity.getFilesDir(), "photo.jpg");

        CameraManager.openCamera(photo.getPath(), 40, 30, 0);
        assertEquals("需要相机权限才能拍照", ShadowToast.getTextOfLatestToast());
        assertEquals(2, shadow.getLastRequestedPermission().requestCode);
        assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadow.getNextStartedActivityForResult().intent.getAction());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult capture = shadow.getNextStartedActivityForResult();
        assertEquals(998, capture.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals(Uri.fromFile(photo), capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        writePicture(photo, 200, 100);
        shadow.receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertJpeg(photo, 40, 20);
        assertCapturedNoticeQueued();
    }

    @Test
    public void albumPickerOrChooserAndResizeKeepsAspect() throws Exception {
        GYBaseActivity activity = startGame();
        ShadowActivity shadow = drained(activity);
        File picked = new File(activity.getFilesDir(), "tall.png");
        File photo = new File(activity.getFilesDir(), "album.jpg");
        writePicture(picked, 100, 200);

        CameraManager.openAlbum(photo.getPath(), 40, 30, 0);
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        assertEquals(997, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent content = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        assertEquals("image/*", content.getType());
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getAction());

        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "gallery";
        gallery.activityInfo.name = "gallery.Pick";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), gallery);
        CameraManager.openAlbum(photo.getPath(), 40, 30, 0);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(997, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertJpeg(photo, 15, 30);
        assertCapturedNoticeQueued();
    }

    @Test
    public void cropAskedSizeThenNotifiedAndCancelIgnored() throws Exception {
        GYBaseActivity activity = startGame();
        ShadowActivity shadow = drained(activity);
        File photo = new File(activity.getFilesDir(), "crop.jpg");

        CameraManager.openCamera(photo.getPath(), 50, 60, 1);
        ShadowActivity.IntentForResult capture = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivityForResult());

        CameraManager.openCamera(photo.getPath(), 50, 60, 1);
        capture = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(capture.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(999, crop.requestCode);
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(Uri.fromFile(photo), crop.intent.getData());
        assertEquals(50, crop.intent.getIntExtra("outputX", 0));
        assertEquals(60, crop.intent.getIntExtra("outputY", 0));
        assertEquals(Uri.fromFile(photo), crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        assertNull(glThread.poll(200, TimeUnit.MILLISECONDS));

        shadow.receiveResult(crop.intent, Activity.RESULT_OK, null);
        assertCapturedNoticeQueued();
    }

    @Test
    public void leftoversConfigParamsAndConfirm() throws Exception {
        System.setProperty("modeConfig", "/data/mode.cfg");
        assertEquals("/data/mode.cfg", ConfigPathResolver.readConfig("modeConfig"));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", "7");
        HashMap<?, ?> loaded = (HashMap<?, ?>) new ParamsCallable(null, activity, params).call();
        assertEquals("7", loaded.get("uid"));
        assertEquals(activity.getPackageName(), loaded.get("package"));

        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        String session = SessionHolder.session;
        boolean[] cancelledFirst = new boolean[1];
        DialogState state = new DialogState();
        state.activity = new ContextWrapper(activity);
        state.timer = new Timer() {
            @Override
            public void cancel() {
                super.cancel();
                cancelledFirst[0] = (activity.getWindow().getAttributes().flags
                        & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0
                        && session.equals(SessionHolder.session) && !activity.isFinishing();
            }
        };
        new ConfirmClickListener(state).onClick(null, 0);
        assertTrue(cancelledFirst[0]);
        assertThrows(IllegalStateException.class, () -> state.timer.schedule(new TimerTask() {
            public void run() { }
        }, 0));
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertNotEquals(session, SessionHolder.session);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void readConfigFallsBackToSystemConfig() {
        File shared = Environment.getExternalStorageDirectory();
        System.clearProperty("unsetConfig");
        assertEquals(new File(shared, ".SystemConfig/unsetConfig").getPath(), ConfigPathResolver.readConfig("unsetConfig"));
        assertEquals(new File(shared, ".SystemConfig/").getPath(), ConfigPathResolver.readConfig(""));
    }
}
