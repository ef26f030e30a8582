/*
 * Runs one request to the exam server for the list of courses held in value. execute puts the
 * catalog export, the licence holder, the participant slots, the tokens and the exam settings of
 * the evaluation into one data map. It sends that map for the exam type a subclass names and
 * passes the reply to the subclass's applyResponse. After a valid reply, each course gets the
 * start and end of its slot and is saved. Subclasses choose the tokens and the reply handling, and
 * they may override the title, the slot building and the preview flag.
 */
package SourceFile;

import static SourceFile.ExamSettings.getDuration;
import static SourceFile.ExamSettings.getEndDate;
import static SourceFile.ExamSettings.getStartDate;
import static SourceFile.ExamSettings.isStaggered;

import de.talvano.common.Language;
import de.talvano.common.pdf.OType;
import de.talvano.zensus.Initializer;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.minidev.json.JSONObject;

import org.jetbrains.annotations.NotNull;

public abstract class ExamTask
        extends ParameterizedAction
{
    private static final Logger LOGGER = Logger.getLogger(ExamTask.class.getName());
    private final Evaluation context;
    private final FragenkatalogQuestionCatalog questionnaire;
    private final HashMap<String, String> options;

    public ExamTask(Evaluation context, FragenkatalogQuestionCatalog questionnaire, HashMap<String, String> options)
    {
        this.context = context;
        this.questionnaire = questionnaire;
        this.options = options;
    }

    @Override
    public DuplexMode progressDialogLevel()
    {
        return DuplexMode.SINGLE;
    }

    @Override
    public final void execute() throws DataException
    {
        fireProgress(1, getName(), "Änderungen zusammenstellen");

        final Map<String, Object> data = new HashMap<>();

        data.put("title", getTitle3());

        // Writes the shuffle flags into the catalog and saves it before the export below, so the
        // exported catalog carries them.
        applyRandomizeSettings(questionnaire, context);
        String catalog = exportQuestionnaire();
        data.put("catalog", catalog);

        String licensedUser = getLicensedUser();
        data.put("licenseduser", licensedUser);

        // Kept in a local variable because the same list, in the same order as value, is passed to
        // storeResults later.
        List<String> participantTimes = buildParticipantTimes();
        data.put("participanttimes", participantTimes);

        List<String> tokens = getTokens();
        data.put("tokens", tokens);

        Number deleteafterdays = ExamSettings.deleteDays.getInt((TextStore) context);
        data.put("deleteafterdays", deleteafterdays);

        String email = ExamSettings.emailAddress.getValue(context);
        data.put("email", email);

        // Each text is checked for valid markup; the first invalid one throws, and nothing is
        // sent.
        String waittext = formatText(ExamSettings.waitingRoomText);
        data.put("waittext", waittext);

        String starttext = formatText(ExamSettings.startText);
        data.put("starttext", starttext);

        String confirmtext = formatText(ExamSettings.confirmText);
        data.put("confirmtext", confirmtext);

        String endtext = formatText(ExamSettings.endText);
        data.put("endtext", endtext);

        // The questionnaire is stepped through page by page unless all questions show at once.
        PageBreakMode2 display = PortalSettings.getQuestionnaireDisplay(context);
        boolean fragebogenstepping = display != PageBreakMode2.ALL_AT_ONCE && display != PageBreakMode2.NO_STEPS;
        data.put("fragebogenstepping", fragebogenstepping);

        String questionslabeling = ExamSettings.taskLabels.getEnum((TextStore) context).getDbId();
        data.put("questionslabeling", questionslabeling);

        ExamCourse pointsInterval = questionnaire.getPointsInterval();
        data.put("pointsinterval", pointsInterval.getDbId());

        boolean randomizeparts = ExamSettings.shufflePartsEnabled.isEnabled((TextStore) context);
        data.put("randomizeparts", randomizeparts);

        boolean randomizepartitems = ExamSettings.shufflePartContent.isEnabled((TextStore) context);
        data.put("randomizepartcontent", randomizepartitems);

        boolean randomizevigitems = ExamSettings.shuffleVigContent.isEnabled((TextStore) context);
        data.put("randomizevigcontent", randomizevigitems);

        boolean isPreview = isPreview();
        data.put("preview", isPreview);

        // True for every setting value except exactly "ALL", including a null value.
        boolean useIP = !"ALL".equals(ExamSettings.ipRestriction.getValue(context));
        data.put("ip_restrict_exam", useIP);

        // Only a state of Boolean.TRUE adds the settings; false or null leaves the key out of the
        // request.
        if ( ProctorioSettings.getProctorioState() == Boolean.TRUE )
        {
            var proctorioSettings = ProctorioSettings.getSettingsString(context);
            data.put("proctorio_exam_settings", proctorioSettings);
        }

        data.put("shortname", ExamSettings.shortLink.getValue(context));

        // The stored id is sent negated; with no eval id stored yet it is 0.
        int evalId = ExamSettings.evalId.getInt((TextStore) context);
        data.put("evalid", -evalId);

        try
        {
            fireProgress(20, getName(), "Sende Anfrage an den Server");

            JSONObject result = JsonFields.call(getExamType(), data);

            fireProgress(50, getName(), "Verarbeite Serverantwort");

            // The reply is applied before the times are stored, so a reply field that fails to
            // read leaves the course times unwritten; the JsonFieldException is logged and
            // rethrown as a DataException.
            applyResponse(context, result);
            storeResults(participantTimes);
        }
        catch ( JsonFieldException e )
        {
            LOGGER.log(Level.SEVERE, "", e);
            throw new DataException("Serverantwort ungültig", e);
        }
    }

    protected boolean isPreview()
    {
        return false;
    }

    protected String getTitle3()
    {
        return questionnaire.getText(Language.CANONICAL_LANGUAGE);
    }

    /**
     * Default slots: one per course in value, built from the evaluation's start, end, duration and
     * staggering flag and returned as strings.
     */
    protected @NotNull List<String> buildParticipantTimes()
    {
        Date start = getStartDate(context);
        Date end = getEndDate(context);
        int duration = getDuration(context);
        List<ParticipantTime> ptas = ParticipantTimeCalculator.createSlots(((List<Course>) value).size(), start, end, duration,
                                                                  isStaggered(context));
        return ParticipantTimeCalculator.toSlotStrings(ptas);
    }

    /**
     * Expects one entry in participantTimes for each course in value, in the same order; each
     * course gets the parsed start and end of its slot, is marked updated and is saved one at a
     * time.
     */
    private void storeResults(List<String> participantTimes) throws DataException
    {
        for ( int i = 0; i < ((List<Course>) value).size(); i++ )
        {
            Course course = ((List<Course>) value).get(i);
            String participantTime = participantTimes.get(i);
            course.setOnlineStartDate(ParticipantTimeCalculator.parseStartTime(participantTime));
            course.setOnlineFinishDate(ParticipantTimeCalculator.parseEndTime(participantTime));
            ParticipantTimeCalculator.markUpdated(course);
            course.save();
        }
    }

    /**
     * Returns the setting text unchanged when it is valid; otherwise the error names the setting's
     * label and shows the text that failed in a pre block.
     */
    private String formatText(StringSetting2 text) throws DataException
    {
        String result = text.getValue(context);
        if ( !MarkupValidator.isValid(result) )
        {
            throw new DataException(HtmlTags.wrapHtml(HtmlTags.wrapParagraph(Messages.getString(
                    "formatcode.err.message")) + "<br/>"
                                                      + HtmlTags.wrapBold("Fehler in " + text.getLabel())
                                                      + "<br/><pre>" + result + "</pre>"));
        }
        return result;
    }

    protected abstract @NotNull ExamType getExamType();

    protected abstract List<String> getTokens();

    protected abstract void applyResponse(Evaluation evaluation, JSONObject result) throws JsonFieldException;

    /**
     * Uses the licence holder's name first, then the fixed demo marker, and Developer when there
     * is neither a licence nor a demo licence.
     */
    protected String getLicensedUser()
    {
        if ( Initializer.getLicence() != null )
        {
            return Initializer.getLicence().getLicensee();
        }

        if ( Initializer.isDemoLicence() )
        {
            return "DEMOVERSION";
        }

        return "Developer";
    }

    /**
     * Writes the catalog as XML into a string, with the task options as metadata, and applies
     * forceOptional to RECTANGLE catalogs. An IOException becomes a DataException that carries
     * only its message.
     */
    protected @NotNull String exportQuestionnaire() throws DataException
    {
        try (StringWriter out = new StringWriter())
        {
            CatalogXmlExport export = new CatalogXmlExport();
            export.setWriter(true, out);
            export.setCatalog(questionnaire);
            export.setMetaData(options);
            if ( questionnaire.getOType() == OType.RECTANGLE )
            {
                export.forceOptional();
            }
            export.execute();

            return out.toString();
        }
        catch ( IOException ex )
        {
            LOGGER.log(Level.SEVERE, "ExportQuestionnaire", ex);
            throw new DataException(ex.getLocalizedMessage());
        }
    }

    /**
     * Tokens and courses must be equal in number; token i is stored on course i, which is then
     * saved. Progress rises from 50 in equal steps: with 4 courses the step is 12.5, which gives
     * 50, 62, 75 and 87 after the int cast. With no courses and no tokens the loop never runs, so
     * the infinite step from dividing by zero is never used.
     */
    protected void assignTokens(List<Course> courses, List<String> tokens)
    {
        if ( tokens.size() != courses.size() )
        {
            throw new IllegalStateException("Zu wenige " + AccessToken.getPluralLabel() + " erzeugt.");
        }
        float base = 50f;
        float range = 100f - base;
        float step = range / courses.size();
        for ( int i = 0; i < courses.size(); i++ )
        {
            fireProgress((int) Math.min(100, base + step * i), getName(), "Verarbeite " + AccessToken.getPluralLabel());

            Course course = courses.get(i);
            String token = tokens.get(i);
            course.setExtAtt(EvaluationOption.KLOPS_TOKEN, token);
            course.save();

        }
    }

    @Override
    public String getDescription()
    {
        return getName();
    }

    /**
     * Null means the list passes the check; an empty list yields a message instead.
     */
    public String getEmptyListMessage(List<Course> value)
    {
        return value.isEmpty() ? "Keine Prüflinge" : null;
    }

    @Override
    public String check(Object value)
    {
        return getEmptyListMessage((List<Course>) value);
    }


    /**
     * Sets shuffling at three depths: the root block follows the parts setting, each block
     * directly under the root follows the part-content setting, and vignette blocks one level
     * below those follow the vignette setting. Deeper blocks, and blocks at the third depth that
     * are not vignettes, stay as they were. The catalog is then saved, so the flags last beyond
     * this task.
     */
    private void applyRandomizeSettings(FragenkatalogQuestionCatalog catalog, Evaluation context)
    {
        catalog.getRootBlock().setShuffled(ExamSettings.shufflePartsEnabled.isEnabled((TextStore) context));

        boolean shufflePartContent = ExamSettings.shufflePartContent.isEnabled((TextStore) context);
        boolean shuffleVigContent = ExamSettings.shuffleVigContent.isEnabled((TextStore) context);

        for ( QuestionBlockChild child : catalog.getRootBlock().getChildren() )
        {
            if ( child.hasBlock() )
            {
                QuestionBlock3 block3 = child.getBlock();
                block3.setShuffled(shufflePartContent);
                for ( QuestionBlockChild blockPart : block3.getChildren()  )
                {
                    if ( blockPart.hasBlock() )
                    {
                        QuestionBlock3 vigBlock = blockPart.getBlock();
                        if ( vigBlock.isVignette() )
                        {
                            vigBlock.setShuffled(shuffleVigContent);
                        }
                    }
                }
            }
        }

        catalog.save();
    }

}
