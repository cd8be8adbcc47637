// Stand-in for iText 5's PageSize (iText is AGPL, not used): the A4 page, in points.
package com.itextpdf.text;

public class PageSize {
    public static final Rectangle A4 = new RectangleReadOnly(595, 842);
}
