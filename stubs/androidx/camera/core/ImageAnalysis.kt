// Stand-in for CameraX's ImageAnalysis (not served here): only the Analyzer that the app implements.
package androidx.camera.core

class ImageAnalysis {
    interface Analyzer {
        fun analyze(image: ImageProxy)
    }
}
