/*
 * Blinks a camera flash as a torch on API 23 and above. startBlinking picks a flash-equipped
 * camera and posts a runnable that reschedules itself every 100 ms, switching the torch on for odd
 * counts and off for even ones. stopBlinking removes that runnable and turns the torch off.
 * cameraManager, cameraId, blinkRunnable and blinkCount are shared state, so startBlinking must
 * run before stopBlinking can act.
 */
package com.obberio.antitheftalarm.alarm;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;

import com.crashlytics.android.Crashlytics;

@TargetApi(Build.VERSION_CODES.M)
public class TorchBlinker {

    static final String TAG = "TorchBlinker";

    /**
     * new Handler() binds to the Looper of the thread that constructs this object, and every blink
     * runs on that thread.
     */
    final Handler handler = new Handler();

    CameraManager cameraManager;
    String cameraId = null;

    private Runnable blinkRunnable;
    int blinkCount = 0;

    void startBlinking(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);

            if (cameraManager != null) {
                try {
                    // A front camera with a flash is taken at once. A back camera with a flash is
                    // only remembered and the scan continues, so a later front one replaces it.
                    // With several back cameras the last one wins.
                    for (String currentCameraId : cameraManager.getCameraIdList()) {
                        CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(currentCameraId);
                        Integer lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
                        Boolean available = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                        if (lensFacing != null && lensFacing == CameraCharacteristics.LENS_FACING_FRONT
                                && available != null && available) {
                            cameraId = currentCameraId;
                            break;
                        } else if (lensFacing != null && lensFacing == CameraCharacteristics.LENS_FACING_BACK
                                && available != null && available) {
                            cameraId = currentCameraId;
                        }
                    }
                } catch (CameraAccessException exception) {
                    Crashlytics.logException(exception);
                }
            }

            blinkRunnable = new Runnable() {
                @Override
                public void run() {
                    blinkCount++;
                    int blinkDelay = 100;
                    // The next tick is scheduled before toggling, so a failed setTorchMode is
                    // logged and blinking continues.
                    handler.postDelayed(this, blinkDelay);
                    try {

                        // Count 1 turns the torch on and count 2, 100 ms later, turns it off,
                        // giving one on/off cycle every 200 ms.
                        if (blinkCount % 2 != 0) {
                            cameraManager.setTorchMode(cameraId, true);
                        } else {
                            cameraManager.setTorchMode(cameraId, false);
                        }

                    } catch (CameraAccessException exception) {
                        Crashlytics.logException(exception);
                    }

                }
            };

            // Blinking starts only if the scan found a camera with a flash.
            if (cameraId != null) {
                handler.post(blinkRunnable);
            }
        }
    }

    void stopBlinking() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (cameraId != null) {
                try {
                    // Callbacks are removed before the torch is switched off, so a pending tick
                    // cannot turn it back on afterwards.
                    handler.removeCallbacks(blinkRunnable);
                    cameraManager.setTorchMode(cameraId, false);
                } catch (CameraAccessException exception) {
                    Crashlytics.logException(exception);
                }
            }
        }
    }
}
