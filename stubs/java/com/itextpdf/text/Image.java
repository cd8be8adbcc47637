// Stand-in for iText 5's Image (iText is AGPL, not used): OpenPDF's Image, which has the same API
// (MIDDLE, setAlignment, scalePercent, scaleToFit, setAbsolutePosition), read by OpenPDF.
package com.itextpdf.text;

import java.io.IOException;

public class Image extends com.lowagie.text.Image {
    private Image(com.lowagie.text.Image image) {
        super(image);
    }

    /** Reads a JPEG, PNG, GIF, BMP or TIFF file. */
    public static Image getInstance(String filename) throws IOException {
        return new Image(com.lowagie.text.Image.getInstance(filename));
    }

    public static Image getInstance(byte[] imageBytes) throws IOException {
        return new Image(com.lowagie.text.Image.getInstance(imageBytes));
    }
}
