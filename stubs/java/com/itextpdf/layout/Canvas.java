// Stand-in for iText 7's layout Canvas (iText is AGPL, not used): lays elements out in an area of
// a page. The one element the app adds, an image, goes at the area's top-left corner at its own
// size.
package com.itextpdf.layout;

import com.itextpdf.kernel.geom.Rectangle;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.canvas.PdfCanvas;
import com.itextpdf.layout.element.Image;

public class Canvas {
    private final PdfCanvas mPdfCanvas;
    private final Rectangle mArea;

    public Canvas(PdfCanvas pdfCanvas, PdfDocument pdfDocument, Rectangle rootArea) {
        mPdfCanvas = pdfCanvas;
        mArea = rootArea;
    }

    public Canvas add(Image image) {
        image.setAbsolutePosition(mArea.getX(), mArea.getY() + mArea.getHeight() - image.getScaledHeight());
        mPdfCanvas.getOpenPdfContent().addImage(image);
        return this;
    }
}
