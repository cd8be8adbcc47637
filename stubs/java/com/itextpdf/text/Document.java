// Stand-in for iText 5's Document (iText is AGPL, not used): OpenPDF's Document, which has the
// same API (open, newPage, add, close).
package com.itextpdf.text;

public class Document extends com.lowagie.text.Document {
    public Document(Rectangle pageSize, float marginLeft, float marginRight, float marginTop, float marginBottom) {
        super(pageSize, marginLeft, marginRight, marginTop, marginBottom);
    }
}
