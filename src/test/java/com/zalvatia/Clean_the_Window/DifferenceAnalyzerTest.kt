package com.zalvatia.Clean_the_Window

import android.graphics.Bitmap
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import java.nio.ByteBuffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

const val ICE = 0xFFDDEEFF.toInt()

/** A camera frame of luminance luma(x, y); the bytes past width in each row are padding. */
class Frame(
    override val width: Int = FRAME_WIDTH,
    override val height: Int = FRAME_HEIGHT,
    stride: Int = width,
    luma: (x: Int, y: Int) -> Int,
) : ImageProxy {
    var closed = false
    override val planes = arrayOf<ImageProxy.PlaneProxy>(object : ImageProxy.PlaneProxy {
        override val buffer = ByteBuffer.wrap(ByteArray(stride * height) { luma(it % stride, it / stride).toByte() })
        override val rowStride = stride
        override val pixelStride = 1
    })
    override val imageInfo = object : ImageInfo { override val rotationDegrees = 0 }
    override fun close() { closed = true }
}

@RunWith(RobolectricTestRunner::class)
class DifferenceAnalyzerTest {
    private val results = mutableListOf<Bitmap>()

    @Before
    fun resetState() {
        savedDifferenceImage.fill(0)
        originalIcePixels.fill(ICE)
        iceBitmap = Bitmap.createBitmap(FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.ARGB_8888)
    }

    private fun analyze(vararg frames: Frame, isFrontCamera: Boolean = false): Bitmap? {
        val analyzer = DifferenceAnalyzer(isFrontCamera) { results += it }
        frames.forEach { analyzer.analyze(it); assertTrue("image closed", it.closed) }
        return results.lastOrNull()
    }

    private fun ice(x: Int, y: Int) = iceBitmap!!.getPixel(x, y)

    @Test
    fun firstFrameIsOnlyStoredAndAFrameOfAnotherSizeBecomesTheReference() {
        analyze(Frame { _, _ -> 0 }, Frame(320, 240) { _, _ -> 99 }, Frame(320, 240) { _, _ -> 0 })
        assertEquals(listOf(320), results.map { it.width })
    }

    @Test
    fun movedPixelsClearTheIceCountAndColourTheBar() {
        val half = analyze(Frame { _, _ -> 0 }, Frame { x, _ -> if (x < 320) 100 else 0 })!!
        assertEquals(0xFF646464.toInt(), half.getPixel(10, 10))
        assertEquals(0xFF000000.toInt(), half.getPixel(600, 10))
        assertEquals(listOf(0, ICE), listOf(ice(10, 10), ice(600, 10)))
        assertEquals(0.5, percentageCleaned, 1e-9)
        assertEquals(0xFF6A0817.toInt(), ice(40, 430))
        // Past one half the bar turns blue; it fills 0.75 of 576 pixels from x = 32.
        analyze(Frame { x, _ -> if (x < 320) 100 else 0 }, Frame { x, _ -> if (x < 480) 200 else 0 })
        assertEquals(0.75, percentageCleaned, 1e-9)
        assertEquals(listOf(0xFF0D0A57.toInt(), 0), listOf(ice(463, 430), ice(464, 430)))
    }

    @Test
    fun differenceIsCappedAt255AndFreezesBack() {
        analyze(Frame { _, _ -> 0 }, Frame { _, _ -> 200 }, Frame { _, _ -> 0 })
        assertEquals(255, savedDifferenceImage[0])
        savedDifferenceImage[1] = 1
        savedDifferenceImage[2] = cameraSensitivity + freezingSpeed
        savedDifferenceImage[3] = cameraSensitivity + freezingSpeed + 1
        val still = analyze(Frame { _, _ -> 0 }, Frame { _, _ -> 0 })!!
        assertEquals(255 - freezingSpeed, savedDifferenceImage[0])
        assertEquals(0xFF000000.toInt(), still.getPixel(1, 0))
        assertEquals(listOf(ICE, 0), listOf(ice(2, 0), ice(3, 0)))
    }

    @Test
    fun rowPaddingIsSkippedAndTheFrontCameraMirrorsTheOverlay() {
        val padded = { left: Int -> Frame(stride = 704) { x, _ -> if (x < 10 || x >= FRAME_WIDTH) left else 0 } }
        analyze(padded(0), padded(100), isFrontCamera = true)
        assertEquals(10.0 / FRAME_WIDTH, percentageCleaned, 1e-9)
        assertEquals(listOf(0, ICE), listOf(ice(635, 5), ice(5, 5)))
    }
}
