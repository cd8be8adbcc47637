// Stand-in for iText 5's DocumentException (iText is AGPL, not used). The app only names it in
// throws clauses; OpenPDF's own exceptions, which are unchecked, are what the stand-ins throw.
package com.itextpdf.text;

public class DocumentException extends Exception {
}
