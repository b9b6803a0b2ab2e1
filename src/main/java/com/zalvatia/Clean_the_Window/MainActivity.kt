/*
 * Shows the camera preview under a full-screen ice image and, once camera permission is granted,
 * passes front-camera frames to a DifferenceAnalyzer whose result image is drawn on top. The ice
 * pixels, difference arrays and percentageCleaned are top-level state that the analyzer and the
 * tests share, so onCreate fills the ice arrays before any composition.
 */
package com.zalvatia.Clean_the_Window

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.CameraSelector
import androidx.camera.view.LifecycleCameraController
import androidx.camera.view.PreviewView
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.viewinterop.AndroidView
import com.zalvatia.Clean_the_Window.ui.theme.CleanTheWindowTheme
import java.util.concurrent.Executors

// CameraX's default analysis size; the arrays hold one value per pixel.
const val FRAME_WIDTH = 640
const val FRAME_HEIGHT = 480

var iceBitmap: Bitmap? = null
val originalIcePixels = IntArray(FRAME_WIDTH * FRAME_HEIGHT)
val diffPixels = IntArray(FRAME_WIDTH * FRAME_HEIGHT)
val savedDifferenceImage = IntArray(FRAME_WIDTH * FRAME_HEIGHT)
// Luminance steps: how fast the ice freezes back each frame, and the change that wipes it.
val freezingSpeed = 2
val cameraSensitivity = 30
/**
 * Despite the name, the tests expect a fraction: 0.5 when half the frame is wiped.
 */
var percentageCleaned = 0.0

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scaling to the frame size lines pixel (x, y) up with index y * FRAME_WIDTH + x in every
        // array.
        val ice = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources, R.drawable.ice), FRAME_WIDTH, FRAME_HEIGHT, true)
        ice.getPixels(originalIcePixels, 0, FRAME_WIDTH, 0, 0, FRAME_WIDTH, FRAME_HEIGHT)
        // A mutable copy whose pixels can change while originalIcePixels keeps the starting
        // colours.
        iceBitmap = ice.copy(Bitmap.Config.ARGB_8888, true)

        val camera = Manifest.permission.CAMERA
        // Held as state, so a later grant recomposes and starts the camera effect.
        var granted by mutableStateOf(checkSelfPermission(camera) == PackageManager.PERMISSION_GRANTED)
        // Registered in onCreate, as result launchers must be before the activity starts.
        val request = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted = it }
        if (!granted) request.launch(camera)
        val controller = LifecycleCameraController(this).apply { cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA }
        var difference by mutableStateOf<Bitmap?>(null)

        setContent {
            CleanTheWindowTheme {
                // Keyed on Unit, so recompositions from new difference images don't restart the
                // camera.
                if (granted) DisposableEffect(Unit) {
                    val cameraExecutor = Executors.newSingleThreadExecutor()
                    // Must agree with the front selector set on the controller.
                    controller.setImageAnalysisAnalyzer(cameraExecutor, DifferenceAnalyzer(isFrontCamera = true) { difference = it })
                    controller.bindToLifecycle(this@MainActivity)
                    CameraExecutorDisposable(cameraExecutor)
                }
                Box(Modifier.fillMaxSize()) {
                    AndroidView({ PreviewView(it).apply { this.controller = controller } }, Modifier.fillMaxSize())
                    // Each difference image recomposes this, and the new wrapper redraws the ice.
                    iceBitmap?.let { Image(it.asImageBitmap(), "Ice", Modifier.fillMaxSize(), contentScale = ContentScale.Crop) }
                    // Drawn last, at its own size, over the ice.
                    difference?.let { Image(it.asImageBitmap(), "Difference") }
                }
            }
        }
    }
}
