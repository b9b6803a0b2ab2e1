package com.zalvatia.Clean_the_Window

import android.graphics.Bitmap

// CameraX's default analysis size, which the arrays below hold one value per pixel of.
const val FRAME_WIDTH = 640
const val FRAME_HEIGHT = 480

/** The overlay the analyzer draws into; null until the ice is loaded. */
var iceBitmap: Bitmap? = null
val originalIcePixels = IntArray(FRAME_WIDTH * FRAME_HEIGHT)
val diffPixels = IntArray(FRAME_WIDTH * FRAME_HEIGHT)
/** Accumulated difference per pixel, 0 to 255. */
val savedDifferenceImage = IntArray(FRAME_WIDTH * FRAME_HEIGHT)
/** How much each pixel's accumulated difference falls each frame. */
val freezingSpeed = 2
/** Luminance change a pixel must pass to count as moved, and to stay clean. */
val cameraSensitivity = 30
/** Share of the frame that is clean, 0 to 1. */
var percentageCleaned = 0.0
