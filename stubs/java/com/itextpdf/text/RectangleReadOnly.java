// Stand-in for iText 5's RectangleReadOnly (iText is AGPL, not used): a page size. Nothing here
// changes it, so it is a plain Rectangle.
package com.itextpdf.text;

public class RectangleReadOnly extends Rectangle {
    public RectangleReadOnly(float urx, float ury) {
        super(urx, ury);
    }
}
