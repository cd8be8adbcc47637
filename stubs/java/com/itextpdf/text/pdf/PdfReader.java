// Stand-in for iText 5's PdfReader (iText is AGPL, not used): OpenPDF's PdfReader, which has the
// same API.
package com.itextpdf.text.pdf;

import java.io.IOException;

public class PdfReader extends com.lowagie.text.pdf.PdfReader {
    public PdfReader(String filename) throws IOException {
        super(filename);
    }
}
