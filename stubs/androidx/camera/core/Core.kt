// Stand-in for the parts of CameraX's core the app calls (not served here).
package androidx.camera.core

import java.nio.ByteBuffer

class CameraSelector {
    companion object {
        val DEFAULT_FRONT_CAMERA = CameraSelector()
    }
}

class ImageAnalysis {
    interface Analyzer {
        fun analyze(image: ImageProxy)
    }
}

/**
 * Unlike CameraX's, it lacks format and imageInfo.
 */
interface ImageProxy {
    val planes: Array<PlaneProxy>
    val width: Int
    val height: Int

    fun close()

    interface PlaneProxy {
        val buffer: ByteBuffer
        val rowStride: Int
        val pixelStride: Int
    }
}
