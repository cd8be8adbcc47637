// Stand-in for iText 5's PdfStamper (iText is AGPL, not used): OpenPDF's PdfStamper, which has
// the same API (getOverContent(page).addImage(image), close).
package com.itextpdf.text.pdf;

import java.io.IOException;
import java.io.OutputStream;

public class PdfStamper extends com.lowagie.text.pdf.PdfStamper {
    public PdfStamper(PdfReader reader, OutputStream os) throws IOException {
        super(reader, os);
    }
}
