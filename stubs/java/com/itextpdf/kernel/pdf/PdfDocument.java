// Stand-in for iText 7's kernel PdfDocument in stamping mode (reader and writer; iText is AGPL,
// not used): OpenPDF's PdfStamper, which copies the read PDF to the writer with what is drawn over
// its pages. close() may be called more than once, as layout.Document.close() closes it too.
package com.itextpdf.kernel.pdf;

import java.io.IOException;

public class PdfDocument extends com.lowagie.text.pdf.PdfStamper {
    private boolean mClosed;

    public PdfDocument(PdfReader reader, PdfWriter writer) throws IOException {
        super(reader, writer);
    }

    /** Page number, from 1. */
    public PdfPage getPage(int pageNum) {
        return new PdfPage(this, pageNum);
    }

    public int getPageNumber(PdfPage page) {
        return page.mNumber;
    }

    @Override
    public void close() throws IOException {
        if (!mClosed) {
            mClosed = true;
            super.close();
            getReader().close();
        }
    }
}
