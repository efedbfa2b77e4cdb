/*
 * Turns the device torch on and off through one shared instance built from the application object.
 * On API 23 and above it switches torch mode on the camera with ID "0" through CameraManager.
 * Below that it opens a legacy Camera, sets torch flash mode and starts a preview, and close
 * releases that camera. The status field records the last requested state, so repeated open or
 * close calls do nothing.
 */
package app.device;

import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Build;

import app.core.common.AppHolder;

public class FlashLight {
    public CameraManager cameraManager; //Android6.0 以上用这个
    public Camera camera = null; //Android6.0 以下用这个
    public boolean status = false;
    public Context context;

    public static volatile FlashLight sInstance = null;

    public FlashLight(Context context) {
        if (Build.VERSION.SDK_INT >= 21) {
            cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        }
        this.context = context;
    }

    /**
     * Double-checked locking on the volatile field creates the instance at most once, even when
     * threads race.
     */
    public static FlashLight getInstance() {
        if (sInstance == null) {
            synchronized (FlashLight.class) {
                if (sInstance == null) {
                    sInstance = new FlashLight(AppHolder.getApplication());
                }
            }
        }
        return sInstance;
    }

    /**
     * 打开手电筒
     */
    public void open() {
        if (status) return;
        if (Build.VERSION.SDK_INT >= 23) {// Android 6.0 以上用 camera2
            try {
                cameraManager.setTorchMode("0", true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else { // Android 6.0 以下用 camera
            // Loops over the system features and sets up the camera when the flash feature is
            // listed.
            FeatureInfo[] infos = context.getPackageManager().getSystemAvailableFeatures();
            for (FeatureInfo info : infos) {
                if (PackageManager.FEATURE_CAMERA_FLASH.equals(info.name)) {
                    if (camera == null) {
                        camera = Camera.open();
                    }
                    Camera.Parameters mParameters = camera.getParameters();
                    mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(mParameters);
                    camera.startPreview();
                }
            }
        }
        // This flag is set even when no flash feature was found or setTorchMode threw, so a later
        // open does nothing until close runs.
        status = true;
    }

    /**
     * 关闭手电筒
     */
    public void close() {
        if (!status) return;
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                cameraManager.setTorchMode("0", false);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        } else {
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        }
        status = false;
    }
}
