/*
 * Writes a RowTable as a one-sheet xlsx file using docx4j. writeFile creates the package and
 * worksheet, turns each table row into a sheet row, and turns each table cell into an empty cell,
 * an anchored picture, a date, a number or a shared string. It then adds the column widths and the
 * shared string part and saves the package. The package, worksheet part and column map are fields,
 * replaced on each writeFile call and used by the helper methods for images, styles and columns.
 * Row height, column width and number format apply to every later write, and all failures reach
 * the caller unchecked.
 */
package SourceFile;

import de.talvano.common.Stuff;

import jakarta.xml.bind.JAXBContext;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

import lombok.SneakyThrows;

import org.docx4j.XmlUtils;
import org.docx4j.dml.CTBlip;
import org.docx4j.dml.CTBlipFillProperties;
import org.docx4j.dml.CTGeomGuideList;
import org.docx4j.dml.CTNonVisualDrawingProps;
import org.docx4j.dml.CTNonVisualPictureProperties;
import org.docx4j.dml.CTPictureLocking;
import org.docx4j.dml.CTPoint2D;
import org.docx4j.dml.CTPositiveSize2D;
import org.docx4j.dml.CTPresetGeometry2D;
import org.docx4j.dml.CTRelativeRect;
import org.docx4j.dml.CTShapeProperties;
import org.docx4j.dml.CTStretchInfoProperties;
import org.docx4j.dml.CTTransform2D;
import org.docx4j.dml.STBlipCompression;
import org.docx4j.dml.STShapeType;
import org.docx4j.dml.spreadsheetdrawing.CTAnchorClientData;
import org.docx4j.dml.spreadsheetdrawing.CTDrawing;
import org.docx4j.dml.spreadsheetdrawing.CTMarker;
import org.docx4j.dml.spreadsheetdrawing.CTPicture;
import org.docx4j.dml.spreadsheetdrawing.CTPictureNonVisual;
import org.docx4j.dml.spreadsheetdrawing.CTTwoCellAnchor;
import org.docx4j.openpackaging.exceptions.Docx4JException;
import org.docx4j.openpackaging.packages.SpreadsheetMLPackage;
import org.docx4j.openpackaging.parts.DrawingML.Drawing;
import org.docx4j.openpackaging.parts.PartName;
import org.docx4j.openpackaging.parts.SpreadsheetML.SharedStrings;
import org.docx4j.openpackaging.parts.SpreadsheetML.Styles;
import org.docx4j.openpackaging.parts.SpreadsheetML.WorksheetPart;
import org.docx4j.openpackaging.parts.WordprocessingML.BinaryPartAbstractImage;
import org.docx4j.openpackaging.parts.relationships.RelationshipsPart;
import org.docx4j.relationships.Relationship;
import org.xlsx4j.jaxb.Context;
import org.xlsx4j.org.apache.poi.ss.usermodel.DateUtil;
import org.xlsx4j.sml.CTRst;
import org.xlsx4j.sml.CTSst;
import org.xlsx4j.sml.CTStylesheet;
import org.xlsx4j.sml.CTXstringWhitespace;
import org.xlsx4j.sml.Cell;
import org.xlsx4j.sml.Col;
import org.xlsx4j.sml.Cols;
import org.xlsx4j.sml.ObjectFactory;
import org.xlsx4j.sml.Row;
import org.xlsx4j.sml.STCellType;
import org.xlsx4j.sml.SheetData;
import org.xlsx4j.sml.Worksheet;

public class XlsxWriter extends FileDataImporter {
    /**
     * The text formatters of raw data exports into xlsx: cells take their text as it is, so the
     * formatters only normalize it and quote nothing. Callers name them in two ways.
     */
    public static final TextFormatter PRIMARY = new PlainCsvEscaper();
    public static final TextFormatter SECONDARY = new PlainCsvEscaper();
    /**
     * Aliases of the same two instances.
     */
    public static final TextFormatter PRIMARY_FORMATTER = PRIMARY;
    public static final TextFormatter SECONDARY_FORMATTER = SECONDARY;

    private final ObjectFactory factory;
    /**
     * Null leaves rows at the default height.
     */
    Double rowHeight;
    /**
     * Null gives widths only to image columns.
     */
    Double columnWidth;
    /**
     * Null writes numeric text as given, with commas turned to dots.
     */
    DecimalFormat numberFormat;
    /**
     * Maps a 1-based column index to its Col entry; it is filled during a write and turned into
     * the cols element by applyColumns.
     */
    HashMap<Integer, Col> columnsByIndex;
    WorksheetPart sheetPart;
    SpreadsheetMLPackage spreadsheetPackage;

    public XlsxWriter() {
        factory = Context.getsmlObjectFactory();
        rowHeight = null;
        columnWidth = null;
        numberFormat = null;
    }

    public void writeFile(File file, RowTable table, ProgressReporter2 progress) {
        // The inner blocks wrap build and save failures in DataException with different messages;
        // the outer catch passes everything on unchecked.
        try {
            try {
                columnsByIndex = new HashMap<>();
                spreadsheetPackage = SpreadsheetMLPackage.createPackage();
                // The drawing part name is derived from this one: sheet1 gives
                // /xl/drawings/drawing1.xml.
                sheetPart = spreadsheetPackage.createWorksheetPart(new PartName("/xl/worksheets/sheet1.xml"), "tabelle1", 1L);
                SheetData sheetData = sheetPart.getContents().getSheetData();
                // Collected in memory; each string cell stores its index here, and the part is
                // attached after the last row.
                CTSst sharedStrings = new CTSst();
                List rows = sheetData.getRow();
                // rowIndex feeds progress, rowNumber is the 0-based row for image anchors, and
                // maxColumns is the cell count of the widest row.
                int rowIndex = 0;
                int rowCount = table.getRows().size();
                int rowNumber = 0;
                int maxColumns = 0;
                for (List rowCells : table.getRows()) {
                    if (progress != null) {
                        // Cancellation is checked before each row. rowIndex++ passes the old
                        // value, but the message reads the new one, so the first row reports 0
                        // with the text 1 / n.
                        progress.checkCanceled();
                        progress.fireProgress(rowIndex++, rowCount, "XLSX-Datei Speichern", "erstelle Tabelle: " + rowIndex + " / " + rowCount);
                    }
                    Row row = factory.createRow();
                    if (rowHeight != null) {
                        row.setHt(rowHeight);
                        // Marks the height as set explicitly rather than default.
                        row.setCustomHeight(Boolean.TRUE);
                    }
                    int column = 0;
                    for (TableCell tableCell : (List<TableCell>) rowCells) {
                        Cell cell = factory.createCell();
                        // Empty cells are still appended, typed as inline string with no value.
                        if (tableCell.isEmpty()) {
                            cell.setT(STCellType.INLINE_STR);
                            cell.setV(null);
                        } else if (tableCell.getImage() != null) {
                            BufferedImage image = tableCell.getImage();
                            addImage(column, rowNumber, image);
                            setColumnWidth(column + 1, (float) image.getWidth() / 5.0F);
                        } else if (tableCell.getDate() != null) {
                            setDateCell(cell, tableCell.getDate(), tableCell.getText(), sharedStrings);
                        } else if (!tableCell.isHighlighted() && Stuff.isNumeric(tableCell.getText())) {
                            cell.setT(STCellType.N);
                            String number = tableCell.getText().replaceAll(",", ".");
                            if (numberFormat != null) {
                                number = numberFormat.format(Double.valueOf(number));
                            }
                            cell.setV(number.replaceAll(",", "."));
                        } else {
                            // Any other text goes to the shared strings, and the cell holds its
                            // index.
                            cell.setT(STCellType.S);
                            cell.setV(addSharedString(tableCell.getText(), sharedStrings));
                        }
                        row.getC().add(cell);
                        // column counts this row's cells, so maxColumns ends as the widest row's
                        // length.
                        maxColumns = Math.max(maxColumns, ++column);
                    }
                    ++rowNumber;
                    rows.add(row);
                }
                // Columns without an image width get the width set for all columns.
                if (columnWidth != null) {
                    // Col indices 1 to maxColumns cover every written column; image columns keep
                    // their width.
                    for (int c = 1; c <= maxColumns; c++) {
                        if (!columnsByIndex.containsKey(c)) {
                            setColumnWidth(c, columnWidth);
                        }
                    }
                }
                // Runs after all widths are set, since it copies the map into the sheet once.
                applyColumns();
                if (progress != null) {
                    // Progress switches to halves: building done is 1 of 2, and saving is 2 of 2.
                    progress.fireProgress(1.0D, 2.0D, "XLSX-Datei Speichern", "erstelle Tabelle");
                }

                // Created only now so that it holds every string added above.
                SharedStrings sharedStringsPart = new SharedStrings(new PartName("/xl/sharedStrings.xml"));
                sharedStringsPart.setJaxbElement(sharedStrings);
                spreadsheetPackage.getParts().get(new PartName("/xl/workbook.xml")).addTargetPart(sharedStringsPart);
            } catch (Exception e) {
                throw new DataException("XLSX Datei Konnte nicht erzeugt werden", e);
            }

            try {
                if (progress != null) {
                    progress.fireProgress(2.0D, 2.0D, "XLSX-Datei Speichern", "Speichere Datei");
                }

                spreadsheetPackage.save(file);
            } catch (Docx4JException e) {
                throw new DataException("XLSX Datei Konnte nicht gespeichert werden", e);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private void addImage(int x, int y, BufferedImage image) {
        try {
            // The image is encoded as PNG bytes for its package part. The anchor spans exactly one
            // cell, with 0-based column and row, so x = 2, y = 0 covers C1.
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            ImageIO.write(image, "png", output);
            BinaryPartAbstractImage imagePart = BinaryPartAbstractImage.createImagePart(spreadsheetPackage, sheetPart, output.toByteArray());
            CTTwoCellAnchor anchor = new CTTwoCellAnchor();
            anchor.setFrom(new CTMarker());
            anchor.getFrom().setCol(x);
            anchor.getFrom().setRow(y);
            anchor.setTo(new CTMarker());
            anchor.getTo().setCol(x + 1);
            anchor.getTo().setRow(y + 1);
            linkImageToDrawing(imagePart, anchor);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @SneakyThrows
    private void linkImageToDrawing(BinaryPartAbstractImage imagePart, CTTwoCellAnchor anchor) {
        PartName partName = new PartName(sheetPart.getPartName().getName().replace("worksheets/sheet", "drawings/drawing"));
        String name = imagePart.getPartName().getName();
        Drawing drawingPart = (Drawing)spreadsheetPackage.getParts().get(partName);
        // anchorCount is the number of pictures already in the drawing, so the nth picture gets
        // embed and relationship id rIdn and drawing id n + 1, and the first gets rId1 and id 2.
        int anchorCount = 0;
        if (drawingPart == null) {
            drawingPart = new Drawing(partName);
            drawingPart.setContents(new CTDrawing());
            Relationship relationship = sheetPart.addTargetPart(drawingPart);
            org.xlsx4j.sml.CTDrawing sheetDrawing = new org.xlsx4j.sml.CTDrawing();
            sheetDrawing.setId(relationship.getId());
            sheetDrawing.setParent(sheetPart.getContents());
            sheetPart.getContents().setDrawing(sheetDrawing);
        } else {
            anchorCount = drawingPart.getContents().getEGAnchor().size();
        }

        CTPicture picture = new CTPicture();
        CTBlipFillProperties blipFill = new CTBlipFillProperties();
        blipFill.setStretch(new CTStretchInfoProperties());
        blipFill.getStretch().setFillRect(new CTRelativeRect());
        blipFill.setBlip(new CTBlip());
        // Must equal the relationship id set below, which points at the image part.
        blipFill.getBlip().setEmbed("rId" + (anchorCount + 1));
        blipFill.getBlip().setCstate(STBlipCompression.PRINT);
        picture.setBlipFill(blipFill);
        CTNonVisualDrawingProps drawingProps = new CTNonVisualDrawingProps();
        drawingProps.setId((anchorCount + 2));
        // The name and description are the image part's file name, the text after the last slash.
        drawingProps.setName(name.substring(name.lastIndexOf("/") + 1));
        drawingProps.setDescr(drawingProps.getName());
        CTNonVisualPictureProperties pictureProps = new CTNonVisualPictureProperties();
        pictureProps.setPicLocks(new CTPictureLocking());
        // Resizing keeps the aspect ratio, and the picture stretches to fill the anchored cell as
        // a plain rectangle.
        pictureProps.getPicLocks().setNoChangeAspect(true);
        CTPictureNonVisual nonVisual = new CTPictureNonVisual();
        nonVisual.setCNvPr(drawingProps);
        nonVisual.setCNvPicPr(pictureProps);
        picture.setNvPicPr(nonVisual);
        CTShapeProperties shapeProps = new CTShapeProperties();
        CTTransform2D transform = new CTTransform2D();
        transform.setOff(new CTPoint2D());
        transform.setExt(new CTPositiveSize2D());
        shapeProps.setXfrm(transform);
        shapeProps.setPrstGeom(new CTPresetGeometry2D());
        shapeProps.getPrstGeom().setPrst(STShapeType.RECT);
        shapeProps.getPrstGeom().setAvLst(new CTGeomGuideList());
        picture.setSpPr(shapeProps);
        anchor.setPic(picture);
        anchor.setClientData(new CTAnchorClientData());
        drawingPart.getContents().getEGAnchor().add(anchor);
        Relationship imageRelationship = new Relationship();
        imageRelationship.setId("rId" + (anchorCount + 1));
        imageRelationship.setType("http://schemas.openxmlformats.org/officeDocument/2006/relationships/image");
        imageRelationship.setTarget(name);
        drawingPart.getRelationshipsPart().addRelationship(imageRelationship);
        // re-register the drawing and its relationships so the package picks up the changes
        RelationshipsPart relationshipsPart = drawingPart.getRelationshipsPart();
        spreadsheetPackage.getParts().remove(relationshipsPart.getPartName());
        spreadsheetPackage.getParts().put(relationshipsPart);
        spreadsheetPackage.getParts().remove(drawingPart.getPartName());
        spreadsheetPackage.getParts().put(drawingPart);
    }

    private void setDateCell(Cell cell, Date date, String text, CTSst strings) {
        // A result of -1 means the date could not be converted, so the cell's text is stored as a
        // string instead.
        double d = DateUtil.getExcelDate(date);
        if (d == -1.0D) {
            cell.setT(STCellType.S);
            cell.setV(addSharedString(text, strings));
        } else {
            // Style 1 is the date format from ensureStylesPart, and the value is the Excel serial
            // day number.
            cell.setS(defaultStyleId());
            cell.setT(STCellType.N);
            cell.setV(String.valueOf(d));
        }
    }

    /**
     * Always 1, the second cellXfs entry; the styles part is created first if it is missing.
     */
    private long defaultStyleId() {
        ensureStylesPart();
        return 1L;
    }

    @SneakyThrows
    private void ensureStylesPart() {
        if (spreadsheetPackage.getWorkbookPart().getStylesPart() != null) {
            return;
        }

        Styles styles = new Styles();
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>" + "<styleSheet xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\" " + "    xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\" " + "    xmlns:xdr=\"http://schemas.openxmlformats.org/drawingml/2006/spreadsheetDrawing\">" + "  <fonts count=\"1\"><font></font></fonts>" + "  <fills count=\"1\"><fill></fill></fills>" + "  <borders count=\"1\"><border></border></borders>" + "  <cellStyleXfs count=\"1\">" + "    <xf numFmtId=\"0\" fontId=\"0\" fillId=\"0\" borderId=\"0\"/>" + "  </cellStyleXfs>" + "  <cellXfs count=\"2\">" + "    <xf numFmtId=\"0\" fontId=\"0\" fillId=\"0\" borderId=\"0\" xfId=\"0\"/>" + "    <xf numFmtId=\"14\" fontId=\"0\" fillId=\"0\" borderId=\"0\" xfId=\"0\" applyNumberFormat=\"1\"/>" + "  </cellXfs>" + "  <cellStyles count=\"1\">" + "    <cellStyle name=\"Standard\" xfId=\"0\" builtinId=\"0\"/>" + "  </cellStyles>" + "</styleSheet>";

        CTStylesheet stylesheet = (CTStylesheet) XmlUtils.unmarshalString(xml, JAXBContext.newInstance(new Class[]{CTStylesheet.class}), CTStylesheet.class);
        styles.setJaxbElement(stylesheet);
        spreadsheetPackage.getWorkbookPart().addTargetPart(styles);
    }

    private void setColumnWidth(int column, double width) {
        // Later calls for the same column overwrite the width.
        getColumn(column).setWidth(width);
    }

    private void applyColumns() {
        // No cols element is written when no width was set.
        if (columnsByIndex.size() > 0) {
            List list = sheetPart.getJaxbElement().getCols();
            Cols cols = new Cols();
            cols.getCol().addAll(columnsByIndex.values());
            list.add(cols);
        }

    }

    /**
     * Each Col covers a single column, with min equal to max, and is created once and reused.
     */
    private Col getColumn(int index) {
        if (columnsByIndex.containsKey(index)) {
            return columnsByIndex.get(index);
        } else {
            Col col = new Col();
            col.setMin(index);
            col.setMax(index);
            columnsByIndex.put(index, col);
            return col;
        }
    }

    private String addSharedString(String value, CTSst table) {
        CTXstringWhitespace whitespace = factory.createCTXstringWhitespace();
        // preserve keeps leading and trailing spaces. Equal texts are not merged; every call
        // appends a new entry and returns its 0-based position as text.
        whitespace.setSpace("preserve");
        whitespace.setValue(value);
        CTRst row = new CTRst();
        row.setT(whitespace);
        table.getSi().add(row);
        return String.valueOf(table.getSi().indexOf(row));
    }

    /**
     * Same as {@link #writeFile(File, RowTable, ProgressReporter2)}.
     */
    public void export(File file, RowTable table, ProgressReporter2 progress) {
        writeFile(file, table, progress);
    }

    @Override
    public void importData(File dir, String name, RowTable table, ProgressReporter2 prog) {
        // Writes rather than reads: the table goes to a file in dir named by
        // Stuff.withExtension(name, "xlsx").
        String s = Stuff.withExtension(name, "xlsx");
        writeFile(new File(dir, s), table, prog);
    }

    public void setRowHeight(float i) {
        // Applies to every row of later writes.
        this.rowHeight = (double)i;
    }

    /**
     * Applies to every column of the files written afterwards that holds no image.
     */
    public void setWidth(float width) {
        this.columnWidth = (double) width;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call, so no throws clause is needed; the cast
        // is unchecked and erased, so the original throwable propagates unchanged and the method
        // never returns.
        throw (T) thrown;
    }
}
