/*
 * An empty interface; it declares no methods for implementers.
 */
package com.youku.camera.camera;

public interface CameraHandlerListener {
}
