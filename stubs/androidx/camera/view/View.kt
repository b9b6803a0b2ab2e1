// Stand-in for CameraX's camera-view (not served here). With no camera, the controller keeps what
// the app hands it, and analyze() runs a frame through them.
package androidx.camera.view

import android.content.Context
import android.widget.FrameLayout
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.lifecycle.LifecycleOwner
import java.util.concurrent.Executor

class PreviewView(context: Context) : FrameLayout(context) {
    var controller: LifecycleCameraController? = null
}

class LifecycleCameraController(context: Context) {
    /**
     * Null here; CameraX defaults to the back camera.
     */
    var cameraSelector: CameraSelector? = null
    var analysisExecutor: Executor? = null
    var analyzer: ImageAnalysis.Analyzer? = null

    fun setImageAnalysisAnalyzer(executor: Executor, analyzer: ImageAnalysis.Analyzer) {
        analysisExecutor = executor
        this.analyzer = analyzer
    }

    // With no camera to open, binding has nothing to start.
    fun bindToLifecycle(lifecycleOwner: LifecycleOwner) {}

    fun analyze(image: ImageProxy) = analysisExecutor!!.execute { analyzer!!.analyze(image) }
}
