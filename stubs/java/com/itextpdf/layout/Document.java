// Stand-in for iText 7's layout Document (iText is AGPL, not used): the document's layout root;
// closing it closes the PdfDocument.
package com.itextpdf.layout;

import com.itextpdf.kernel.pdf.PdfDocument;

import java.io.IOException;

public class Document {
    private final PdfDocument mPdfDocument;

    public Document(PdfDocument pdfDocument) {
        mPdfDocument = pdfDocument;
    }

    public void close() throws IOException {
        mPdfDocument.close();
    }
}
