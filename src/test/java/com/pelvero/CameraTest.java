/*
 * Robolectric tests with native graphics drive CameraManager.openCamera and openAlbum through a
 * started game activity. They check the permission request, the intents started for results 997,
 * 998 and 999, and the JPEG left at the target path with its size. They also check the capture
 * notice, which shows up as a failure on the GLThread thread that a swapped default handler
 * records. The FileBitmaps shadow makes getBitmap decode the real file. A third test covers
 * ConfigPathResolver, ParamsCallable and ConfirmClickListener.
 */
package com.pelvero;

import static android.Manifest.permission.CAMERA;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.graphics.*;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.WindowManager;

import com.pelvero.jni.camera.CameraManager;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.reflector.*;

import java.io.*;
import java.util.*;
import java.util.concurrent.*;

import unnamed.*;

/** The camera helper and the leftovers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraTest.FileBitmaps.class)
public class CameraTest extends SdkTestBase {

    /** Robolectric's MediaStore gives a fixed 100x100 picture: read the file instead. */
    @Implements(MediaStore.Images.Media.class)
    public static class FileBitmaps {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver cr, Uri uri) {
            // The @Direct reflector call runs the framework's own getBitmap instead of
            // Robolectric's fixed picture, so the file behind the Uri is decoded.
            return Reflector.reflector(Real.class).getBitmap(cr, uri);
        }

        @ForType(MediaStore.Images.Media.class)
        interface Real {
            @Static @Direct Bitmap getBitmap(ContentResolver cr, Uri uri);
        }
    }

    /** What dies on the engine's GL thread: the native notice has no library under the JVM. */
    private final BlockingQueue<String> glThread = new LinkedBlockingQueue<>();
    /**
     * The handler that was in place before start; it is null when start never ran, and restore
     * then leaves the handler alone.
     */
    private Thread.UncaughtExceptionHandler previous;
    /**
     * Shadow of the started activity, used to read the intents it started for a result and to
     * deliver results back to it.
     */
    private ShadowActivity shadow;
    private File photo;

    /** The started game; photo is the file the game asks the picture in. */
    private GYBaseActivity start(String name) {
        previous = Thread.getDefaultUncaughtExceptionHandler();
        // Swapped before startGame so that failures on threads the game starts are recorded as
        // "threadName exception".
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> glThread.add(t.getName() + " " + e));
        GYBaseActivity activity = startGame();
        shadow = shadowOf(activity);
        while (shadow.getNextStartedActivityForResult() != null) ;
        photo = new File(activity.getFilesDir(), name);
        return activity;
    }

    @After
    public void restore() {
        if (previous != null) Thread.setDefaultUncaughtExceptionHandler(previous);
    }

    private void assertCapturedNoticeQueued() throws InterruptedException {
        String died;
        // Skips records from other threads, waiting up to 5 s for each; if none comes, died is
        // null and the next line fails by throwing.
        do died = glThread.poll(5, TimeUnit.SECONDS); while (died != null && !died.startsWith("GLThread"));
        // The failure must come from nativeCapturedNotify, which shows the flow reached the
        // notice.
        assertTrue(died, died.contains("nativeCapturedNotify"));
    }

    private static void writePicture(File file, int width, int height) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void assertJpeg(File file, String size) throws Exception {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        try (FileInputStream in = new FileInputStream(file)) {
            BitmapFactory.decodeStream(in, null, o);
        }
        // Joined into one string so that a failure shows type and size together, e.g. "image/jpeg
        // 40x20".
        assertEquals("image/jpeg " + size, o.outMimeType + " " + o.outWidth + "x" + o.outHeight);
    }

    /** The camera after permission 2; the picture resized, or cropped when asked; then the notice. */
    @Test
    public void cameraAskedForThenCapturedResizedOrCroppedAndNotified() throws Exception {
        GYBaseActivity activity = start("photo.jpg");
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(CAMERA);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        // With the permission denied and a rationale due, openCamera shows the reason and requests
        // the permission with code 2 instead of starting the camera.
        CameraManager.openCamera(photo.getPath(), 40, 30, 0);
        assertEquals("需要相机权限才能拍照", ShadowToast.getTextOfLatestToast());
        assertEquals(2, shadow.getLastRequestedPermission().requestCode);
        assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadow.getNextStartedActivityForResult().intent.getAction());

        grantAll();
        // Grant result 0 is PERMISSION_GRANTED; the capture then starts with code 998, and its
        // output Uri points at the photo file.
        activity.onRequestPermissionsResult(2, new String[]{CAMERA}, new int[]{0});
        var capture = shadow.getNextStartedActivityForResult();
        assertEquals(998, capture.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals(Uri.fromFile(photo), capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        // Does the camera's part by writing a 200x100 picture at the output path.
        writePicture(photo, 200, 100);
        shadow.receiveResult(capture.intent, Activity.RESULT_OK, null);
        // With limit 40x30 and a 200x100 picture, the scales are 0.2 and 0.3; the smaller, 0.2,
        // keeps the aspect and gives 40x20. The last argument 0 asks for no crop.
        assertJpeg(photo, "40x20");
        assertCapturedNoticeQueued();

        // crop asked: a cancelled capture starts nothing, a taken one the cropper
        CameraManager.openCamera(photo.getPath(), 50, 60, 1);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivityForResult());
        CameraManager.openCamera(photo.getPath(), 50, 60, 1);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        var crop = shadow.getNextStartedActivityForResult();
        // The crop runs with code 999 on the photo file itself, at exactly the requested 50x60,
        // and writes back to the same file.
        assertEquals(999, crop.requestCode);
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(Uri.fromFile(photo), crop.intent.getData());
        assertEquals(50, crop.intent.getIntExtra("outputX", 0));
        assertEquals(60, crop.intent.getIntExtra("outputY", 0));
        assertEquals(Uri.fromFile(photo), crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // No notice is sent until the crop result arrives.
        assertNull(glThread.poll(200, TimeUnit.MILLISECONDS));
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, null);
        assertCapturedNoticeQueued();
    }

    /** No gallery: a chooser; else its picker; resized keeping the aspect. */
    @Test
    public void albumPickerOrChooserAndResizeKeepsAspect() throws Exception {
        GYBaseActivity activity = start("album.jpg");
        File picked = new File(activity.getFilesDir(), "tall.png");
        writePicture(picked, 100, 200);
        // When no app resolves ACTION_PICK for images, a chooser around ACTION_GET_CONTENT starts
        // instead, still with code 997.
        CameraManager.openAlbum(photo.getPath(), 40, 30, 0);
        var chooser = shadow.getNextStartedActivityForResult();
        assertEquals(997, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // Registering a gallery for ACTION_PICK on the external images Uri switches openAlbum to
        // that picker.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI), ShadowResolveInfo.newResolveInfo("图库", "gallery", "gallery.Pick"));
        CameraManager.openAlbum(photo.getPath(), 40, 30, 0);
        var pick = shadow.getNextStartedActivityForResult();
        assertEquals(997, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // With limit 40x30 and a 100x200 picture, the scales are 0.4 and 0.15; the smaller wins,
        // giving 15x30.
        assertJpeg(photo, "15x30");
        assertCapturedNoticeQueued();
        // a picture that can't be read: nothing is written or notified
        CameraManager.openAlbum(photo.getPath(), 40, 30, 0);
        Uri missing = Uri.fromFile(new File(activity.getFilesDir(), "missing.png"));
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(missing));
        assertJpeg(photo, "15x30");
        assertNull(glThread.poll(200, TimeUnit.MILLISECONDS));
    }

    /** readConfig (property, else .SystemConfig/), ParamsCallable.call, ConfirmClickListener.onClick. */
    @Test
    public void leftoversConfigParamsAndConfirm() throws Exception {
        System.setProperty("modeConfig", "/data/mode.cfg");
        assertEquals("/data/mode.cfg", ConfigPathResolver.readConfig("modeConfig"));
        File shared = Environment.getExternalStorageDirectory();
        System.clearProperty("unsetConfig");
        // Without the property, the path is .SystemConfig/<name> under external storage.
        assertEquals(new File(shared, ".SystemConfig/unsetConfig").getPath(), ConfigPathResolver.readConfig("unsetConfig"));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        var params = new HashMap<>(Map.of("uid", "7"));
        // call returns a HashMap holding the given uid plus the app's package name; its first
        // argument is null here.
        HashMap<?, ?> loaded = (HashMap<?, ?>) new ParamsCallable(null, activity, params).call();
        assertEquals("7", loaded.get("uid"));
        assertEquals(activity.getPackageName(), loaded.get("package"));

        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        activity.getWindow().addFlags(keepOn);
        String session = SessionHolder.session;
        DialogState state = new DialogState();
        state.activity = new ContextWrapper(activity);
        boolean[] cancelledFirst = new boolean[1];
        // At the moment cancel runs, this records whether the flag, the session and the activity
        // are all still unchanged, which proves the timer is cancelled first.
        state.timer = new Timer() {
            @Override
            public void cancel() {
                super.cancel();
                cancelledFirst[0] = (activity.getWindow().getAttributes().flags & keepOn) != 0
                        && session.equals(SessionHolder.session) && !activity.isFinishing();
            }
        };
        // state.activity is only a ContextWrapper, yet the checks that follow look at the wrapped
        // activity's window and finishing state.
        new ConfirmClickListener(state).onClick(null, 0);
        assertTrue(cancelledFirst[0]);
        // A cancelled java.util.Timer rejects new tasks with IllegalStateException, which shows
        // that cancel really ran.
        assertThrows(IllegalStateException.class, () -> state.timer.schedule(new TimerTask() {
            public void run() { }
        }, 0));
        // Afterwards the keep-screen-on flag is cleared, a new session id has been made, and the
        // activity is finishing.
        assertEquals(0, activity.getWindow().getAttributes().flags & keepOn);
        assertNotEquals(session, SessionHolder.session);
        assertTrue(activity.isFinishing());
    }
}
