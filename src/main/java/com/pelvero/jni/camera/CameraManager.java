/*
 * Drives image capture for native code: it launches the camera or a gallery picker, then either
 * scales the chosen image in place or hands it to a square crop activity, all writing to one
 * shared output path. All state is static, so initFromJava must run first with a Context that is
 * an Activity, and a GYBaseActivity for resizing. Each open call stores the path, size and mode
 * that later steps reuse. Results return to the activity through startActivityForResult with
 * request codes 997 for the album, 998 for the camera and 999 for the crop. capturedNotify then
 * tells native code, on the GL thread, whether the output file exists.
 */
package com.pelvero.jni.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.pelvero.GYBaseActivity;
import com.soldetix.init.utils.LogUtil;
import com.pelvero.utils.LanguageHelper;
import com.pelvero.utils.ResourceUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

public class CameraManager {

    //=========================================================================
    //==================================state
    //=========================================================================
    private static int mDoWhat = 1;
    /**
     * Target size in pixels: a bounding box for resizePicture and the requested output size for
     * cropPicture.
     */
    private static int mRequireWidth = 1;
    private static int mRequireHeight = 1;
    /**
     * Output file shared by every step: the camera writes here, the crop writes its result here,
     * and resize overwrites it.
     */
    private static String mPhotoPath = "";

    private static Context mContext;

    /**
     * Implemented in native code; receives whether the output file exists and its path.
     */
    static native void nativeCapturedNotify(boolean flag, String path);

    public static void initFromJava(Context context) {
        mContext = context;
    }

    public static void setPath(String path) {
        mPhotoPath = path;
    }

    /**
     * Replays openCamera with the path, size and mode stored by the last open call or setPath,
     * which lets a capture resume after the permission requested with code 2 comes back.
     */
    public static void openCameraAfterPermit() {
        openCamera(mPhotoPath, mRequireWidth, mRequireHeight, mDoWhat);
    }

    public static void openAlbum(String photoPath, int requireWidth, int requireHeight,
                                      int doWhat) {
        // Stored before launching so resizeOrCrop can later apply the same size and mode to the
        // picked image.
        mPhotoPath = photoPath;
        mRequireWidth = requireWidth;
        mRequireHeight = requireHeight;
        mDoWhat = doWhat;
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        PackageManager packageManager = mContext.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        // If some activity handles a plain pick from external images, it is launched directly;
        // otherwise a chooser built on ACTION_GET_CONTENT is shown with the pick intent as an
        // extra choice.
        if (list.size() > 0) {
            intent.setType("image/*");
            ((Activity) mContext).startActivityForResult(intent, 997);
        } else {
            Intent getContent = new Intent(Intent.ACTION_GET_CONTENT);
            getContent.setType("image/*");
            Intent getPick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            getPick.setType("image/*");
            Intent chooserIntent = Intent.createChooser(getContent, "Select Image");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    new Intent[]{getPick});
            ((Activity) mContext).startActivityForResult(chooserIntent, 997);
        }
    }

    public static void openCamera(String photoPath, int requireWidth, int requireHeight,
                                      int doWhat) {
        // Fields are stored before the permission check so that, when the method returns early to
        // ask for permission, openCameraAfterPermit can retry with the same arguments.
        mPhotoPath = photoPath;
        mRequireWidth = requireWidth;
        mRequireHeight = requireHeight;
        mDoWhat = doWhat;
        // Runtime permission checks only apply from API 23; below that the camera starts straight
        // away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int cameraPermission = mContext.checkSelfPermission(Manifest.permission.CAMERA);
            if (cameraPermission == PackageManager.PERMISSION_DENIED) {
                boolean shouldRequestCameraPermission = ((Activity) mContext).shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);

                // The localized explanation toast appears only when the system says a rationale
                // should be shown, but the permission is requested either way.
                if (shouldRequestCameraPermission) {
                    Toast.makeText(mContext, LanguageHelper.getString(ResourceUtils.getStringId(mContext, "gy_camera")), Toast.LENGTH_LONG).show();
                }
                String[] permissionArray = new String[]{Manifest.permission.CAMERA};
                ((Activity) mContext).requestPermissions(permissionArray, 2);
                LogUtil.i("申请拍照权限");
                // No camera launch on this path; the capture waits for the permission result.
                return;
            }
        }
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The camera app is told to write the full-size photo to mPhotoPath as a file URI.
        Uri uri = Uri.fromFile(new File(mPhotoPath));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        Log.e("cocos2d-x debug", "openCamera: path = " + mPhotoPath);
        ((Activity) mContext).startActivityForResult(intent, 998);
    }

    public static void cropPicture(Uri uri, int width, int height) {
        // A null uri means the photo already at mPhotoPath is cropped, such as one just taken by
        // the camera.
        if (uri == null) {
            uri = Uri.fromFile(new File(mPhotoPath));
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // Aspect 1:1 fixes a square selection, and outputX/outputY ask for width by height pixels.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        // The crop result is written back to mPhotoPath, overwriting the source when the source
        // was that same file.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mPhotoPath)));
        ((Activity) mContext).startActivityForResult(intent, 999);
    }

    public static void resizeOrCrop(Uri uri) {
        // Mode 0 resizes in place; any other mode crops to the stored size.
        if (mDoWhat == 0) {
            resizePicture(uri);
        } else {
            cropPicture(uri, mRequireWidth, mRequireHeight);
        }
    }

    public static void resizePicture(Uri uri) {
        if (uri == null) {
            uri = Uri.fromFile(new File(mPhotoPath));
        }
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Unreadable image: returns without writing the file and without calling afterResize.
        if (bitmap == null) return;//图片读取失败
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // Example: a 1000x500 image with a 200x200 box gives 0.2 and 0.4, keeps 0.2, and yields
        // 200x100; a box larger than the image scales it up.
        float scaleWidth = mRequireWidth / (float) bitmapWidth;
        float scaleHeight = mRequireHeight / (float) bitmapHeight;
        // keep aspect ratio using the smaller scale factor
        if (scaleWidth > scaleHeight) {
            scaleWidth = scaleHeight;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleWidth);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
        // The scaled JPEG at quality 100 replaces whatever was at mPhotoPath.
        File targetFile = new File(mPhotoPath);
        // afterResize in the finally block runs whether or not the write succeeds, as long as a
        // bitmap was read.
        try {
            FileOutputStream fos = new FileOutputStream(targetFile);
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                fos.flush();
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ((GYBaseActivity) mContext).afterResize();
        }
    }

    public static void capturedNotify() {
        // queueEvent moves the native callback onto the GL render thread instead of the caller's
        // thread.
        Cocos2dxActivity.getGLView().queueEvent(new Runnable() {
            @Override
            public void run() {
                // Existence is checked when the event runs, not when it is queued.
                CameraManager.nativeCapturedNotify(new File(mPhotoPath).exists(), mPhotoPath);
            }
        });
    }
}
