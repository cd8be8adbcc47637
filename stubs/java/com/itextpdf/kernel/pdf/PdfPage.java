// Stand-in for iText 7's kernel PdfPage (iText is AGPL, not used): one page of a PdfDocument.
package com.itextpdf.kernel.pdf;

import com.itextpdf.kernel.geom.Rectangle;

public class PdfPage {
    private final PdfDocument mDocument;
    final int mNumber;

    PdfPage(PdfDocument document, int number) {
        mDocument = document;
        mNumber = number;
    }

    public PdfDocument getDocument() {
        return mDocument;
    }

    /** The media box. */
    public Rectangle getPageSize() {
        com.lowagie.text.Rectangle size = mDocument.getReader().getPageSize(mNumber);
        return new Rectangle(size.getLeft(), size.getBottom(), size.getWidth(), size.getHeight());
    }
}
