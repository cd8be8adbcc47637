/*
 * Stamps a run of bitmaps onto consecutive pages of a PDF in place, using iText. The document is
 * read from pdfPath and written to a sibling .tmp file, which replaces the original once both
 * documents are closed. startIndex and endIndex are zero-based page indices, in the same form
 * PagingSelectView hands to its listener, and endIndex comes first in the parameters. splitBitmaps
 * must hold at least endIndex - startIndex + 1 bitmaps, the first for startIndex.
 */
package com.rendarix.mone.activity.sign.stack

import android.graphics.Bitmap
import android.util.Log
import com.itextpdf.io.image.ImageData
import com.itextpdf.io.image.ImageDataFactory
import com.itextpdf.kernel.geom.Rectangle
import com.itextpdf.kernel.pdf.PdfDocument
import com.itextpdf.kernel.pdf.PdfPage
import com.itextpdf.kernel.pdf.PdfReader
import com.itextpdf.kernel.pdf.PdfWriter
import com.itextpdf.kernel.pdf.canvas.PdfCanvas
import com.itextpdf.layout.Canvas
import com.itextpdf.layout.Document
import com.itextpdf.layout.element.Image
import com.itextpdf.text.BadElementException
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException

object PdfEditor {

    @Throws(IOException::class, BadElementException::class)
    fun addImageToPdf(
        pdfPath: String,
        splitBitmaps: List<Bitmap>,
        endIndex: Int,
        startIndex: Int
    ) {
        val reader = PdfReader(pdfPath)
        val writer = PdfWriter(pdfPath + ".tmp")
        val pdfDoc = PdfDocument(reader, writer)
        val document = Document(pdfDoc)
        // pdf pages are one-based, each bitmap goes to the bottom right corner of its page
        for (i in startIndex + 1 until endIndex + 2) {
            val page: PdfPage = pdfDoc.getPage(i)
            val pageSize: Rectangle = page.getPageSize()
            val canvas = PdfCanvas(page)
            val bitmap = splitBitmaps[i - startIndex - 1]
            // The bitmap's pixel width and height are used directly as PDF units for the box.
            val layoutCanvas = Canvas(
                canvas, pdfDoc, Rectangle(
                    (pageSize.width - bitmap.width), 0F, bitmap.width
                        .toFloat(), bitmap.height.toFloat()
                )
            )
            val baos = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
            val bitmapData: ImageData = ImageDataFactory.create(baos.toByteArray())
            Log.e("PdfEditor", "page:" + i + "--Height:" + pageSize.height)
            val image = Image(bitmapData)
            layoutCanvas.add(image)
        }
        // Both must be closed before the rename so that the .tmp file is complete.
        document.close()
        pdfDoc.close()
        // replace the original file with the edited copy
        val original = File(pdfPath)
        val edited = File("$pdfPath.tmp")
        original.delete()
        edited.renameTo(original)
    }
}
