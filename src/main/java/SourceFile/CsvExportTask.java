/*
 * Writes participant raw data as delimited text. The output has a two-line header: line one is
 * row1, row2 and row4 joined, and line two is row3. After that comes one line per filtered
 * participant: name and identity cells, answer cells for each active question, then time,
 * extra-question and custom-field cells. Each row is gathered in a Vector and printed through
 * writeRowWithOptions, which escapes cells with the configured delimiters. When hasImages is true,
 * setOutputFile must run before execute. It points the CSV at a fixed file next to the chosen
 * target and creates an image folder. execute then fills that folder with half-size PNGs of image
 * comments and, in its finally block, zips the CSV and the images into the chosen file. Subclasses
 * reshape the output through isCompact, showScanFiles, hasImages, getExtraColumn and the delimiter
 * and charset getters.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import org.jetbrains.annotations.NotNull;

public class CsvExportTask extends ActionTask {

    private static final Logger LOGGER = Logger.getLogger(CsvExportTask.class.getName());

    protected File outputFile;

    private File imageDir;
    private File dataFile;

    private boolean exportAsText;

    /**
     * Builds a new QuotingCsvEscaper on each call; execute does not use it and formats comments
     * with PlainExportLayout instead.
     */
    public static TextFormatter newExporter() {
        return new QuotingCsvEscaper();
    }

    @Override
    public void execute() throws DataException {
        final TextEncoding charsetOption = getCharset();
        // Try-with-resources closes the writer before the finally block runs, so the CSV is
        // complete on disk when it is zipped with the images.
        try (PrintWriter pw = new PrintWriter(outputFile, charsetOption.getCharsetName())) {
            String columnDelimiter = getColumnDelimiter();
            String textDelimiter = getTextDelimiter();
            String decimalSeparator = getDecimalSeparator();
            DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance(Messages
                    .getLocale2());
            // Only the first character of the configured separator is used, so a setting such as
            // ",." acts as ",".
            dfs.setDecimalSeparator(decimalSeparator.charAt(0));

            // row1 holds the identity columns, row2 the question columns and row4 the trailing
            // metadata columns, and together they make header line one. row3 becomes header line
            // two, with option labels under their questions. The same variables are reused for
            // each participant's cells further down.
            Vector row1 = new Vector();
            Vector row2 = new Vector();
            Vector row3 = new Vector();
            Vector row4 = new Vector();
            Hashtable htable = new Hashtable();

            // Used only for online portal comments. It turns off quoting, line breaks and
            // normalization, and escaping happens later in writeRowWithOptions.
            TextFormatter fmt = new PlainExportLayout(this);

            row1.add(Messages.getString("participants.last.name"));
            row1.add(Messages.getString("participants.first.name"));
            row1.add(Messages.getString("participants.idnumber"));
            row1.add(Messages.getString("participant.alias"));
            if (isScanMode())
                row1.add(Messages.getString("participants.permutation"));

            // The time column is always the first metadata column. The scan-files column follows
            // it only when showScanFiles is true, and each participant's row3 has to fill these in
            // the same order.
            row4.add(getTimeColumnTitle());
            if (showScanFiles())
                row4.add(Messages.getString("klausresult.tc.scanfiles"));

            // Each extra question adds one header column with its canonical-language label. A null
            // list adds none and also skips the answer loop for each participant.
            List zusatzfragen = ExamStructurePerspective.activateView();
            if (zusatzfragen != null) {
                for (Object obj : zusatzfragen) {
                    Frage quest = (Frage) obj;
                    final String qtext = quest.getLabel(Language.CANONICAL_LANGUAGE);
                    row4.add(qtext);
                }

            }

            // Stays empty when custom fields are off, so the per-participant loop over it adds
            // nothing. Otherwise slot i marks whether free parameter i + 1 has a non-blank
            // description. Only those parameters get a header column and, later, a value column.
            boolean[] exportParamsFields = new boolean[0];
            if (hasCustomFields()) {
                exportParamsFields = new boolean[10];
                for (int i = 0; i < 10; i++) {
                    final TextSetting2 p = ParticipantForm.getFreeDbParam(i + 1);
                    final String description = p.getValue(Application.getDatabase());
                    exportParamsFields[i] = !Stuff.isBlank(description, true);
                    if (exportParamsFields[i])
                        row4.add(description);
                }
            }

            Vector active = KlausApplication.getActiveQuestions();

            final FragenkatalogQuestionCatalog examModel = KlausApplication.getExamModel();
            final String optUseExtId = examModel.getSetting(CatalogSetting.USE_EXTID_IN_RAWDATA);
            // Boolean.parseBoolean treats null and any text other than a case-insensitive "true"
            // as false, so external ids are used only when the setting is explicitly true.
            boolean useExtId = Boolean.parseBoolean(optUseExtId);
            for (Object obj : active) {
                Frage quest = (Frage) obj;
                String extId = quest.getExternalId();
                if (extId != null && useExtId) {
                    row2.add(extId);
                } else {
                    // Double quotes and semicolons are removed and the text trimmed. A question
                    // left empty after that falls back to the localized no-question-text label.
                    String text = KlausApplication.getQuestionText(quest, false)
                            .replaceAll("[\";]", "").trim();
                    if (text.isEmpty())
                        text = Messages.getString("dquestion.noquestiontext");
                    row2.add(text);
                }

                // Records the column index where this question's answers start, counted from zero
                // across row1 and row2, less one: row3 is written with a leading delimiter, so
                // its cell k lands in column k + 1; row3 uses this index to pad its option labels
                // under the right question.
                htable.put(quest, (row1.size() + row2.size() - 2));
                // A choice question spans one column per answer and a free-text question spans
                // one. The title fills the first column and blanks fill the rest, so a four-answer
                // question adds its title and three empty cells.
                int width = quest.isFreetext() ? 1 : quest.getAnswerCount();
                for (int i = 0; i < width - 1; i++)
                    row2.add("");
                if (quest.isFreetext() && hasImages()) {
                    // Adding a char to a String yields a String, so the image column header
                    // becomes "bild_" followed by the external id, or plain "bild" when there is
                    // none.
                    String suffix = extId != null ? '_' + extId : "";
                    row2.add("bild" + suffix);
                }

            }
            // col counts the cells already in row3. Blanks are appended until the question's
            // recorded index is reached, so each block of option labels starts under its question
            // title.
            int col = 0;
            for (Object o : active) {
                Frage quest = (Frage) o;
                int index = (Integer) htable.get(quest);
                while (col < index) {
                    row3.add("");
                    col++;
                }
                // Choice questions label each option with its attribute text when external ids are
                // on and the attribute exists, and otherwise with the raw value. Free-text
                // questions get their external id or a blank, plus one blank under the image
                // column.
                if (!quest.isFreetext()) {
                    List<String> values = quest.getValues(Language.getDefaultLanguage());
                    for (String value : values) {
                        final String optionText = quest.getAttribute(value);
                        if (optionText != null && useExtId) {
                            row3.add(optionText);
                        } else {
                            row3.add(value);
                        }
                        col++;
                    }
                } else {
                    String extId = quest.getExternalId();
                    if (extId != null && useExtId) {
                        row3.add(extId);
                    } else {
                        row3.add("");
                    }
                    col++;
                    if (hasImages()) {
                        row3.add("");
                        col++;
                    }

                }
            }

            // One blank per metadata column lets header line two run across the full width of
            // header line one.
            for (int i = 0; i < row4.size(); i++) {
                row3.add("");
            }

            // row1 is printed without a leading delimiter, while row2 and row4 each begin every
            // cell with one, so all three continue the same line until println. row3 therefore
            // starts with a delimiter, which puts its first cell in column one.
            writeRowWithOptions(row1, pw, true, columnDelimiter, textDelimiter);
            writeRow(row2, pw, columnDelimiter, textDelimiter);
            writeRow(row4, pw, columnDelimiter, textDelimiter);
            pw.println();
            writeRow(row3, pw, columnDelimiter, textDelimiter);
            pw.println();

            List testees = KlausApplication.getFilteredParticipants();
            for (int i = 0; i < testees.size(); i++) {
                // Progress is reported at participants 1, 11, 21 and so on, not on every row.
                if (i % 10 == 1)
                    fireProgress(i, testees.size(), Messages
                            .getString("klausexport.pr.exporting.rawdata"), Messages
                            .getString("klausexport.pr.exporting"));
                Course testee = (Course) testees.get(i);
                Person person = testee.getLecturer();

                HashMap rawdata = testee.getRawDataMap();

                row1 = new Vector();
                row2 = new Vector();
                row3 = new Vector();

                row1.add(person.getLastName());
                row1.add(person.getFirstName());
                row1.add(testee.getKvvId());
                row1.add(person.getCode());
                if (isScanMode())
                    row1.add(KlausApplication.getPermutationName(testee));

                // Free-text points are formatted with at least one fraction digit and the
                // configured decimal separator, so a value of 2 prints as "2,0" when the separator
                // is a comma.
                DecimalFormat df = new DecimalFormat();
                df.setMinimumFractionDigits(1);
                df.setDecimalFormatSymbols(dfs);

                for (Object o : active) {
                    Frage quest = (Frage) o;
                    if (quest.isFreetext()) {
                        // In the online portal a free-text cell carries the participant's first
                        // comment as text, formatted with the exportAsText flag. In scan mode it
                        // carries the points instead.
                        if (isOnlinePortal()) {
                            String comment = ScoreCache
                                    .getFirstComment(testee, quest, DataSourceType.NORMAL);
                            row2.add(fmt.format(Stuff.toText(comment), exportAsText));
                        } else {
                            Integer points = ScoreCache.getPoints(testee, quest);
                            String ptString = "";
                            // The points cell is left empty only when compact mode is on, the
                            // participant has no raw data and the points are zero. In every other
                            // case the number is written.
                            if (!isCompact() || !rawdata.isEmpty() || points != 0) {
                                double p = ExamCourse.thousandthsToDouble(points);
                                ptString = df.format(p);
                            }
                            row2.add(ptString);
                        }

                        if (hasImages()) {
                            // Only the first image comment is exported. It is converted to a small
                            // PNG, its file name goes into the cell, and a copy goes into imageDir
                            // for the zip. A null tmp in the handler means the conversion failed;
                            // otherwise the copy did.
                            List<ImageComment> imageComments = ImageComment.findForPersonAndEvent(testee, testee.getLecturer(), quest, false);
                            if (!imageComments.isEmpty()) {
                                File file = imageComments.get(0).getImageFile();
                                File tmp = null;
                                try {
                                    tmp = convertToSmallPng(file);
                                    row2.add(tmp.getName());
                                    final File target = new File(imageDir, tmp.getName());
                                    Stuff.copyFile(tmp, target);
                                } catch (IOException e) {
                                    if (tmp == null)
                                        LOGGER.log(Level.SEVERE, "Could not convert "
                                                + file.getName() + " to compressed PNG", e);
                                    else
                                        LOGGER.log(Level.SEVERE, "Could not copy file "
                                                + tmp.getName() + " to "
                                                + imageDir.getAbsolutePath(), e);
                                }
                            } else {
                                row2.add("");
                            }
                        }
                    } else {
                        // Each option of a choice question gets "1" when the participant selected
                        // it and "0" when not. In compact mode a participant without raw data gets
                        // blanks instead of zeros.
                        List gchoices = ScoreCache.getChoiceAnswers(quest, testee);

                        List<String> choices = quest.getValues(Language.getDefaultLanguage());
                        for (String choice : choices) {
                            String yn = "0";
                            if (gchoices.contains(choice)) {
                                yn = "1";
                            } else if (isCompact() && rawdata.isEmpty()) {
                                yn = "";
                            }
                            row2.add(yn);
                        }
                    }
                }

                // In the online portal the time cell becomes the submission time only when exactly
                // one vote without a token exists; otherwise it keeps the getExtraColumn value.
                String extraCol = getExtraColumn();
                if (Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)) {
                    List votes = VoteRepository.findRawIdsWithoutToken(testee);
                    if (votes.size() == 1) {
                        Map<Integer, SurveyParticipation> voteMap = VoteRepository.loadVoteMap(votes);
                        Map.Entry<Integer, SurveyParticipation> entry = voteMap.entrySet().iterator()
                                .next();
                        SurveyParticipation value = entry.getValue();
                        extraCol = Stuff.formatDate(value.getTimeRep());
                    }
                    row3.add(extraCol);
                } else {
                    // In scan mode the time cell comes from the first raw-data entry in HashMap
                    // iteration order. With showScanFiles, every entry's file name follows, joined
                    // with '#', as in "a.tif#b.tif". A participant without raw data gets only the
                    // extra-column value.
                    Iterator it = rawdata.keySet().iterator();
                    if (it.hasNext()) {
                        Object next = it.next();
                        ScanEntry se = (ScanEntry) rawdata.get(next);
                        row3.add(Stuff.formatDate(se.getFileDate()));
                        if (showScanFiles()) {
                            StringBuilder sb = new StringBuilder(se.getFileName());
                            while (it.hasNext()) {
                                next = it.next();
                                se = (ScanEntry) rawdata.get(next);
                                sb.append('#').append(se.getFileName());
                            }
                            row3.add(sb.toString());
                        }
                    } else {
                        row3.add(extraCol);
                    }
                }

                // Each extra question adds one cell of joined free-text answers, in the same order
                // as its header columns.
                if (zusatzfragen != null) {
                    for (Object obj : zusatzfragen) {
                        Frage frage = (Frage) obj;
                        String zustext = ScoreCache.joinFreeTextAnswers(testee, frage);
                        row3.add(zustext);
                    }
                }

                // Only parameters flagged in the header loop get a cell, and a blank attribute is
                // written as an empty string so the columns stay aligned.
                for (int p = 0; p < exportParamsFields.length; p++)
                    if (exportParamsFields[p]) {
                        String s = testee.getFreeAttribute(p + 1);
                        if (Stuff.isBlank(s, true))
                            row3.add("");
                        else
                            row3.add(s);
                    }

                // Uses the same print pattern as the header: row1 without a leading delimiter,
                // then row2 and row3 continuing the line, and println ends the participant's line.
                writeRowWithOptions(row1, pw, true, columnDelimiter, getTextDelimiter());
                writeRow(row2, pw, columnDelimiter, getTextDelimiter());
                writeRow(row3, pw, columnDelimiter, getTextDelimiter());

                pw.println();
            }
        } catch (IOException e) {
            // Failures to open or write the output file are reported with its absolute path
            // instead of being thrown.
            ErrorReporter.handle(Messages.getString(
                    "klausexport.er.could.not.open", outputFile.getAbsolutePath()), e,
                    true, null, getClass());
        } finally {
            // Runs even after an error. The zip holds the CSV first, then everything in imageDir,
            // and a null listing counts as no images. Whether zipping succeeds or fails, the
            // zipped files and the image folder are deleted afterwards, and any DataException from
            // zipping is rethrown.
            if (hasImages()) {
                File[] files = imageDir.listFiles();
                if (files == null)
                    files = new File[0];
                File[] zipset = new File[files.length + 1];
                zipset[0] = outputFile;
                System.arraycopy(files, 0, zipset, 1, files.length);
                try {
                    ZipUtil.zipFiles(dataFile, zipset, this);
                } catch (DataException e) {
                    throw e;
                } finally {
                    for (File file : zipset)
                        file.delete();
                    imageDir.delete();
                }
            }
        }
    }

    /**
     * The heading reads submission time when the online portal feature is allowed and scan time
     * otherwise.
     */
    String getTimeColumnTitle() {
        return Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL)
                ? Messages.getString("klausresult.tc.submissiontime")
                : Messages.getString("klausresult.tc.scantime");
    }

    /**
     * Default value for the time cell when nothing else fills it; subclasses can override it.
     */
    protected String getExtraColumn() {
        return "";
    }

    /**
     * Scan mode and online-portal mode are the two opposite outcomes of the same feature check.
     */
    protected boolean isScanMode() {
        return !Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL);
    }

    protected boolean isOnlinePortal() {
        return Initializer.isFeatureAllowed(Feature.ONLINE_PORTAL);
    }


    /**
     * Halves both dimensions with integer division, so a 2481 by 3507 image becomes 1240 by 1753.
     * The scaled image is drawn into a one-bit image, then redrawn into a second one-bit image
     * with dithering enabled and a Src composite, which replaces pixels instead of blending them.
     * The result is written as PNG to a new temporary file.
     */
    private File convertToSmallPng(File src) throws IOException {
        BufferedImage bigImg = ImageIO.read(src);
        final int tw = bigImg.getWidth() / 2;
        final int th = bigImg.getHeight() / 2;
        BufferedImage mediumImg = new BufferedImage(tw, th, BufferedImage.TYPE_BYTE_BINARY);
        final Image image = bigImg.getScaledInstance(tw, th, Image.SCALE_DEFAULT);
        mediumImg.getGraphics().drawImage(image, 0, 0, null);

        BufferedImage img = new BufferedImage(tw, th, BufferedImage.TYPE_BYTE_BINARY);
        Graphics2D graphics2D = img.createGraphics();
        try {
            graphics2D.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
            AlphaComposite composite = AlphaComposite.Src;
            graphics2D.setComposite(composite);
            graphics2D.drawImage(mediumImg, 0, 0, null);
        } finally {
            graphics2D.dispose();
        }

        File file = TempFiles.createTempFile("imagecomment", ".png");
        ImageIO.write(img, "png", file);
        return file;
    }

    /**
     * Returns false here, so zeros are always written; an overriding subclass can switch on blank
     * cells for participants without raw data.
     */
    boolean isCompact() {
        return false;
    }

    protected boolean showScanFiles() {
        return false;
    }

    /**
     * Custom fields are exported only when neither two-sheet printing nor online mode is active.
     */
    protected boolean hasCustomFields() {
        return !KlausApplication.isTwoSheetPrint() && !KlausApplication.isOnlineMode();
    }

    /**
     * Falls back to the panel default when the user setting is null or empty.
     */
    @NotNull
    protected String getDecimalSeparator() {
        String decimalSeparator = Config.getSetting("user.dec_sep");
        if (Stuff.isNullOrEmpty(decimalSeparator))
            decimalSeparator = String.valueOf(CsvDelimiterPanel.DECIMAL_SEPARATOR_DEFAULT);
        return decimalSeparator;
    }

    /**
     * Defaults to a double quote when no text delimiter is configured.
     */
    protected String getTextDelimiter() {
        String textDelimiter = Config.getSetting("user.text_delim");
        if (Stuff.isNullOrEmpty(textDelimiter))
            textDelimiter = Character.toString('\"');
        return textDelimiter;
    }

    /**
     * Defaults to a semicolon when no column delimiter is configured.
     */
    protected String getColumnDelimiter() {
        String columnDelimiter = Config.getSetting("user.column_delim");
        if (Stuff.isNullOrEmpty(columnDelimiter))
            columnDelimiter = Character.toString(';');
        return columnDelimiter;
    }

    protected TextEncoding getCharset() {
        return TextEncoding.UTF_8;
    }

    private void writeRow(Vector<String> row2, PrintWriter pw, String columnDelimiter, String textDelimiter) {
        writeRowWithOptions(row2, pw, false, columnDelimiter, textDelimiter);
    }

    /**
     * skipEscapes only suppresses the delimiter before the first cell; every cell is still escaped
     * through Stuff.escapeCsv. No line end is printed, so the caller decides where lines break.
     */
    private void writeRowWithOptions(Vector<String> row2,
                                     PrintWriter pw,
                                     boolean skipEscapes,
                                     String columnDelimiter,
                                     String textDelimiter) {
        for (int i = 0; i < row2.size(); i++) {
            if (!skipEscapes || i > 0)
                pw.print(columnDelimiter);
            pw.print(Stuff.escapeCsv(columnDelimiter, textDelimiter, row2.elementAt(i)));
        }
    }

    @Override
    public String getName() {
        return Messages.getString("klausexport.in.exporting.csv");
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.SINGLE;
    }

    /**
     * Must run before execute. With images on, the chosen file becomes the zip target, the CSV is
     * written as "daten.csv" beside it and PNGs go into the "imagecommentpngs" folder there.
     */
    public void setOutputFile(File exportFile) {
        if (hasImages()) {
            this.dataFile = exportFile;
            imageDir = new File(exportFile.getParentFile(), "imagecommentpngs");
            imageDir.mkdir();
            final File file = new File(exportFile.getParentFile(), "daten.csv");
            outputFile = file;
        } else {
            this.outputFile = exportFile;
        }
    }

    /**
     * Passed on to the formatter for online portal comments only.
     */
    public void setExportAsText(boolean exportAsText) {
        this.exportAsText = exportAsText;
    }

    /**
     * Returns false here, so no image columns, folder or zip are produced unless a subclass
     * overrides it.
     */
    boolean hasImages() {
        return false;
    }
}
