// Stand-in for iText 5's Rectangle (iText is AGPL, not used): OpenPDF's Rectangle, which has the
// same API.
package com.itextpdf.text;

public class Rectangle extends com.lowagie.text.Rectangle {
    public Rectangle(float urx, float ury) {
        super(urx, ury);
    }
}
