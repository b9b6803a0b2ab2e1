/*
 * Marks the parts of the camera image that have been "cleaned" by comparing each frame's luminance
 * with the previous frame. analyze copies the Y plane and, for every pixel, updates the shared
 * savedDifferenceImage. A pixel counts as clean when its stored change exceeds cameraSensitivity.
 * Each call fills iceBitmap with an ice overlay that is transparent where clean and carries a
 * progress bar, and passes a grey difference bitmap to onDifferenceCalculated. lastFrame carries
 * state between calls, so the first frame only seeds it.
 */
package com.zalvatia.Clean_the_Window

import android.graphics.Bitmap
import android.graphics.Matrix
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import java.nio.ByteBuffer
import kotlin.math.abs

class DifferenceAnalyzer(
    private val isFrontCamera: Boolean,
    private val onDifferenceCalculated: (Bitmap) -> Unit
) : ImageAnalysis.Analyzer {

    /**
     * Packed luminance of the previous frame; null until the first analyze call, which therefore
     * produces no output.
     */
    private var lastFrame: ByteArray? = null

    override fun analyze(image: ImageProxy) {
        val yBuffer: ByteBuffer = image.planes[0].buffer
        val width = image.width
        val height = image.height
        val rowStride = image.planes[0].rowStride
        val pixelStride = image.planes[0].pixelStride

        // Copies only the Y plane into a tightly packed array, using rowStride and pixelStride to
        // skip padding bytes.
        val currentFrame = ByteArray(width * height)
        for (y in 0 until height) {
            for (x in 0 until width) {
                val index = y * rowStride + x * pixelStride
                currentFrame[y * width + x] = yBuffer.get(index)
            }
        }

        // A frame whose size differs from the previous one is skipped, but lastFrame is still
        // replaced below.
        lastFrame?.let { last ->
            if (last.size == currentFrame.size) {
                val iceBitmap = iceBitmap
                val pixels = if (iceBitmap != null) IntArray(width * height) else null
                var cleanPixelCount = 0
                val totalPixels = width * height

                for (i in currentFrame.indices) {
                    // Bytes are signed, so masking with 0xFF gives values from 0 to 255 before
                    // subtracting.
                    val diff = abs((currentFrame[i].toInt() and 0xFF) - (last[i].toInt() and 0xFF))

                    // Stored change fades by freezingSpeed each frame, floored at 0, then grows by
                    // any diff above cameraSensitivity, capped at 255. For example, with
                    // sensitivity 20 and speed 5, a stored 30 and a diff of 40 become 25 and then
                    // 65, so the pixel counts as clean.
                    if (savedDifferenceImage[i] > freezingSpeed) {
                        savedDifferenceImage[i] -= freezingSpeed
                    } else {
                        savedDifferenceImage[i] = 0
                    }

                    if (diff > cameraSensitivity) {
                        savedDifferenceImage[i] = minOf(255, savedDifferenceImage[i] + diff)
                    }

                    val alpha = if (savedDifferenceImage[i] > cameraSensitivity) 0 else 255
                    if (alpha == 0) cleanPixelCount++

                    pixels?.let { 
                        val x = i % width
                        val y = i / width
                        // Mirrors the column for the front camera; with width 640, x 0 maps to
                        // 639.
                        val targetIdx = if (isFrontCamera) {
                            y * width + (width - 1 - x)
                        } else {
                            i
                        }

                        if (alpha == 0) {
                            // Make the clean part 100% transparent
                            it[targetIdx] = 0 
                        } else {
                            // Replace the pixel with our original ice sample
                            it[targetIdx] = originalIcePixels[targetIdx]
                        }
                    }

                    // Opaque grey pixel showing the accumulated difference
                    diffPixels[i] =
                        (0xFF shl 24) or
                                (savedDifferenceImage[i] shl 16) or
                                (savedDifferenceImage[i] shl 8) or
                                savedDifferenceImage[i]
                }

                // Update state and draw progress bar
                percentageCleaned = cleanPixelCount.toDouble() / totalPixels
                iceBitmap?.let { bitmap ->
                    pixels?.let { p ->
                        val barWidth = (width * 0.9).toInt()
                        // With width 640 the bar is 576 pixels wide and starts at x 32; at 50
                        // percent cleaned, 288 of those pixels are filled.
                        val filledWidth = (barWidth * percentageCleaned).toInt()
                        val xStart = (width - barWidth) / 2
                        val color = if (percentageCleaned > 0.5) 0xFF0D0A57.toInt() else 0xFF6A0817.toInt()
                        
                        // Draw progress bar and update bitmap pixels
                        for (y in (height - 60) until (height - 40)) {
                            if (y >= height) break
                            for (x in xStart until (xStart + filledWidth)) {
                                if (x >= width) break
                                p[y * width + x] = color
                            }
                        }
                        // Writes the full width-by-height array, so iceBitmap must be at least as
                        // large as the frame.
                        bitmap.setPixels(p, 0, width, 0, 0, width, height)
                    }
                }

                val originalBitmap = Bitmap.createBitmap(diffPixels, width, height, Bitmap.Config.ARGB_8888)
                val resultBitmap = if (isFrontCamera) {
                    // Flips the difference image horizontally for the front camera, matching the
                    // mirrored overlay indices above.
                    val matrix = Matrix().apply { postScale(-1f, 1f) }
                    Bitmap.createBitmap(originalBitmap, 0, 0, width, height, matrix, true)
                } else {
                    originalBitmap
                }

                onDifferenceCalculated(resultBitmap)
            }
        }
        lastFrame = currentFrame
        // Closing the ImageProxy releases its buffer so CameraX can deliver the next frame.
        image.close()
    }
}
