// Stand-in for iText 7's ImageDataFactory (iText is AGPL, not used): decodes a picture with
// OpenPDF.
package com.itextpdf.io.image;

import java.io.IOException;

public final class ImageDataFactory {
    private ImageDataFactory() {
    }

    /** Decodes JPEG, PNG, GIF, BMP or TIFF bytes. */
    public static ImageData create(byte[] bytes) throws IOException {
        return new ImageData(com.lowagie.text.Image.getInstance(bytes));
    }
}
