// Stand-in for CameraX's ImageProxy and ImageInfo (not served here): one camera frame, with the
// members the app reads. There is no camera; whoever pushes frames implements it.
package androidx.camera.core

import java.nio.ByteBuffer

interface ImageProxy {
    val planes: Array<PlaneProxy>
    val width: Int
    val height: Int
    val imageInfo: ImageInfo

    fun close()

    interface PlaneProxy {
        val buffer: ByteBuffer
        val rowStride: Int
        val pixelStride: Int
    }
}

interface ImageInfo {
    val rotationDegrees: Int
}
