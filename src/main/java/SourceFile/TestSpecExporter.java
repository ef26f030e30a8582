/*
 * Generates property files that drive load-test clients against an evaluation: one lastlauf file
 * per client and thread, plus checker.properties when questionnaires are filled. configure must
 * run first. execute refuses an evaluation that already has results. For each client and thread it
 * then builds a Properties set with shared run settings and a token list obtained according to
 * authVariant, and stores it under outputDir. Several variants create tokens or participants in
 * the evaluation as a side effect.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TestSpecExporter extends ActionTask {

    private static final Logger logger = Logger.getLogger(TestSpecExporter.class.getName());

    private String portalUrl;
    private String presetValues;
    /**
     * numClients × numThreads spec files are written, each listing numRuns tokens.
     */
    private int numClients;
    private int numThreads;
    private int numRuns;
    private String outputDir;
    private LastType lastType;
    private StartPageType startPageType;
    private AuthVariant authVariant;
    private Evaluation evaluation;
    private int vaperToken;
    private int delay;
    private int delayStdDeviation;
    private boolean ajaxEnabled;
    private boolean javascriptEnabled;
    private FillMode fillMode;

    @Override
    public void execute() throws DataException {
        // Caches are cleared before the results check, so the check is not answered from cached
        // state.
        evaluation.clearCaches();
        if (evaluation.hasResults()) {
            throw new DetailedException(Messages.getString("exportlastlauf.er.resultsexist", new Object[0]));
        }
        List<Participant> freeParticipants = null;
        // Participants for all files are fetched once, up front. Each file consumes numRuns of
        // them, so 2 clients, 3 threads and 10 runs need at least 60.
        if (authVariant == AuthVariant.EXISTING_KLOPS_TOKENS) {
            freeParticipants = Participant.getAll(evaluation);
            if (freeParticipants.size() < (numClients * numThreads * numRuns)) {
                throw new ImportException("not enough participants");
            }
        }
        // Client subdirectories are used only when both counts exceed one; otherwise every file
        // goes straight into outputDir.
        boolean useClientDir = numClients > 1 && numThreads > 1;
        for (int client = 0; client < numClients; ++client) {
            for (int thread = 0; thread < numThreads; ++thread) {
                // A fresh Properties object per file; only the token entries and the
                // client-specific names differ between files.
                Properties props = new Properties();
                props.setProperty("numclients", "" + numClients);
                props.setProperty("numthreads", "" + numThreads);
                props.setProperty("num_runs", "" + numRuns);
                // Properties rejects null values, so portalUrl must be set before execute.
                props.setProperty("portal.url", portalUrl);
                // Every file gets the same universal token of the evaluation and no numbered token
                // list.
                if (authVariant == AuthVariant.UNIVERSALTOKEN) {
                    props.setProperty("universaltoken",
                            AccessToken.findUniversal(evaluation).getTextrep());
                } else if (authVariant == AuthVariant.NEW_TOKENS) {
                    // Generates numRuns fresh tokens per file and lists them as token.0 up to
                    // token.(numRuns-1). Any count other than numRuns throws
                    // IllegalStateException.
                    TokenListGenerator generator = new TokenListGenerator();
                    generator.setAuthDomain(AuthDomain.findForEvaluation(evaluation), evaluation, CodeplanScope.EVAL);
                    generator.setTokenCount(numRuns);
                    generator.execute();
                    Iterator<TokenEntry> tokens = generator.tokenRowIterator(false);
                    int i = 0;
                    while (tokens.hasNext()) {
                        String textrep = tokens.next().getTokenText();
                        props.setProperty("token." + i, textrep);
                        ++i;
                    }
                    if (i != numRuns) {
                        throw new IllegalStateException("crateTokens broken. Returns too few tokens");
                    }
                    props.setProperty("tokens", "" + numRuns);
                } else if (authVariant == AuthVariant.EXISTING_KLOPS_TOKENS) {
                    // Takes numRuns participants from the front of the shared list, so no two
                    // files reuse a participant; the size check above ensures enough remain.
                    for (int i = 0; i < numRuns; ++i) {
                        AccessToken accessToken = freeParticipants.remove(0).getPseudonym();
                        props.setProperty("token." + i, PasswordUtils.stripPrefix(accessToken.getTextrep()));
                    }
                    props.setProperty("tokens", "" + numRuns);
                } else if (authVariant == AuthVariant.NEW_KLOPS_TOKENS) {
                    // Creates numRuns standard pseudonyms and saves one participant per token.
                    // Each participant's validity window runs from the course's online start to
                    // its finish date minus tolerance, and the token expires at the end of that
                    // window.
                    List<AccessToken> tokenList = Participant.createPseudonyms(evaluation, numRuns, TokenType2.STANDARD, null);
                    // The evaluation must have a course; a missing course ends the export with
                    // NullPointerException.
                    Course practiceCourse = Objects.requireNonNull(evaluation.getCourse());
                    Date startTime = practiceCourse.getOnlineStartDate();
                    Date expireTime = ExamSettings.subtractTolerance(practiceCourse.getOnlineFinishDate());
                    // Window length in whole seconds; for example, a two-hour window gives 7200.
                    long duration = (expireTime.getTime() - startTime.getTime()) / 1000;
                    for (int i = 0; i < numRuns; ++i) {
                        AccessToken accessToken = tokenList.get(i);
                        accessToken.setExpires(expireTime.getTime());
                        Participant part = Participant.createFromValues("", "", "", "", "", "", "", "",
                                "", "", "", "", "", "", "", "", "", "", "", "", accessToken, evaluation);
                        part.setDate1(startTime);
                        part.setDate2(expireTime);
                        part.setLongValue(duration);
                        part.save();
                        props.setProperty("token." + i, PasswordUtils.stripPrefix(accessToken.getTextrep()));
                    }
                    props.setProperty("tokens", "" + numRuns);
                } else if (authVariant == AuthVariant.NEW_PARTICIPANTS) {
                    // Restricts this variant to the QUESTOR_PRO distribution type.
                    Initializer.requireDistributionTypeAny(SurveyType2.QUESTOR_PRO);
                    // Anonymous evaluations without groups get generated tokens carrying a preview
                    // prefix built from the evaluation id, with no count factor. The prefix is
                    // stripped again before the tokens are written.
                    if (evaluation.getParticipantType() == ParticipantType.ANONYMOUS_NOGROUPS) {
                        TokenListGenerator generator = new TokenListGenerator();
                        generator.setAuthDomain(AuthDomain.findForEvaluation(evaluation), evaluation, CodeplanScope.EVAL);
                        generator.setUseCountFactor(false);
                        generator.setTokenCount(numRuns);
                        String tokenPrefix = PasswordUtils.previewPrefix(evaluation.getId());
                        generator.setTokenPrefix(tokenPrefix);
                        generator.execute();
                        Iterator<TokenEntry> tokens = generator.tokenRowIterator(false);
                        int i = 0;
                        while (tokens.hasNext()) {
                            String textrep = tokens.next().getTokenText();
                            // remove prefix again
                            props.setProperty("token." + i, textrep.replaceFirst(evaluation.getId() + "_", ""));
                            ++i;
                        }
                        if (i != numRuns) {
                            throw new IllegalStateException("crateTokens broken. Returns too few tokens");
                        }
                        props.setProperty("tokens", "" + numRuns);
                    } else {
                        // Other participant types get numRuns pseudonyms, each registered as a
                        // participant whose name fields record its position in five digits. For
                        // example, client 1, thread 2, run 3 gives "Client 00001", "Thread 00002"
                        // and "Run 00003".
                        List<AccessToken> tokenList = Participant.generatePseudonyms(evaluation, numRuns);
                        int i = 0;
                        NumberFormat f = new DecimalFormat("00000");
                        for (AccessToken at : tokenList) {
                            Participant.getOrCreate(new ParticipantData("Fr.", "Client " + f.format(client), "Thread "
                                    + f.format(thread), "Run " + f.format(i), "", "", "", "",
                                    "", "", "", "", "", "", "", "", "", "", "", "", at, evaluation));
                            props.setProperty("token." + i, PasswordUtils.stripPrefix(at.getTextrep()));
                            ++i;
                        }
                        props.setProperty("tokens", "" + numRuns);
                    }
                } else {
                    // unknown authVariant
                    throw new UnsupportedOperationException("unknown authVariant " + authVariant);
                }
                // client.id and the results, timing and console file names share the suffix
                // "client.thread"; client 1, thread 0 gives results.1.0, timing.1.0.csv and
                // console.1.0.log.
                String fileSuffix = client + "." + thread;
                props.setProperty("client.id", fileSuffix);
                props.setProperty("output.filename", "results." + fileSuffix);
                props.setProperty("timing.filename", "timing." + fileSuffix + ".csv");
                props.setProperty("console.filename", "console." + fileSuffix + ".log");
                props.setProperty("evalid", "" + evaluation.getId());
                props.setProperty("fachid", "" + evaluation.getSubject().getId());
                props.setProperty("distrib.type", Initializer.getDistributionType().getDbId());
                // String.valueOf writes the enum constant name, or "null" when no fill mode was
                // set.
                props.setProperty("fill.mode", String.valueOf(fillMode));
                // Requires lastType to be set; the label is written, not the constant name, for
                // example "Fill questionnaires".
                props.setProperty("last.type", lastType.getLabel());
                props.setProperty("delay", "" + delay);
                props.setProperty("delay.std.deviation", "" + delayStdDeviation);
                // CSS is off in every spec; no setting controls it.
                props.setProperty("cssEnabled", Boolean.toString(false));
                props.setProperty("ajaxEnabled", Boolean.toString(ajaxEnabled));
                props.setProperty("javascript", Boolean.toString(javascriptEnabled));
                props.setProperty("vapertoken", "" + vaperToken);
                // Otherwise the presetvalues key is absent from the file.
                if (!Stuff.isEmpty(presetValues)) {
                    props.setProperty("presetvalues", presetValues);
                }
                if (startPageType == StartPageType.QP_PROJECT) {
                    props.setProperty("use_qp_startpage", "true");
                }
                // outputDir itself must already exist; only the client subdirectory is created,
                // and mkdir makes just that one level.
                File dir = new File(outputDir);
                if (useClientDir) {
                    dir = new File(dir, "client." + client);
                    if (!dir.exists()) {
                        if (!dir.mkdir()) {
                            logger.log(Level.SEVERE, "could not create dir: " + dir.getAbsolutePath());
                            throw new ImportException("could not create dir: " + dir.getAbsolutePath());
                        }
                    }
                }
                // Files are numbered by thread when client directories are used or several threads
                // run, and by client otherwise. For example, 3 clients with 1 thread give
                // lastlauf0 to lastlauf2 in outputDir, while 2 clients with 2 threads give
                // client.0/lastlauf0 and client.0/lastlauf1, and the same for client.1.
                File f = new File(dir, "lastlauf"
                        + ((useClientDir || numThreads > 1) ? thread : client) + ".properties");
                // Any write failure aborts the export and leaves the files already written in
                // place.
                try (FileOutputStream out = new FileOutputStream(f)) {
                    props.store(out, "Testclientspec");
                } catch (IOException e) {
                    logger.log(Level.SEVERE, "while saving", e);
                    throw new ImportException("file not found error");
                }
            }
        }
        // The checker spec is written once, into outputDir itself, and only for
        // questionnaire-filling runs, with the same counts as the client specs.
        if (lastType == LastType.FILL_QUESTIONNAIRE) {
            Properties props = new Properties();
            props.setProperty("evalid", "" + evaluation.getId());
            props.setProperty("fachid", "" + evaluation.getSubject().getId());
            props.setProperty("numclients", "" + numClients);
            props.setProperty("numthreads", "" + numThreads);
            props.setProperty("tokens", "" + numRuns);
            File f = new File(new File(outputDir), "checker.properties");
            try (FileOutputStream out = new FileOutputStream(f)) {
                props.store(out, "Checkerspec");
            } catch (IOException e) {
                logger.log(Level.SEVERE, "while saving", e);
                throw new ImportException("file not found error");
            }
        }
    }

    @Override
    public String getName() {
        return "Test-Spezifikation exportieren";
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.DELAYED;
    }

    /**
     * Stores every setting for execute without validating any of them.
     */
    public void configure(int numClients, int numThreads, int numRuns, String portalUrl, LastType lastType,
                          String outputDir, StartPageType startPageType, AuthVariant authVariant, Evaluation evaluation,
                          int vaperToken, int delay, int delayStdDeviation, boolean ajaxEnabled,
                          boolean javascriptEnabled, FillMode fillMode) {
        this.numClients = numClients;
        this.numThreads = numThreads;
        this.numRuns = numRuns;
        this.portalUrl = portalUrl;
        this.lastType = lastType;
        this.outputDir = outputDir;
        this.startPageType = startPageType;
        this.authVariant = authVariant;
        this.evaluation = evaluation;
        this.vaperToken = vaperToken;
        this.delay = delay;
        this.delayStdDeviation = delayStdDeviation;
        this.ajaxEnabled = ajaxEnabled;
        this.javascriptEnabled = javascriptEnabled;
        this.fillMode = fillMode;
    }

}
