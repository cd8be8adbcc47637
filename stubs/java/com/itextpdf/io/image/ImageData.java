// Stand-in for iText 7's ImageData (iText is AGPL, not used): a decoded picture, as OpenPDF's
// Image.
package com.itextpdf.io.image;

public class ImageData extends com.lowagie.text.Image {
    ImageData(com.lowagie.text.Image image) {
        super(image);
    }
}
