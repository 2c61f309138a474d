/* Stand-in of the host platform's HRWordUtils: replaces the keywords of a .docx (Apache POI) and stores it, or a PDF of its text (PDFBox). */
package kd.hr.hbp.common.econtract;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFFooter;
import org.apache.poi.xwpf.usermodel.XWPFHeader;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;

import kd.bos.context.RequestContext;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.util.FileNameUtils;

public class HRWordUtils {

    /**
     * Replaces each key of the map, as written in the template's text, by its value, and stores the result under
     * the entry's attachment path: the .docx itself, or a PDF of its text where toPdf. Answers the stored path.
     * keyWordDouble (the template's keyword style) is not needed here: the keys are the literal template texts.
     */
    public static String replaceWordKeyword(String wordRealPath, String wordFileName, String formId,
        Map<String, String> keyWordMap, boolean toPdf, String keyWordDouble, String appId, long entryId)
        throws IOException {
        FileService fileService = FileServiceFactory.getAttachmentFileService();
        List<String> lines = new ArrayList<>();
        byte[] content;
        try (InputStream in = fileService.getInputStream(wordRealPath); XWPFDocument doc = new XWPFDocument(in)) {
            for (XWPFHeader header : doc.getHeaderList()) {
                replaceIn(header.getBodyElements(), keyWordMap, new ArrayList<>());
            }
            replaceIn(doc.getBodyElements(), keyWordMap, lines);
            for (XWPFFooter footer : doc.getFooterList()) {
                replaceIn(footer.getBodyElements(), keyWordMap, new ArrayList<>());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            doc.write(out);
            content = out.toByteArray();
        }
        String fileName = wordFileName;
        // The PDF holds only the body's paragraph texts, one line each, with table cells flattened
        // in reading order, because header and footer texts go into lists that are dropped;
        // layout, tables, images and styling are lost, unlike the platform, which converts the
        // document itself.
        if (toPdf) {
            fileName = wordFileName.replaceAll("\\.docx?$", "") + ".pdf";
            content = toPdf(lines);
        }
        RequestContext ctx = RequestContext.get();
        String path = FileNameUtils.getAttachmentFileName(ctx.getTenantId(), ctx.getAccountId(), appId, formId,
            String.valueOf(entryId), fileName);
        return fileService.upload(new FileItem(fileName, path, new ByteArrayInputStream(content)));
    }

    private static void replaceIn(List<IBodyElement> elements, Map<String, String> map, List<String> lines) {
        for (IBodyElement element : elements) {
            if (element instanceof XWPFParagraph) {
                lines.add(replace((XWPFParagraph) element, map));
            } else if (element instanceof XWPFTable) {
                for (XWPFTableRow row : ((XWPFTable) element).getRows()) {
                    for (XWPFTableCell cell : row.getTableCells()) {
                        replaceIn(cell.getBodyElements(), map, lines);
                    }
                }
            }
        }
    }

    /** A keyword may be split over several runs: the paragraph's text is replaced as a whole into its first run. */
    private static String replace(XWPFParagraph paragraph, Map<String, String> map) {
        String text = paragraph.getText();
        String replaced = text;
        for (Map.Entry<String, String> e : map.entrySet()) {
            if (e.getKey() != null && !e.getKey().isEmpty()) {
                replaced = replaced.replace(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
        }
        List<XWPFRun> runs = paragraph.getRuns();
        if (!replaced.equals(text) && !runs.isEmpty()) {
            runs.get(0).setText(replaced, 0);
            for (int i = runs.size() - 1; i > 0; i--) {
                paragraph.removeRun(i);
            }
        }
        return replaced;
    }

    /** A plain PDF of the lines (Helvetica; characters it cannot show become '?'). */
    private static byte[] toPdf(List<String> lines) throws IOException {
        PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
        try (PDDocument pdf = new PDDocument()) {
            PDPage page = null;
            PDPageContentStream stream = null;
            float y = 0;
            for (String line : lines) {
                if (page == null || y < 60) {
                    if (stream != null) {
                        stream.endText();
                        stream.close();
                    }
                    page = new PDPage();
                    pdf.addPage(page);
                    stream = new PDPageContentStream(pdf, page);
                    stream.beginText();
                    stream.setFont(font, 11);
                    stream.setLeading(15);
                    y = page.getMediaBox().getHeight() - 60;
                    stream.newLineAtOffset(50, y);
                }
                stream.showText(encodable(font, line));
                stream.newLine();
                y -= 15;
            }
            if (stream != null) {
                stream.endText();
                stream.close();
            } else {
                pdf.addPage(new PDPage());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            pdf.save(out);
            return out.toByteArray();
        }
    }

    private static String encodable(PDType1Font font, String line) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (char c : line.toCharArray()) {
            try {
                font.encode(String.valueOf(c));
                sb.append(c);
            } catch (IllegalArgumentException e) {
                sb.append('?');
            }
        }
        return sb.toString();
    }
}
