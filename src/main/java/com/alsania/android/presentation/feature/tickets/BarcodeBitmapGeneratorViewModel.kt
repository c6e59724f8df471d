/*
 * Renders a string as a barcode bitmap off the main thread and reports through bitmapLiveData,
 * first Loading, then Success or Error. initBarcodeGeneration launches in viewModelScope, so the
 * work is cancelled when the ViewModel is cleared. The encoding and pixel loop run on
 * Dispatchers.Default, and the LiveData values are set back on the coroutine's original
 * dispatcher. Each call starts a separate job, so calls that overlap may finish in either order,
 * and the last one to finish sets the final value.
 */
package com.alsania.android.presentation.feature.tickets

import android.graphics.Bitmap
import android.graphics.Color
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.event.Result
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BarcodeBitmapGeneratorViewModel : ViewModel() {

    val bitmapLiveData = MutableLiveData<Result<Bitmap>>()

    fun initBarcodeGeneration(
        encodedMessage: String,
        barcodeFormat: BarcodeFormat,
        generatedBarcodeWidth: Int,
        generatedBarcodeHeight: Int
    ) {
        viewModelScope.launch {
            bitmapLiveData.value = Result.Loading()
            // Any exception thrown while encoding or building the bitmap, such as content the
            // chosen format cannot encode, is caught below and published as Result.Error.
            try {
                val bitmap = withContext(Dispatchers.Default) {
                    getBarcodeBitmap(
                        encodedMessage, barcodeFormat, generatedBarcodeWidth, generatedBarcodeHeight
                    )
                }
                if (bitmap != null) {
                    bitmapLiveData.value = Result.Success(bitmap)
                } else {
                    bitmapLiveData.value = Result.Error(
                        NullPointerException("Generated bitmap is null")
                    )
                }
            } catch (exception: Exception) {
                bitmapLiveData.value = Result.Error(exception)
            }
        }
    }

    private fun getBarcodeBitmap(
        encodedMessage: String,
        barcodeFormat: BarcodeFormat,
        generatedBarcodeWidth: Int,
        generatedBarcodeHeight: Int
    ): Bitmap? {
        val encodedMultiFormatWriter = MultiFormatWriter()
        val initialBitMatrix = encodedMultiFormatWriter.encode(
            encodedMessage,
            barcodeFormat,
            generatedBarcodeWidth,
            generatedBarcodeHeight
        )
        // Sizes the bitmap from the matrix that was actually produced rather than from the
        // requested width and height, so the pixel array and setPixels always agree with the
        // matrix.
        val bitmapWidth = initialBitMatrix.width
        val bitmapHeight = initialBitMatrix.height
        val bitmapPixels = IntArray(bitmapWidth * bitmapHeight)
        for (y in 0 until bitmapHeight) {
            // Pixels are stored row by row, so pixel (x, y) goes to index y * width + x. For
            // example, with a width of 300, pixel (5, 2) lands at index 605, which matches the
            // stride that setPixels is given.
            val offset = y * bitmapWidth
            for (x in 0 until bitmapWidth) {
                bitmapPixels[offset + x] =
                    if (initialBitMatrix.get(x, y)) Color.BLACK else Color.WHITE
            }
        }
        val bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(bitmapPixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight)
        return bitmap
    }
}
