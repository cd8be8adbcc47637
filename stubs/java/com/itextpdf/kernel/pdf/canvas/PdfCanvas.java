// Stand-in for iText 7's kernel PdfCanvas (iText is AGPL, not used): drawing over a page, through
// OpenPDF's content for that page.
package com.itextpdf.kernel.pdf.canvas;

import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfPage;
import com.lowagie.text.pdf.PdfContentByte;

public class PdfCanvas {
    private final PdfContentByte mContent;

    public PdfCanvas(PdfPage page) {
        PdfDocument document = page.getDocument();
        mContent = document.getOverContent(document.getPageNumber(page));
    }

    /** The OpenPDF content drawn over the page (for the layout stand-ins; not an iText member). */
    public PdfContentByte getOpenPdfContent() {
        return mContent;
    }
}
