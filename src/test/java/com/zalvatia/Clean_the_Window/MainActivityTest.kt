/*
 * Robolectric tests start MainActivity with camera permission granted and check what it composes.
 * They feed fake luminance frames through the stub controller or straight into a
 * DifferenceAnalyzer, and check the theme's fixed schemes. Results are read from the shared
 * top-level arrays, the ice bitmap and percentageCleaned.
 */
package com.zalvatia.Clean_the_Window

import android.Manifest
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.activity.compose.setContent
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageProxy
import androidx.camera.view.PreviewView
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.core.view.children
import com.zalvatia.Clean_the_Window.ui.theme.CleanTheWindowTheme
import com.zalvatia.Clean_the_Window.ui.theme.Purple40
import com.zalvatia.Clean_the_Window.ui.theme.Purple80
import java.nio.ByteBuffer
import java.util.concurrent.ExecutorService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Colour the tests expect at every pixel of the ice drawable.
 */
const val ICE = 0xFFDDEEFF.toInt()

/** A frame of luminance luma(x, y); the bytes past width in each row are padding. */
class Frame(
    override val width: Int = FRAME_WIDTH,
    override val height: Int = FRAME_HEIGHT,
    override val rowStride: Int = width,
    luma: (Int, Int) -> Int,
) : ImageProxy, ImageProxy.PlaneProxy {
    var closed = false
    override val planes = arrayOf<ImageProxy.PlaneProxy>(this)
    // Byte i is pixel (i % rowStride, i / rowStride): with rowStride 704, i = 705 is (1, 1); a
    // luma of 200 is stored as the byte -56.
    override val buffer = ByteBuffer.wrap(ByteArray(rowStride * height) { luma(it % rowStride, it / rowStride).toByte() })
    override val pixelStride = 1
    override fun close() { closed = true }
}

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Permission is granted before setup so onCreate requests nothing, and savedDifferenceImage is
     * cleared because top-level arrays outlive each test; idle runs the composition so the camera
     * effect has started.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).also {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        savedDifferenceImage.fill(0)
        it.setup()
        idle()
    }
    private val ice get() = iceBitmap!!
    private val results = mutableListOf<Bitmap>()
    private val still = Frame { _, _ -> 0 }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun views(view: View): Sequence<View> = sequenceOf(view) + (view as? ViewGroup)?.children.orEmpty().flatMap(::views)
    private inline fun <reified T> find() = views(activity.get().window.decorView).filterIsInstance<T>().first()

    /**
     * The activity keeps the controller local, so it is reached through the preview.
     */
    private val controller get() = find<PreviewView>().controller!!
    private fun shown() = find<RootForTest>().semanticsOwner.getAllSemanticsNodes(false)
        .mapNotNull { it.config.getOrNull(SemanticsProperties.ContentDescription)?.single() }

    private fun analyze(vararg frames: Frame) {
        // A fresh analyzer per call, unmirrored, run on the test thread.
        val analyzer = DifferenceAnalyzer(isFrontCamera = false) { results += it }
        frames.forEach { analyzer.analyze(it); assertTrue(it.closed) }
    }

    @Test
    fun startShowsTheFullIceOverTheFrontCamera() {
        assertEquals(listOf("Ice"), shown())
        assertEquals(listOf(ICE, ICE), listOf(originalIcePixels.distinct().single(), ice.getPixel(320, 240)))
        assertEquals(CameraSelector.DEFAULT_FRONT_CAMERA, controller.cameraSelector)
    }

    @Test
    fun framesWipeTheMirroredIceAndShowTheDifference() {
        controller.analyze(still)
        controller.analyze(Frame { x, _ -> if (x < 320) 100 else 0 })
        (controller.analysisExecutor as ExecutorService).submit {}.get()
        idle()
        // Only x < 320 changed, by 100, so half is wiped; mirrored, the cleared ice lies on the
        // right.
        assertEquals(0.5, percentageCleaned, 1e-9)
        assertEquals(listOf(ICE, 0, 0xFF6A0817.toInt()), listOf(ice.getPixel(10, 10), ice.getPixel(630, 10), ice.getPixel(40, 430)))
        assertEquals(listOf("Ice", "Difference"), shown())
    }

    @Test
    fun leavingShutsTheExecutorDown() {
        val executor = controller.analysisExecutor as ExecutorService
        activity.destroy()
        assertTrue(executor.isShutdown)
    }

    @Test
    fun fixedSchemesWithoutDynamicColour() {
        val primaries = mutableListOf<Color>()
        for (dark in listOf(true, false)) {
            activity.get().setContent { CleanTheWindowTheme(dark, dynamicColor = false) { primaries += MaterialTheme.colorScheme.primary } }
            idle()
        }
        assertEquals(listOf(Purple80, Purple40), primaries)
    }

    @Test
    fun movedPixelsShowTheirDifferenceAndTurnTheBarBluePastOneHalf() {
        // Unmirrored, columns x < 480 change, so 0.75 is wiped; 0.75 × 576 = 432 puts the bar's
        // last pixel at x = 463.
        analyze(still, Frame { x, _ -> if (x < 480) 100 else 0 })
        assertEquals(listOf(0xFF646464.toInt(), 0xFF000000.toInt()), listOf(results[0].getPixel(10, 10), results[0].getPixel(600, 10)))
        // The bar fills 0.75 of 576 pixels from x = 32.
        assertEquals(listOf(0xFF0D0A57.toInt(), 0), listOf(ice.getPixel(463, 430), ice.getPixel(464, 430)))
    }

    @Test
    fun differenceIsCappedAt255AndFreezesBack() {
        analyze(still, Frame { _, _ -> 200 }, still)
        assertEquals(255, savedDifferenceImage[0])
        savedDifferenceImage[1] = 1
        savedDifferenceImage[2] = cameraSensitivity + freezingSpeed
        savedDifferenceImage[3] = cameraSensitivity + freezingSpeed + 1
        // The new analyzer only stores its first frame, so one still frame freezes back: 255 drops
        // by 2, 1 stops at 0, 32 falls to cameraSensitivity.
        analyze(still, still)
        assertEquals(listOf(255 - freezingSpeed, 0, cameraSensitivity), savedDifferenceImage.take(3))
        // Pixel 2, now at cameraSensitivity, shows ice again, while pixel 3, at 31, stays wiped.
        assertEquals(listOf(ICE, 0), listOf(ice.getPixel(2, 0), ice.getPixel(3, 0)))
    }

    @Test
    fun firstFramesAreOnlyStoredAndRowPaddingIsSkipped() {
        // Columns below 10 and the 64 padding bytes past 640 take the left value; the rest are 0.
        val padded = { left: Int -> Frame(rowStride = 704) { x, _ -> if (x < 10 || x >= FRAME_WIDTH) left else 0 } }
        // The first frame, then one of another size, become the reference.
        analyze(Frame(320, 240) { _, _ -> 99 }, padded(0), padded(100))
        // Only the third frame is compared, and of its real columns only the 10 leftmost changed:
        // 10 / 640.
        assertEquals(1, results.size)
        assertEquals(10.0 / FRAME_WIDTH, percentageCleaned, 1e-9)
    }
}
