// Stand-in for iText 7's kernel PdfWriter (iText is AGPL, not used): the output file, which
// PdfDocument writes through OpenPDF.
package com.itextpdf.kernel.pdf;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class PdfWriter extends FileOutputStream {
    public PdfWriter(String filename) throws FileNotFoundException {
        super(filename);
    }
}
