/*
 * Generates result documents for a list of courses and mails each recipient their own files.
 * execute first resets and prepares the mail through sendMail, picks a PDF or DOCX exporter,
 * optionally renders ranking files per language and one combined ranking document, and prepares
 * report sections shared by all courses. It then walks each course in up to three passes: all
 * lecturers, additional lecturers as tutors, and individually selected recipients. Each pass calls
 * generateDocuments, builds attachments from files in one temporary directory and sends one
 * message per address through resolveResultName; persons whose send succeeds collect in sentTo,
 * and missing addresses go to addFailure.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Logger;

import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;

import lombok.SneakyThrows;

import org.jetbrains.annotations.Nullable;

public class ResultMailTask extends MailAction {
    private static final Logger logger = Logger.getLogger(ResultMailTask.class.getName());

    /**
     * Replaced in each execute according to outputFormat; generateDocuments reconfigures and runs
     * it for a course, and its getFileName results name the files inside the result directory.
     */
    private ExportBase generator;
    private boolean separateFiles = false;
    /**
     * When true, the first pass mails every lecturer of each course, selected recipients who are
     * lecturers are skipped in the third pass, and all lecturers decide which languages are
     * rendered.
     */
    private boolean includeAll = true;
    /**
     * When true, additional lecturers of a course that has questions get the rt3 document, and
     * selected recipients who are additional lecturers are skipped in the third pass.
     */
    private boolean tutorResults;
    private boolean includeTypeOne;
    private boolean includeTypeTwo;
    /**
     * Persons to address one by one; null turns the third pass off and, without includeAll, leaves
     * the language recipient list empty.
     */
    private ArrayList<Person> selectedRecipients;
    private List<Course> targets;
    private boolean multiLanguage;
    private boolean withCombinedFile;
    private Date startDate;
    private Date endDate;
    private String subjectKey;
    private boolean useSecretariat;
    private boolean categoryMode;
    private ResultFormat outputFormat;
    /**
     * Per course, per person and per report type, the string the generator reported; filled by
     * generateDocuments, emptied at the start of execute and read by the checks that skip persons.
     */
    private Map<Course, Map<Person, Map<ReportType, String>>> generatedFiles = new HashMap<>();

    /**
     * The language used for the results; may be {@code null}.
     */
    @Nullable
    private Language language;

    /**
     * Passed with language to chooseLanguage and to the generator's initialize.
     */
    private boolean useDefaultLanguage;

    private Map<ReportType, int[]> pageRanges;
    /**
     * Persons whose send returned an empty result; emptied by sendMail and handed out as the same
     * list by getResults.
     */
    private final List<Person> sentTo = new LinkedList<>();

    @Override
    protected void sendMail() throws DataException {
        // Emptying before the base preparation means each run reports only its own recipients;
        // execute calls this before anything else.
        sentTo.clear();
        super.sendMail();
    }

    @Override
    @SneakyThrows
    public void execute() {
        sendMail();
        // Any format other than PDF, null included, selects the DOCX exporter.
        if (outputFormat == ResultFormat.PDF) {
            generator = new PdfExporter();
        } else {
            generator = new DocxExporter();
        }

        generator.setProgressRanges(pageRanges);
        // Dropping the previous run's entries keeps the skip checks limited to files made in this
        // run.
        generatedFiles.clear();

        ReportType rt1 = LecturerDetailReport.getReportType();
        ReportType rt2 = LecturerProfileSection.getReportType();
        ReportType rt3 = TutorReportSettings.getReportType();
        RankingReport gr = RankingReport.getInstance();

        File resultDir;

        try {
            // All documents of this run go into one new temporary directory; if it can't be
            // created, the run ends with a DataException.
            resultDir = TempFiles.createTempDir("result");
        } catch (IOException e) {
            throw new DataException(Messages.getString("generic.could.not.open.tempfile"), e);
        }

        /*
         * Manche Dateien werden für alle Ergebnisse gleich erzeugt, deswegen
         * sollen sie nur einmal erzeugt werden.
         */
        int targetLength = targets.size();
        // Requires at least one course, since get(0) throws IndexOutOfBoundsException on an empty
        // list; the first course's evaluation drives language choice, the per-language rankings
        // and the area of the combined file.
        Evaluation firstTarget = targets.get(0).getEvaluation();

        Map<Language, String[]> langFiles = new HashMap<>();

        // Renders ranking documents per language once and keeps their absolute paths in langFiles,
        // so each lecturer mail later attaches the set for that lecturer's chosen language without
        // rendering again.
        if (multiLanguage) {
            List<Person> allLecturers = new ArrayList<>();

            for (Course c : targets) {
                allLecturers.addAll(c.getAllLecturers());
            }

            // With includeAll every lecturer of every course counts; otherwise only selected
            // recipients who lecture in one of the courses; with neither, the list stays empty and
            // no language files are made.
            List<Person> finalRecipients = new ArrayList<>();
            if (includeAll) {
                finalRecipients.addAll(allLecturers);
            } else if (selectedRecipients != null) {
                for (Person p : selectedRecipients) {
                    if (allLecturers.contains(p)) {
                        finalRecipients.add(p);
                    }
                }
            }

            // One language is added per recipient and course pair, so a language can appear
            // several times; 2 recipients and 3 courses give 6 entries, and each repeat renders
            // again and overwrites its langFiles entry.
            final List<Language> usedLanguages = new ArrayList<>();
            for (Person p : finalRecipients) {
                for (Course target : targets) {
                    final Language chosen = gr.chooseLanguage(
                            p,
                            useDefaultLanguage, target.getLanguagesInGroups(),
                            language, firstTarget);

                    usedLanguages.add(chosen);
                }
            }

            ResultDocumentTask rdt = new ResultDocumentTask();
            Vector<EvaluationSet> sections = null;
            LimitReachedException error = null;

            for (Language currentLanguage : usedLanguages) {
                // Each language gets its own subdirectory under the result directory, named by its
                // two-letter code.
                File langdir = new File(resultDir + File.separator + currentLanguage.getTwoLetterCode());
                langdir.mkdir();

                // A LimitReachedException is kept in error and passed to configure, so the run
                // goes on and the report task receives the error together with the sections.
                try {
                    BaseEvalData vcr = BaseEvalData.create(firstTarget);
                    sections = RankingReport.getInstance().createRankings(
                            firstTarget, EventScope.EVAL,
                            true, currentLanguage, vcr,
                            null);
                } catch (LimitReachedException e) {
                    error = e;
                }

                rdt.configure(
                        langdir.getPath(),
                        sections,
                        error,
                        new ExportFileNamer(firstTarget, outputFormat.getExtension()),
                        EnumSet.of(outputFormat), null, null, null,
                        currentLanguage
                );

                rdt.execute();

                List<String> paths = rdt.getResultFilesProduced().stream().
                        map(resultFile -> resultFile.getFile().getAbsolutePath()).toList();

                // The produced files are stored as absolute paths keyed by language, ready to be
                // attached per recipient.
                langFiles.put(currentLanguage, paths.toArray(new String[paths.size()]));
            }
        }

        List<ResultFile> combinedDocs = new ArrayList<>();

        // With withCombinedFile, one ranking report for the first course's area is written into
        // the result directory, named by groupingGraphPattern applied to the area's published
        // evaluations; its files go to every lecturer mail, while without it combinedDocs stays
        // empty.
        if (withCombinedFile) {
            RankingReportTask rankingTask = new RankingReportTask();
            Area2 group = firstTarget.getArea();

            String groupingClassName = MiscellaneousSettings.groupingGraphPattern.format(group.getPublishedEvaluations());
            SafeFileNamer fileNamer = new SafeFileNamer(groupingClassName);

            rankingTask.configure(
                    group,
                    firstTarget.getSubtitle(),
                    startDate,
                    endDate,
                    false,
                    true,
                    resultDir.getPath(),
                    null,
                    fileNamer
            );

            rankingTask.execute();

            combinedDocs = rankingTask.getResultFilesProduced();
        }

        ComparisonCache cc = new ComparisonCache();
        PersonRankingCache sc = new PersonRankingCache();

        // The shared sections come from getDefaultSource rather than from the courses: the items
        // of all three report types are resolved in the default language and prepared once for all
        // courses with the two caches.
        Evaluation currentTarget = getDefaultSource();
        Vector<ReportSection> sections = new Vector<>();
        BaseEvalData vcr = BaseEvalData.create(currentTarget);

        Collections.addAll(sections,
                rt1.resolveItems(currentTarget, Language.getDefaultLanguage(), vcr));
        Collections.addAll(sections,
                rt2.resolveItems(currentTarget, Language.getDefaultLanguage(), vcr));
        Collections.addAll(sections,
                rt3.resolveItems(currentTarget, Language.getDefaultLanguage(), vcr));

        /*
         * Vorbereitung der statistischen Daten.
         */

        int compLength = sections.size();
        // The last prepare argument runs from 0 up to 4; with 10 sections, section 4 passes (int)
        // (5 * 4 / 10.0) = 2.
        for (int i = 0; i < compLength; i++) {
            // Fortschritt im allgemeinen Teil
            sections.elementAt(i).prepare(cc, sc,
                    targets, this,
                    0, (int) (5 * i / (compLength * 1.0)));
        }

        // Start creating the individual results
        int processed = 0;
        for (Course target : targets) {
            // The course is set as context before any of its mails are built or sent.
            setContext(target);

            List<Person> lecturers;
            List<Person> coop = null;

            /*
             * Ergebnisse fuer Dozenten
             */

            if (includeAll) {
                lecturers = target.getAllLecturers();

                onResultsCollected(lecturers);

                // processed counts only courses that reach this branch, and the value spans 0 to
                // 95; with 4 courses the values are 0, 23, 47 and 71.
                int progress = (int) (processed++ * 1.0 / targetLength * 95);

                if (!lecturers.isEmpty()) {

                    // Hier erst generieren, da bei keinen Dozenten keine
                    // Ergebnisse erzeugt werden muessen

                    fireProgress(progress, "Ergebnisse generieren",
                            "Dokument erzeugen");

                    // Report types for lecturers follow includeTypeOne and includeTypeTwo; with
                    // both false, rt is empty and the mails carry only language and combined
                    // files.
                    List<ReportType> rt = new ArrayList<>();

                    if (includeTypeOne) {
                        rt.add(rt1);
                    }
                    if (includeTypeTwo) {
                        rt.add(rt2);
                    }

                    // Es müssen immer für alle Ergebnisse generiert werden,
                    // auch wenn nur an einen Dozenten versendet werden soll
                    generateDocuments(rt, resultDir, target);

                    for (Person dozent : lecturers) {
                        String absPath = null;
                        String doz = null;
                        boolean personal = false;

                        {
                            // Skip persons that already have an entry for these report types
                            Map<Person, Map<ReportType, String>> fileMap =
                                    generatedFiles.get(target);
                            boolean filePresent = false;

                            if (fileMap != null) {
                                Map<ReportType, String> personMap = fileMap.get(dozent);

                                for (ReportType reportType : rt) {
                                    if (personMap != null) {
                                        filePresent = personMap.containsKey(reportType);
                                    }
                                }
                            }

                            if (filePresent) {
                                continue;
                            }
                        }

                        // In category mode the address is the course category's email, with no
                        // display name and no CC; otherwise the address from getGender() is used
                        // when useSecretariat is set and it is non-empty, else the lecturer's own
                        // address.
                        if (categoryMode) {
                            if (target.getCategory() != null &&
                                    Stuff.isNotEmpty(target.getCategory().getEmail())) {
                                doz = target.getCategory().getEmail();
                            }
                        } else {
                            // Empfängeradresse des Dozenten bzw. seines Sekretariats bestimmen
                            if (useSecretariat && dozent.getGender() != null &&
                                    Stuff.isNotEmpty(dozent.getGender().getEmail())) {
                                doz = dozent.getGender().getEmail();
                                absPath = "Sekretariat von " + dozent.getFormalName();
                            } else {
                                doz = dozent.getEmail();
                                absPath = dozent.getFormalName();
                                // Only direct mails to the lecturer count as personal, which makes
                                // resolveResultName apply the person's CC addresses.
                                personal = true;
                            }
                        }

                        // Tue das nur, wenn eine Dozenten-Mail-Adresse vorhanden
                        if (Stuff.isNotEmpty(doz)) {
                            // An address that can't be converted is skipped without a failure
                            // entry, unlike a missing one, which ends in addFailure below.
                            InternetAddress iAdr = SettingSupport.toInternetAddress(doz, absPath);
                            if (iAdr == null) {
                                // continue with next recipient
                                continue;
                            }

                            List<MailAttachment> lecturerAttachments = new ArrayList<>();

                            for (ReportType reportType : rt) {
                                final MailAttachment attachment;

                                final String documentFileName = generator.getFileName(reportType, dozent);

                                // A name that is null or equals "null.pdf" gives no attachment;
                                // other names are resolved in the result directory and attached
                                // under a name built from subjectKey.
                                if (documentFileName == null || documentFileName.equals("null.pdf")) {
                                    continue;
                                }

                                final File resultFile = new File(resultDir, documentFileName);

                                attachment = new MailAttachment(
                                        resultFile,
                                        buildResultFileName(target, dozent, reportType, subjectKey,
                                                generator.getFileExtension())
                                );

                                lecturerAttachments.add(attachment);
                            }

                            putAddressName(doz, absPath);
                            // The shared mailer is addressed to this one recipient before the
                            // attachments are added and the message is sent.
                            mailer.setToAddresses(iAdr);

                            if (multiLanguage) {
                                // Das Ergebnis an den mehrsprachigen Attachments
                                // anpassen.

                                Language chosenLanguage = gr.chooseLanguage(
                                        dozent,
                                        useDefaultLanguage, target.getLanguagesInGroups(),
                                        language, firstTarget);

                                // Language files are attached only if that language was rendered
                                // above; otherwise the mail goes without them.
                                if (langFiles.containsKey(chosenLanguage)) {
                                    for (String currentFile : langFiles.get(chosenLanguage)) {
                                        lecturerAttachments.add(new MailAttachment(new File(currentFile)));
                                    }
                                }
                            }

                            for (ResultFile currentFile : combinedDocs) {
                                lecturerAttachments.add(new MailAttachment(currentFile));
                            }

                            try {
                                // The action's common attachments are passed together with this
                                // recipient's files; a failure to attach ends the whole run with a
                                // DataException naming the course.
                                mailer.addAttachments(attachments, lecturerAttachments);
                            } catch (MessagingException e) {
                                throw new DataException("Could not attach result document for " + target.getName(), e);
                            }

                            // An empty result counts as sent: only then is the person added to
                            // sentTo and, outside category mode with MAIL_LOG_FILES allowed, the
                            // send logged with the mailer's send date and the generator's
                            // timestamp.
                            if (Stuff.isEmpty(resolveResultName(dozent, personal))) {
                                // used by other classes
                                sentTo.add(dozent);

                                if (!categoryMode && Initializer.isFeatureAllowed(Feature.MAIL_LOG_FILES)) {
                                    dozent.logSentMail(target,
                                            MailKind.RESULTS, mailer.getSentDate(),
                                            generator.getTimestamp());
                                }
                            }

                        } else if (categoryMode) {
                            // Category mode records the category name and email, or fixed
                            // placeholders where the category or its email is missing; otherwise
                            // the display text and address are recorded.
                            addFailure(target.getCategory() != null
                                            ? "Kategorie: " + target.getCategory().getName()
                                            : "<keine Kategorie>",
                                    target.getCategory() != null &&
                                            target.getCategory().getEmail() != null
                                            ? target.getCategory().getEmail()
                                            : "<keine Kategorie-E-Mail>");
                        } else {
                            addFailure(absPath, doz);
                        }
                    }

                }

            }

            /*
             * Ergebnisse fuer Tutoren
             */

            if (tutorResults) {
                // nur wenn es Tutoren und Fragen gibt
                if (target.hasAdditionalLecturers() && target.hasQuestions()) {
                    // Each tutor gets only the rt3 document, sent to their own address with CC
                    // applied and without language or combined files.
                    List<ReportType> rt = new ArrayList<>();
                    rt.add(rt3);

                    generateDocuments(rt, resultDir, target);

                    coop = target.getAdditionalLecturers();

                    onResultsCollected(coop);

                    for (Person tutor : coop) {
                        Map<Person, Map<ReportType, String>> fileMap =
                                generatedFiles.get(target);

                        // Personen mit vorhandenem Eintrag überspringen
                        if (fileMap != null) {
                            Map<ReportType, String> filesPerPerson = fileMap.get(tutor);

                            if (filesPerPerson != null && filesPerPerson.containsKey(rt3)) {
                                continue;
                            }
                        }

                        String doz;

                        doz = tutor.getEmail();

                        if (Stuff.isNotEmpty(doz)) {
                            String documentFileName = generator.getFileName(rt3,
                                    tutor);
                            putAddressName(doz, tutor.getFormalName());

                            String absPath = new File(resultDir, documentFileName)
                                    .getAbsolutePath();

                            InternetAddress iAdr = SettingSupport.toInternetAddress(doz, tutor.getFormalName());
                            if (iAdr == null) {
                                continue;
                            }

                            mailer.setToAddresses(iAdr);

                            MailAttachment currentAttachment = new MailAttachment(
                                    new File(absPath),
                                    buildResultFileName(
                                            target, tutor,
                                            rt3, subjectKey,
                                            generator.getFileExtension())
                            );

                            try {
                                mailer.addAttachments(attachments,
                                        currentAttachment);
                            } catch (MessagingException e) {
                                throw new DataException("Could not attach tutor result document for "
                                        + target.getName(), e);
                            }

                            String sentMessage = resolveResultName(tutor, true);

                            if (Stuff.isEmpty(sentMessage)) {
                                sentTo.add(tutor);

                                if (Initializer.isFeatureAllowed(Feature.MAIL_LOG_FILES)) {
                                    tutor.logSentMail(target,
                                            MailKind.RESULTS,
                                            mailer.getSentDate(), generator.getTimestamp());
                                }
                            }

                        } else {
                            addFailure(tutor.getFormalName(), doz);
                        }
                    }

                }
            }

            // Selected recipients are matched against this course: lecturers get the type one and
            // two documents, additional lecturers get rt3, and anyone else, or anyone already
            // served by the first two passes, is skipped.
            if (selectedRecipients != null) {
                // Individuelle Adressierung an Dozenten und Tutoren

                lecturers = target.getAllLecturers();

                onResultsCollected(lecturers);

                for (Person recipient : selectedRecipients) {
                    boolean isDoz = lecturers.contains(recipient);
                    boolean isCoop = target.hasAdditionalLecturers() &&
                            target.getAdditionalLecturers().contains(recipient);

                    if (includeAll && isDoz) {
                        continue;
                    }

                    if (tutorResults && isCoop) {
                        continue;
                    }

                    List<ReportType> rt = new ArrayList<>();
                    if (isDoz) {
                        if (includeTypeOne) {
                            rt.add(rt1);
                        }
                        if (includeTypeTwo) {
                            rt.add(rt2);
                        }
                    } else if (isCoop) {
                        rt.add(rt3);
                    } else {
                        continue;
                    }

                    // generateDocuments runs again for every selected recipient that gets this
                    // far.
                    generateDocuments(rt, resultDir, target);

                    Map<Person, Map<ReportType, String>> fileMap =
                            generatedFiles.get(target);
                    boolean filePresent = false;

                    if (fileMap != null) {
                        Map<ReportType, String> filesPerPerson =
                                fileMap.get(recipient);
                        for (ReportType reportType : rt) {
                            if (filesPerPerson != null) {
                                filePresent = filesPerPerson.containsKey(reportType);
                            }
                        }
                    }

                    if (filePresent) {
                        continue;
                    }

                    String doz = recipient.getEmail();

                    // Keine Mail-Adresse vorhanden
                    if (!Stuff.isNotEmpty(doz)) {
                        addFailure(recipient.getFormalName(), doz);
                    } else {
                        InternetAddress iAdr = SettingSupport.toInternetAddress(doz, recipient.getFormalName());
                        if (iAdr == null) {
                            continue;
                        }

                        List<MailAttachment> lecturerAttachments = new ArrayList<>();

                        for (ReportType reportType : rt) {
                            final MailAttachment attachment;

                            String documentFileName = generator.getFileName(reportType, recipient);
                            if (documentFileName == null || documentFileName.equals("null.pdf")) {
                                continue;
                            }

                            String absPath = new File(resultDir, documentFileName)
                                    .getAbsolutePath();

                            attachment = new MailAttachment(new File(absPath),
                                    buildResultFileName(target, recipient, reportType, subjectKey,
                                            generator.getFileExtension())
                            );

                            lecturerAttachments.add(attachment);

                        }

                        // The display name stored here comes from getDisplayName, while the
                        // InternetAddress above uses getFormalName.
                        putAddressName(doz, recipient.getDisplayName());

                        mailer.setToAddresses(iAdr);

                        // Language and combined files are attached only for lecturers, not for
                        // additional lecturers.
                        if (isDoz) {
                            if (multiLanguage) {
                                // Das Ergebnis an den mehrsprachigen
                                // Attachments anpassen.

                                Language chosenLanguage = gr.chooseLanguage(
                                        recipient,
                                        useDefaultLanguage,
                                        target.getLanguagesInGroups(),
                                        language, firstTarget);

                                if (langFiles.containsKey(chosenLanguage)) {
                                    for (String currentFile : langFiles
                                            .get(chosenLanguage)) {
                                        lecturerAttachments.add(new MailAttachment(
                                                new File(currentFile)));
                                    }
                                }
                            }

                            for (ResultFile currentFile : combinedDocs) {
                                lecturerAttachments.add(new MailAttachment(
                                        currentFile
                                ));
                            }
                        }

                        try {
                            mailer.addAttachments(attachments, lecturerAttachments);
                        } catch (MessagingException e) {
                            throw new DataException("Could not attach recipient result document for "
                                    + target.getName(), e);
                        }

                        // Selected recipients are always sent as personal mail, so their CC
                        // addresses apply.
                        String sentMessage = resolveResultName(recipient, true);

                        if (Stuff.isEmpty(sentMessage)) {
                            sentTo.add(recipient);

                            if (Initializer.isFeatureAllowed(Feature.MAIL_LOG_FILES)) {
                                recipient.logSentMail(target, MailKind.RESULTS,
                                        mailer.getSentDate(),
                                        generator.getTimestamp());
                            }
                        }
                    }

                }
                // Emptying the list here leaves the courses after this one with no selected
                // recipients.
                selectedRecipients.clear();
            }
        }

        clearMessage();
    }

    /**
     * Returns the same list the next sendMail empties, not a copy.
     */
    public List<Person> getResults() {
        return sentTo;
    }

    /**
     * Source of the shared report sections; a subclass can override it to use another evaluation.
     */
    protected Evaluation getDefaultSource() {
        return Application.getDatabase();
    }

    /**
     * Sets the recipient as person, applies its CC addresses only for personal mail, and sends one message.
     * Returns null or empty on success, otherwise a message.
     */
    private String resolveResultName(Person person, boolean personal) {
        setPerson(person);
        if (personal) {
            applyCcAddresses(person);
        }

        return sendOne();
    }

    /**
     * Category mode is checked first in execute, so useSecretariat matters only when catMode is
     * false.
     */
    public void setRecipientMode(boolean useSecretariat, boolean catMode) {
        this.useSecretariat = useSecretariat;
        categoryMode = catMode;
    }

    /**
     * Hook called with a course's lecturers or tutors before their mails are built; the includeAll
     * pass calls it even when the list is empty.
     */
    protected void onResultsCollected(List<Person> lecturers) {
        // nothing to do in this general case
    }

    /**
     * Fills course placeholders in the pattern first, then person placeholders, then replaces the
     * "auswertungstyp" variable with the report type's short title, and appends a dot and the
     * extension.
     */
    private static String buildResultFileName(Course course,
            Person person,
            ReportType reportType,
            String subjectPattern, String extension) {

        String filledSurvey = SettingSupport.fillSurvey(course, subjectPattern);
        String filledPerson = SettingSupport.fillPerson(person, filledSurvey);

        return Stuff.replaceVariable(filledPerson,
                "auswertungstyp",
                reportType.shortTitle())
                + "."
                + extension;
    }

    /**
     * Runs the generator for one course and the given report types: each type gets a
     * FileNameBuilder seeded with a random string and the result directory as output, then print
     * mode, documents, name builders, course and language are set before execute. Non-empty
     * results replace the course's entry in generatedFiles as a copied map, and the generator's
     * results are cleared afterwards so the next call starts empty.
     */
    private void generateDocuments(List<ReportType> rt, File resultDir,
                                   Course target) {

        HashMap<ReportType, FileNameBuilder> fnbs = new HashMap<>();
        HashMap<ReportType, File> myfiles = new HashMap<>();
        List<ReportType> documents = new ArrayList<>();

        for (ReportType reportType : rt) {
            documents.add(reportType);
            fnbs.put(reportType, new FileNameBuilder(RandomUtil.randomString(10)));
            myfiles.put(reportType, resultDir);
        }

        generator.setPrintMode(separateFiles);
        generator.setResultDocuments(documents);
        generator.setFileNameBuilders(fnbs);
        generator.initialize(target, language, useDefaultLanguage);
        generator.setOutputFiles(myfiles);

        generator.execute();

        Map<Person, Map<ReportType, String>> map = generator.getGeneratedResults();

        if (!map.isEmpty()) {
            generatedFiles.put(target, new HashMap<>(map));
        }

        generator.getGeneratedResults().clear();

    }

    @Override
    public String getName() {
        return "Ergebnisse erzeugen und versenden";
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.SINGLE;
    }

    public void setTargets(List<Course> targets) {
        this.targets = targets;
    }

    /**
     * Pattern for attachment names, filled per course, person and report type by
     * buildResultFileName.
     */
    public void setSubjectKey(String pattern) {
        subjectKey = pattern;
    }

    /**
     * PDF selects PdfExporter and anything else DocxExporter; its extension also names the
     * per-language files.
     */
    public void setOutputFormat(ResultFormat outputFormat) {
        this.outputFormat = outputFormat;
    }

    /**
     * Returns the live map, which each execute empties and refills.
     */
    public Map<Course, Map<Person, Map<ReportType, String>>> getGeneratedFiles() {
        return generatedFiles;
    }

    public void setIncludeTypeOne(boolean bool) {
        includeTypeOne = bool;
    }
}
