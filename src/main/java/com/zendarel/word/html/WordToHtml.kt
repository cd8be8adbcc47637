/*
 * Converts a Word file to an HTML page on disk for a WebView. toHtml chooses a path by the file's
 * content, makes a fresh folder under the app's temp cache and hands it to docToHtml or
 * docxToHtml, which write index.html there along with any pictures. For .doc, POI's
 * WordToHtmlConverter builds a DOM that is then serialized as HTML; for .docx, the body is walked
 * by hand and paragraph renders each paragraph. Any failure ends as an empty string.
 */
package com.zendarel.word.html

import com.rendarix.mone.App
import org.apache.poi.hwpf.HWPFDocument
import org.apache.poi.hwpf.converter.PicturesManager
import org.apache.poi.hwpf.converter.WordToHtmlConverter
import org.apache.poi.poifs.filesystem.FileMagic
import org.apache.poi.xwpf.usermodel.ParagraphAlignment
import org.apache.poi.xwpf.usermodel.XWPFDocument
import org.apache.poi.xwpf.usermodel.XWPFParagraph
import org.apache.poi.xwpf.usermodel.XWPFTable
import java.io.File
import java.io.FileInputStream
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.OutputKeys
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult

/**
 * Word (.doc or .docx) to HTML through Apache POI, for previewing in a WebView.
 */
object WordToHtml {

    /**
     * Writes the document as index.html, with its pictures beside it, into a new folder of the
     * app's temp cache; returns the page's path, or "" when the file cannot be converted.
     */
    @JvmStatic
    fun toHtml(path: String): String {
        return try {
            // Decided by content, not by file name.
            val docx = FileMagic.valueOf(File(path)) == FileMagic.OOXML
            val dir = File(App.getContext().cacheTempPath, "word_" + System.currentTimeMillis())
            // The result of mkdirs is not checked; if the folder is missing, writing the page
            // throws and the catch returns "".
            dir.mkdirs()
            val html = File(dir, "index.html")
            // Anything not OOXML goes down the .doc path; a file POI cannot parse there throws and
            // lands in the catch.
            if (docx) docxToHtml(path, dir, html) else docToHtml(path, dir, html)
            html.absolutePath
        } catch (e: Throwable) {
            e.printStackTrace()
            ""
        }
    }

    /** .doc (Word 97-2003) through POI's own converter. */
    private fun docToHtml(path: String, dir: File, html: File) {
        val converter = WordToHtmlConverter(DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument())
        // Each picture is saved in dir under POI's suggested name, and that same name is returned
        // as the img src, so the relative links resolve beside index.html.
        converter.picturesManager = PicturesManager { content, _, suggestedName, _, _ ->
            File(dir, suggestedName).writeBytes(content)
            suggestedName
        }
        FileInputStream(path).use { converter.processDocument(HWPFDocument(it)) }
        TransformerFactory.newInstance().newTransformer().apply {
            setOutputProperty(OutputKeys.ENCODING, "UTF-8")
            // The html output method makes the transformer write HTML syntax rather than XML.
            setOutputProperty(OutputKeys.METHOD, "html")
        }.transform(DOMSource(converter.document), StreamResult(html))
    }

    /** .docx: paragraphs (bold, italic, pictures, alignment) and simple tables. */
    private fun docxToHtml(path: String, dir: File, html: File) {
        val body = StringBuilder()
        FileInputStream(path).use { input ->
            XWPFDocument(input).use { document ->
                for (element in document.bodyElements) {
                    // Body elements that are neither paragraphs nor tables are skipped.
                    if (element is XWPFParagraph) {
                        body.append(paragraph(element, dir))
                    } else if (element is XWPFTable) {
                        body.append("<table border=\"1\" cellpadding=\"4\" style=\"border-collapse:collapse\">")
                        for (row in element.rows) {
                            body.append("<tr>")
                            for (cell in row.tableCells) {
                                body.append("<td>")
                                // Only the cell's paragraphs are rendered, through the same
                                // renderer, so bold, italic and pictures also show inside cells.
                                cell.paragraphs.forEach { body.append(paragraph(it, dir)) }
                                body.append("</td>")
                            }
                            body.append("</tr>")
                        }
                        body.append("</table>")
                    }
                }
            }
        }
        // The charset meta tag matches writeText, which writes UTF-8 by default.
        html.writeText("<html><head><meta charset=\"utf-8\"></head><body>$body</body></html>")
    }

    private fun paragraph(paragraph: XWPFParagraph, dir: File): String {
        val text = StringBuilder()
        for (run in paragraph.runs) {
            // Text is escaped before tags are wrapped around it, so the added tags stay markup
            // while < and & in the document show literally.
            var piece = escape(run.text())
            if (run.isBold) piece = "<b>$piece</b>"
            // Italic wraps outside bold: a bold italic run "x" becomes <i><b>x</b></i>.
            if (run.isItalic) piece = "<i>$piece</i>"
            text.append(piece)
            for (picture in run.embeddedPictures) {
                val data = picture.pictureData ?: continue
                File(dir, data.fileName).writeBytes(data.data)
                text.append("<img src=\"${data.fileName}\" style=\"max-width:100%\"/>")
            }
        }
        // Every other alignment, BOTH included, falls back to left.
        val align = when (paragraph.alignment) {
            ParagraphAlignment.CENTER -> "center"
            ParagraphAlignment.RIGHT -> "right"
            else -> "left"
        }
        // An empty paragraph gets &nbsp; so it still takes up a line instead of collapsing.
        return "<p style=\"text-align:$align\">${if (text.isEmpty()) "&nbsp;" else text}</p>"
    }

    private fun escape(text: String): String {
        // & must be replaced first; otherwise the & of an already made &lt; would become &amp;lt;.
        // Newlines inside a run become <br/>.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br/>")
    }
}
