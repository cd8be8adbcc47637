// Stand-in for iText 7's layout Image (iText is AGPL, not used): a picture to lay out, at one
// point per pixel, as OpenPDF's Image.
package com.itextpdf.layout.element;

import com.itextpdf.io.image.ImageData;

public class Image extends com.lowagie.text.Image {
    public Image(ImageData data) {
        super(data);
    }
}
