/*
 * Drives the camera flash as a torch through the legacy Camera API and reports state changes to
 * one optional listener. toggle, turnOn and turnOff move through the states listed below, with
 * state 2 acting as a guard while the camera is being opened or released. turnOn keeps the opened
 * Camera in a field until turnOff releases it.
 */
package com.brivirel.myclockfree.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.io.IOException;

public class FlashController {

    // States: 0 - initial, 1 - torch on, 2 - switching, 3 - torch off or failed
    private int state = 0;
    private Context context;
    private Camera camera;
    private StateListener listener;
    /**
     * Static, so it counts successful torch starts across all instances.
     */
    private static int torchCount = 0;

    public FlashController(Context context) {
        this.context = context;
    }

    public static int getTorchCount() {
        return torchCount;
    }

    public interface StateListener {
        void onStateChanged(int state);
    }

    /**
     * Notifies only on a real change, so repeated calls with the same value stay silent.
     */
    private void setState(int state) {
        if (this.state != state) {
            this.state = state;
            if (listener != null)
                listener.onStateChanged(this.state);
        }
    }

    public void setStateListener(StateListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing in state 2, so toggles while switching are dropped.
     */
    public void toggle() {
        if (state == 1) {
            turnOff();
        } else if (state == 3 || state == 0) {
            turnOn();
        }
    }

    public void turnOn() {
        if (state != 2) {
            try {
                if (hasFlash()) {
                    // State 2 is set before the camera opens so any turnOn or turnOff that arrives
                    // meanwhile is ignored until this finishes.
                    setState(2);
                    camera = Camera.open();
                    Camera.Parameters parameters = camera.getParameters();

                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(parameters);
                    try {
                        // Gives the preview a target texture; if this fails, the preview is still
                        // started.
                        camera.setPreviewTexture(new SurfaceTexture(0));
                    } catch (IOException e) {
                        // Do nothing here;
                    }

                    camera.startPreview();
                    setState(1);
                    torchCount++;
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (camera != null) {
                    camera.release();
                    camera = null;
                }
                setState(3);
            }
        }
    }

    /**
     * Ends in state 3 from finally, even with no flash or no open camera.
     */
    public void turnOff() {
        if (state != 2) {
            try {

                if (hasFlash()) {

                    if (camera != null) {
                        setState(2);
                        camera.stopPreview();
                        camera.release();
                        camera = null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                setState(3);
            }
        }
    }

    public boolean hasFlash() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * Nothing to prepare: each turnOn opens the camera anew, so a torch that failed for want of
     * the permission works on the next try.
     */
    public void onCameraPermissionGranted() {
    }

    public void clearListener() {
        this.listener = null;
    }


}
