/*
 * Turns a sequence of questionnaire rows into PDF tables. addRow sends each row by its type to a
 * handler that builds cells through the cover page, and startTableWithRow decides whether the row
 * joins currentTable or opens a new table. flushTable moves the pending table into the document,
 * into the last column cell of an open columns block, or into the keep-together holder. The
 * counter coverPage.remainingRows is shared with the cover page: zero forces a new table and a
 * negative value means no limit. Block start and end rows must come in pairs.
 */
package SourceFile;

import lombok.SneakyThrows;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import de.talvano.common.Stuff;
import de.talvano.zensus.model.Frage;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;

import one.util.streamex.StreamEx;

class PaperBlockWriter {

    private Document document;
    private PdfWriter writer;

    /**
     * Table that collects rows until the next flushTable; every flushTable leaves it null.
     */
    private PdfPTable currentTable;
    /**
     * Holds the table that was current when a columns block began, so that endColumns can take it
     * back.
     */
    private TableParker tableParker;
    /**
     * Non-null while a keep-together block is open: a one-column holder with keepTogether set that
     * takes each flushed table as a cell until endKeepTogether writes the holder as a whole.
     */
    private PdfPTable keepTogetherTable;
    /**
     * Value of inBlock when the keep-together block began; while it is true, flushTable bypasses
     * the holder.
     */
    private boolean savedBlockFlag;

    // column cells used within a column definition block
    private LinkedList<PdfPCell> columnCells;

    /**
     * Widths of the most recently created table; a row with different widths gets a new table, and
     * a null widths argument reuses these.
     */
    private float[] lastWidths;
    /**
     * Set between BLOCK_START and BLOCK_END in a columns block, so successive flushes go into the
     * same column cell instead of one cell each.
     */
    private boolean inBlock;
    private QuestionItem2 lastRow;
    final CoverPageBase coverPage;

    public PaperBlockWriter(CoverPageBase coverPage, Document document, PdfWriter writer) {
        this.coverPage = coverPage;
        tableParker = new TableParker(coverPage);
        this.document = document;
        this.writer = writer;
    }

    private boolean hasColumns() {
        return columnCells != null;
    }

    /**
     * Opens or continues a table with the question's compact or normal widths, then adds cells
     * through the cover page method for the first question kind that matches, tested in the order
     * below. A question that matches none adds no cells.
     */
    private void addQuestion(QuestionItem2 questionRow) {
        float[] widths;
        if (coverPage.isCompactLayout()) {
            widths = questionRow.getCompactColumnWidths();
        } else {
            widths = questionRow.getColumnWidths();
        }
        startTableWithRow(true, widths, questionRow);

        Frage question = questionRow.getQuestion();
        if (question.hasPolarityProfile()) {
            coverPage.addPolarityProfile(questionRow, currentTable);
        } else if (question.isScaled()) {
            coverPage.addScaledQuestion(questionRow, currentTable);
        } else if (question.isMcChoice()) {
            coverPage.addMcQuestion(questionRow, currentTable, document, writer);
        } else if (question.isFreetext()) {
            // A formula free-text question is left out when formula questions are not printed and
            // it has paper formula text in this language; returning here also skips the columns
            // flush below.
            if (question.hasFormula() && !coverPage.printsFormulaQuestions() && Stuff.hasContent(question.getFormulaPaper(coverPage.language))) {
                return;
            }
            coverPage.addFreetextQuestion(questionRow, currentTable, document, writer);
        } else if (question.isNumber()) {
            coverPage.addNumberQuestion(questionRow, currentTable);
        } else if (question.isRanking()) {
            coverPage.addRankingQuestion(questionRow, currentTable);
        } else if (question.isDate()) {
            coverPage.addDateQuestion(questionRow, currentTable);
        } else if (question.isWildcard()) {
            coverPage.addWildcardQuestion(questionRow, currentTable);
        }

        // In a columns block each question is flushed at once, so it lands in its own column cell
        // unless inBlock groups it with its neighbours.
        if (hasColumns()) {
            flushTable(0);
        }
    }

    private void addExplanation(QuestionItem2 explanationRow) {
        // The open table is ended only for an explanation that wants its own table while no row
        // limit is running (remainingRows negative); otherwise the explanation joins the open
        // table.
        boolean newTable = coverPage.startsOwnTable(explanationRow) && coverPage.remainingRows < 0;
        if (newTable) {
            flushTable(0);
        }

        startTable(!newTable, explanationRow.getColumnWidths());
        PdfPCell cell = coverPage.createExplanationCell(explanationRow, currentTable);
        if (cell != null) {
            coverPage.addExplanation(explanationRow, cell, currentTable, document, writer);
        }

        if (hasColumns()) {
            flushTable(0);
        }
    }

    private void addBattery(QuestionItem2 batteryRow) {
        // The battery never shares a table with rows added before this call, because the open
        // table is flushed first.
        flushTable(0);

        QuestionItem2 batterySubHeading = QuestionItem2.createSubHeading(batteryRow);
        if (batterySubHeading != null) {
            addSubHeading(batterySubHeading);
        }

        QuestionItem2 explanationRow = QuestionItem2.createExplanation(batteryRow);
        if (explanationRow != null) {
            addExplanation(explanationRow);
        }

        startTable(true, batteryRow.getColumnWidths());

        ColumnLayout columnLayout = coverPage.getColumnLayout(batteryRow);
        QuestionItem2 scaleHeading = QuestionItem2.expandBattery(batteryRow, columnLayout);
        addScaleHeading(scaleHeading);

        List<QuestionItem2> subQuestions = batteryRow.buildQuestionRows(columnLayout);
        for (QuestionItem2 questionItem : subQuestions) {
            coverPage.addBatteryQuestion(questionItem, currentTable, document, writer);
        }

        addScaleFooter();
    }

    /**
     * Writes the open table and opens an empty one without spacing before; because the widths are
     * null, the new table falls back to lastWidths.
     */
    private void addScaleFooter() {
        flushTable(0);
        startTable(false, null);
    }

    private void addScaleHeading(QuestionItem2 questionItem) {
        if (coverPage.isCompactLayout()) {
            // scale headings are not printed in the compact layout
            return;
        }
        // Recorded before the flush because flushTable always clears currentTable; spacing before
        // the new table is kept only when no table was open.
        boolean oldTable = currentTable != null;
        flushTable(0);

        // colSpan counts the non-blank scale texts plus the cells that addScaleCells reports;
        // together with the title it decides whether a heading row is added at all.
        int colSpan = 0;
        String scaleText = questionItem.getScaleText();
        int scaleValue = questionItem.getScaleValue();
        // A blank scale text is dropped together with its value, so a scale without text passes 0
        // to createScaleTable.
        if (Stuff.isEmpty(scaleText, true)) {
            scaleText = null;
            scaleValue = 0;
        } else {
            colSpan++;
        }

        QuestionItem2 otherScaleHeading = null;
        // A second scale is read only when the item does not have a single scale, and its blank
        // text is dropped in the same way.
        if (!questionItem.hasSingleScale()) {
            otherScaleHeading = questionItem.getOtherScale();
        }
        String otherScaleText = null;
        int otherScaleValue = 0;
        if (otherScaleHeading != null) {
            otherScaleText = otherScaleHeading.getScaleText();
            otherScaleValue = otherScaleHeading.getScaleValue();
            if (Stuff.isEmpty(otherScaleText, true)) {
                otherScaleText = null;
                otherScaleValue = 0;
            } else {
                colSpan++;
            }
        }

        boolean leftScale = questionItem.hasLeftScale();

        startTable(!oldTable, questionItem.getColumnWidths());

        // The flag after the value is true only for a scale that has text and is not on the left;
        // the second scale's flag depends only on whether it has text.
        PdfPTable nestedTable = coverPage.createScaleTable(questionItem.getScaleColumns(),
                scaleText != null ? !leftScale : false,
                scaleValue,
                otherScaleHeading != null ? otherScaleHeading.getScaleColumns() : 0,
                otherScaleText != null,
                otherScaleValue);

        String questTitle = questionItem.getScaleTitle();
        boolean hasTitle = questTitle != null || (otherScaleHeading != null && otherScaleHeading.getScaleTitle() != null);
        if (hasTitle) {
            PdfPCell titleCell = coverPage.createScaleTitleCell(questTitle, 0, scaleText != null ? !leftScale : false);
            // The title stands over the whole scale.
            titleCell.setColspan(questionItem.getScaleColumns());
            nestedTable.addCell(titleCell);
            if (otherScaleHeading != null) {
                // The second title stands over the second scale, after the gap column between the scales.
                nestedTable.addCell(coverPage.createScaleTitleCell(null, 0, false));
                titleCell = coverPage.createScaleTitleCell(otherScaleHeading.getScaleTitle(), 4, otherScaleText != null);
                titleCell.setColspan(otherScaleHeading.getScaleColumns());
                nestedTable.addCell(titleCell);
            }
        }

        colSpan += coverPage.addScaleCells(questionItem, scaleText, nestedTable, false);
        if (otherScaleHeading != null) {
            colSpan += coverPage.addScaleCells(otherScaleHeading, otherScaleText, nestedTable, true);
        }

        // Nothing is added when there is no scale text, no scale cell and no title. The row holds
        // an empty leading cell and the nested scale table, and for a left scale also an empty
        // cell and the scale text cell. With borders drawn, the sides between a left scale's cells
        // are removed, with left and right swapped on mirrored pages.
        if (colSpan > 0 || hasTitle) {
            PdfPCell contentCell = new PdfPCell();
            coverPage.applyCellBorders(contentCell, false);
            if (coverPage.drawBorders && leftScale) {
                contentCell.disableBorderSide(coverPage.isMirrored() ? Rectangle.LEFT : Rectangle.RIGHT);
            }

            currentTable.addCell(contentCell);

            contentCell = new PdfPCell(nestedTable);
            contentCell.setPadding(0);
            contentCell.setHorizontalAlignment(Element.ALIGN_JUSTIFIED_ALL);
            contentCell.setVerticalAlignment(Element.ALIGN_TOP);
            coverPage.applyCellBorders(contentCell, false);
            if (coverPage.drawBorders && leftScale) {
                contentCell.disableBorderSide(coverPage.isMirrored() ? Rectangle.RIGHT : Rectangle.LEFT);
                contentCell.disableBorderSide(coverPage.isMirrored() ? Rectangle.LEFT : Rectangle.RIGHT);
            }
            currentTable.addCell(contentCell);
            if (leftScale) {
                contentCell = new PdfPCell();
                UnitConverter.fillCell(contentCell, "", coverPage.getScaleFont(), null, UnitConverter.defaultLayout);
                coverPage.applyCellBorders(contentCell, false);
                if (coverPage.drawBorders) {
                    contentCell.disableBorderSide(coverPage.isMirrored() ? Rectangle.RIGHT : Rectangle.LEFT);
                    if (scaleText != null) {
                        contentCell.disableBorderSide(coverPage.isMirrored() ? Rectangle.LEFT : Rectangle.RIGHT);
                    }
                }
                currentTable.addCell(contentCell);
                if (scaleText != null) {
                    currentTable.addCell(coverPage.createScaleTextCell(scaleText, true));
                }
            }

            if (coverPage.remainingRows >= 0) {
                coverPage.remainingRows--;
            }
            // A header row is repeated on each page that the table spans.
            currentTable.setHeaderRows(1);
        }
    }


    private void addSubHeading(QuestionItem2 subHeading) {
        Frage question = subHeading.getQuestion();
        // A hidden sub-heading adds nothing, but in column mode the open table is still flushed.
        if (!coverPage.hidesSubHeading(question)) {
            String questionId = coverPage.getQuestionPrefix(question);
            if (questionId == null) {
                questionId = "";
            }

            PdfPCell cell = coverPage.createSubHeadingCell(questionId + subHeading.getText());
            if (cell != null) {
                if (coverPage.needsGapBefore(subHeading, lastRow)) {
                    // Five points of extra space separate the sub-heading from the previous table
                    // when the cover page asks for a gap.
                    flushTable(5);
                }
                startTable(false, subHeading.getColumnWidths());

                coverPage.addSubHeadingCell(question, cell, document, writer, currentTable);
                // The row limit keeps the sub-heading and the next row in one kept-together table.
                // With remainingRows at 1, the next startTable (if its widths match) stays in this
                // table and lowers the counter to 0. The row after that finds 0 and starts a new
                // table.
                currentTable.setKeepTogether(true);

                if (question != null && hasColumns()) {
                    coverPage.remainingRows = 2;
                } else {
                    coverPage.remainingRows = 1;
                }
            }
        }

        if (hasColumns()) {
            flushTable(0);
        }
    }

    private void addTitle(QuestionItem2 title) {
        flushTable(10);
        PdfDocumentUtils.needsNewPage(110, document, writer);
        // When the flush has reset the counter to 0, this raises it to 1: the first row after the
        // title opens a table and lowers the counter to 0, and the next row starts another table.
        if (coverPage.remainingRows >= 0) {
            coverPage.remainingRows++;
        }
        coverPage.addTitle(document, title);
    }

    private void addDozentSelect(QuestionItem2 questionItem) {
        Vector<Person> persons = new Vector<>();
        persons.add(coverPage.course.getLecturer());
        persons.addAll(coverPage.course.getOtherLecturers());

        assert questionItem.getId().equals("-3");
        addSelectionRows(questionItem, coverPage.texts.getLecturerSelectTitle(coverPage.language), persons);
    }

    private void addTutorSelect(QuestionItem2 questionItem) {
        List<Person> persons = coverPage.course.getTutors();
        String header;
        if (persons.size() == 1) {
            header = coverPage.texts.getSingleTutorTitle(coverPage.language);
        } else {
            header = coverPage.texts.getTutorSelectTitle(coverPage.language);
        }

        assert questionItem.getId().equals("-2");
        addSelectionRows(questionItem, header, persons);
    }

    private void addPermutationSelection(QuestionItem2 questionItem) {
        coverPage.addPermutationSelection(document, questionItem);
    }

    private void addSelectionRows(QuestionItem2 questionItem, String header, List<Person> persons) {
        // With exactly one person and a displayname placeholder in the header, no selection table
        // is printed.
        if (persons.size() == 1 && Stuff.containsPlaceholder(header, "displayname")) {
            // just replace the placeholder, no heading row needed
            addSubHeading(QuestionItem2.createSubHeadingText(Stuff.replacePlaceholder(header, "displayname", persons.get(0).getDisplayName())));
        } else {
            addSubHeading(QuestionItem2.createSubHeadingText(header));

            // Otherwise the header becomes a sub-heading, and the table gets one cell spanning two
            // columns that holds the nested selection table.
            startTable(true, QuestionItem2.weightsFor(50));
            List<String> names = StreamEx.of(persons).map(Person.NAME_FORMATTER::format).toList();
            // Names are compared as a set: for two persons whose formatted names are equal, the
            // set has 1 entry against 2 persons, so every name switches to LABEL_FORMATTER.
            if (Set.copyOf(names).size() != persons.size()) {
                // some names are equal, use the distinguishing format
                names = StreamEx.of(persons).map(Person.LABEL_FORMATTER::format).toList();
            }
            PdfPTable nestedTable = coverPage.createSelectionTable(questionItem, names, 3);
            PdfPCell nestedTableCell = new PdfPCell(nestedTable);
            nestedTableCell.setColspan(2);
            currentTable.addCell(nestedTableCell);
        }
    }

    @SneakyThrows
    private void addImageFullWidth(QuestionItem2 imageSpacer) {
        try {
            // Same rule as for explanations: the open table is ended only for an image that wants
            // its own table while no row limit runs.
            boolean newTable = coverPage.startsOwnTable(imageSpacer) && coverPage.remainingRows < 0;
            if (newTable) {
                flushTable(0);
            }
            startTable(!newTable, imageSpacer.getColumnWidths());

            coverPage.addFullWidthImage(imageSpacer, currentTable);

        } catch (IOException ex) {
            CoverPageBase.LOGGER.log(Level.SEVERE, "cannot happen", ex);
            throw new DocumentException(ex);
        }
        if (hasColumns()) {
            flushTable(0);
        }
    }

    private void addManualPageBreak() {
        if (!coverPage.manualPageBreaksEnabled()) {
            return;
        }
        // In a block kept together (an exam part) the rows so far are written before the new page
        // and the rest is kept together after it; otherwise the page would break before the block.
        boolean keepTogether = keepTogetherTable != null;
        if (keepTogether) {
            endKeepTogether();
        } else {
            flushTable(0);
        }
        coverPage.addPageBreak(document);
        if (keepTogether) {
            beginKeepTogether();
        }
    }

    private void addManualPaperDistance(QuestionItem2 spacerEntry) {
        flushTable(0);
        // The distance goes into a table of its own between two flushes, so it never joins the
        // rows around it; the spacer-width table opened afterwards keeps the following rows only
        // if their widths match.
        startTable(false, coverPage.getSpacerWidths());
        coverPage.addDistance(document, currentTable, spacerEntry.getDistance());
        flushTable(0);
        startTable(false, coverPage.getSpacerWidths());
    }

    private void beginKeepTogether() {
        flushTable(0);

        savedBlockFlag = inBlock;

        // The holder has one column and no padding or spacing, so it adds no space of its own
        // around the tables it holds.
        keepTogetherTable = coverPage.createTable(1);
        keepTogetherTable.setKeepTogether(true);
        keepTogetherTable.setWidthPercentage(100);
        keepTogetherTable.getDefaultCell().setPadding(0);
        keepTogetherTable.setSpacingBefore(0);
        keepTogetherTable.setSpacingAfter(0);
    }

    private void endKeepTogether() {
        flushTable(0);
        // The holder becomes the current table and keepTogetherTable is cleared before the second
        // flush, so that flush writes the holder to the document instead of adding it into itself.
        currentTable = keepTogetherTable;
        savedBlockFlag = false;
        keepTogetherTable = null;
        flushTable(0);
    }

    private void beginColumns() {
        flushTable(0);

        columnCells = new LinkedList<>();
        columnCells.add(newColumnCell());

        // park current table
        tableParker.park(currentTable);

        currentTable = null;
    }

    @SneakyThrows
    private void endColumns(QuestionItem2 spacerEntry) {
        flushTable(0);

        // The column count must be at least 1, because it is used as a divisor.
        int numColumns = spacerEntry.getColumnCount();
        PdfPTable table = TableFactory.createTableByColumns(numColumns);

        // Cells fill the grid row by row. Outer sides get no padding and inner sides get 0.05 cm
        // each; with 3 columns, cells 0 to 4 land in columns 0, 1, 2, 0, 1.
        for (int i = 0; i < columnCells.size(); i++) {
            int col = i % numColumns;
            PdfPCell cell = columnCells.get(i);
            cell.setPaddingRight(col == (numColumns - 1) ? 0 : UnitConverter.cmToPoints(0.05f));
            cell.setPaddingLeft(col == 0 ? 0 : UnitConverter.cmToPoints(0.05f));
            table.addCell(cell);
        }

        // fill up the last row with empty cells
        int numMissingColCells = columnCells.size() % numColumns;
        if (numMissingColCells != 0) {
            for (int i = numMissingColCells; i < numColumns; i++) {
                PdfPCell cell = new PdfPCell();
                cell.setBorder(Rectangle.NO_BORDER);
                cell.setPadding(0);
                table.addCell(cell);
            }
        }

        table.setSpacingBefore(0);
        table.setSpacingAfter(0);

        // Inside a keep-together block the grid becomes one borderless cell of the holder;
        // otherwise it goes straight to the document.
        if (keepTogetherTable != null) {
            PdfPCell cell = new PdfPCell(table);
            cell.setBorder(Rectangle.NO_BORDER);
            keepTogetherTable.addCell(cell);
        } else {
            document.add(table);
        }

        columnCells = null;

        // unpark table to continue with the previous table
        currentTable = tableParker.unpark();
    }

    private void startTable(boolean forceNewTable, float[] widths) {
        startTableWithRow(forceNewTable, widths, null);
    }

    /**
     * A table is created when none is open, when both width arrays exist and differ in content, or
     * when the row limit has reached 0; otherwise the row joins currentTable. forceNewTable never
     * creates a table by itself: it only keeps the spacing before a table that was created because
     * none was open. Each call lowers a running row limit by one.
     */
    private void startTableWithRow(boolean forceNewTable, float[] widths, QuestionItem2 questRow) {
        boolean newTable = currentTable == null;
        boolean newColumns = false;
        // Example: widths {1, 3} after {1, 3} keep the table, while {2, 2} after {1, 3} flush it
        // and start another.
        if (!newTable && widths != null && lastWidths != null) {
            if (!Arrays.equals(widths, lastWidths)) {
                newColumns = true;
            }
        }

        if (newTable || newColumns || coverPage.remainingRows == 0) {
            if (widths == null) {
                widths = lastWidths;
            } else {
                lastWidths = widths;
            }

            if (!newTable) {
                flushTable(0);
            }

            currentTable = coverPage.createRowTable(widths, document.right() - document.left(), questRow);

            if (newColumns || !forceNewTable || coverPage.remainingRows == 0) {
                currentTable.setSpacingBefore(0);
            }
        }
        if (coverPage.remainingRows >= 0) {
            coverPage.remainingRows--;
        }
    }

    @SneakyThrows
    void flushTable(float addHeight) {
        coverPage.finishTable(currentTable);

        if (currentTable != null) {
            // Spacing after is cleared; the only space added after a flushed table here comes from
            // addHeight.
            currentTable.setSpacingAfter(0);

            // Rows go straight to the document when no keep-together block is open, when the
            // block was opened while inBlock was set, or when they are in the cell list of a
            // document that lays out its cells itself (two-column answer sheets): no holder can
            // take that list.
            if (keepTogetherTable == null || savedBlockFlag || currentTable instanceof PdfCellList) {
                try {
                    if (hasColumns()) {
                        // get last column cell
                        PdfPCell lastCell = columnCells.getLast();
                        lastCell.addElement(currentTable);
                        if (!inBlock) { // start next column cell
                            columnCells.add(newColumnCell());
                        }
                    } else {
                        document.add(currentTable);
                    }
                } catch (DocumentException ex) {
                    {
                        if (!(ex.getCause() instanceof PageBreakException)) {
                            CoverPageBase.LOGGER.log(Level.SEVERE, "", ex);
                        }
                    }
                    throw ex;
                }
            } else {
                if (hasColumns()) {
                    // get last column cell
                    PdfPCell lastCell = columnCells.getLast();
                    lastCell.addElement(currentTable);
                    if (!inBlock) { // start next column cell
                        columnCells.add(newColumnCell());
                    }
                } else {
                    // Inside the holder each table is wrapped in a borderless cell whose top and
                    // bottom padding take over the table's spacing.
                    PdfPCell cell = new PdfPCell(currentTable);
                    cell.setPaddingTop(currentTable.spacingBefore());
                    cell.setPaddingBottom(currentTable.spacingAfter());
                    cell.setBorder(Rectangle.NO_BORDER);
                    keepTogetherTable.addCell(cell);
                }
            }
        }

        // Padding and reset happen only when a table was pending or a holder is open. For example,
        // flushTable(10) with content already on the page adds a one-cell table of fixed height 10
        // to the document, or a 10-point cell to the holder.
        if (currentTable != null || keepTogetherTable != null) {
            if (addHeight > 0) {
                PdfPCell paddingCell = new PdfPCell();
                paddingCell.setFixedHeight(addHeight);
                paddingCell.setBorder(Rectangle.NO_BORDER);
                if (keepTogetherTable != null) {
                    keepTogetherTable.addCell(paddingCell);
                } else {
                    // only add height if something is already on the current page
                    if (writer.getVerticalPosition(false) < document.top()) {
                        PdfPTable table = coverPage.createTable(1);
                        table.addCell(paddingCell);
                        document.add(table);
                    }
                }
            }

            // Setting the counter to 0 ends any running row limit: the next startTable finds no
            // table, creates one and lowers the counter to -1.
            currentTable = null;
            coverPage.remainingRows = 0;
        }
    }

    /**
     * Empty, borderless cell without padding that collects the tables flushed for one grid
     * position.
     */
    private PdfPCell newColumnCell() {
        PdfPCell cell = new PdfPCell();
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPadding(0);
        return cell;
    }

    /**
     * Writes the pending table, which would otherwise stay unwritten after the last row; while a
     * keep-together block is open, the table only goes into the holder.
     */
    public void flush() {
        flushTable(0);
    }

    @SneakyThrows
    public void addRow(QuestionItem2 row) {
        // lastRow is updated only after the handler returns normally, and row types that are not
        // valid on paper throw a DocumentException that SneakyThrows lets through.
        switch (row.getType()) {
            case DOZENT_SELECT:
                addDozentSelect(row);
                break;
            case TUTOR_SELECT:
                addTutorSelect(row);
                break;
            case TITLE:
                addTitle(row);
                break;
            case SUB_HEADING:
                addSubHeading(row);
                break;
            case SCALE_FOOTER:
                addScaleFooter();
                break;
            case SCALE_HEADING:
                addScaleHeading(row);
                break;
            case BATTERY:
                addBattery(row);
                break;
            case QUESTION:
                addQuestion(row);
                break;
            case EXPLANATION:
                addExplanation(row);
                break;
            case IMAGE_FULL_WIDTH:
                addImageFullWidth(row);
                break;
            case MANUAL_PAPER_PAGE_BREAK:
                addManualPageBreak();
                break;
            case MANUAL_PAPER_DISTANCE:
                addManualPaperDistance(row);
                break;
            case PERMUTATION_SELECTION:
                addPermutationSelection(row);
                break;
            case KEEP_TOGETHER_BLOCK_START:
                beginKeepTogether();
                break;
            case KEEP_TOGETHER_BLOCK_END:
                endKeepTogether();
                break;
            case COLUMNS_BLOCK_START:
                beginColumns();
                break;
            case COLUMNS_BLOCK_END:
                endColumns(row);
                break;
            case BLOCK_START:
                if (hasColumns()) {
                    inBlock = true;
                }
                break;
            case BLOCK_END:
                if (hasColumns()) {
                    inBlock = false;
                    // start a new column cell to prepare
                    columnCells.add(newColumnCell());
                }
                break;
            case ITERATING_DOZENT_SELECT:
                throw new DocumentException("illegal QuestRowType for paper quest " + row.getType());
            default:
                throw new DocumentException("unknown qr-type " + row.getType());
        }
        lastRow = row;
    }
}
