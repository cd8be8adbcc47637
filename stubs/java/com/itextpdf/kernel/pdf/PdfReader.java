// Stand-in for iText 7's kernel PdfReader (iText is AGPL, not used): OpenPDF's PdfReader.
package com.itextpdf.kernel.pdf;

import java.io.IOException;

public class PdfReader extends com.lowagie.text.pdf.PdfReader {
    public PdfReader(String filename) throws IOException {
        super(filename);
    }
}
