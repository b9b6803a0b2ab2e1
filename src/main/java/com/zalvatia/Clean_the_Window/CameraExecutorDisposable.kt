/*
 * Shuts down the camera executor when a Compose DisposableEffect leaves composition, so the
 * executor takes no new analysis tasks.
 */
package com.zalvatia.Clean_the_Window

import androidx.compose.runtime.DisposableEffectResult
import java.util.concurrent.ExecutorService

class CameraExecutorDisposable(
    private val cameraExecutor: ExecutorService,
) : DisposableEffectResult {

    override fun dispose() {
        cameraExecutor.shutdown()
    }
}
