/*
 * Requests a preview exam with one participant slot taken from the constructor's dates and period,
 * and a title marked as a preview. The reply is kept in fields for the caller to read through the
 * getters, not written into the evaluation or the courses.
 */
package SourceFile;

import lombok.SneakyThrows;
import de.talvano.common.Stuff;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.minidev.json.JSONObject;

import org.jetbrains.annotations.NotNull;

public class PreviewExamTask
        extends ExamTask
{
    private String previewUrl;
    private int evalId;
    private List<String> tokens;

    private final Date startDate;
    private final Date endDate;
    private final int period;

    public PreviewExamTask(Evaluation context, FragenkatalogQuestionCatalog questionnaire,
                           HashMap<String, String> options,
                           Date startDate, Date endDate, int period)
    {
        super(context, questionnaire, options);
        this.startDate = startDate;
        this.endDate = endDate;
        this.period = period;
    }

    @Override
    protected String getTitle3()
    {
        final String previewPostfix = " (Vorschau)";

        // The suffix is 11 characters long, so the title is cut to 49 characters and the whole
        // title stays within 60 characters.
        int remainingWidth = 60 - previewPostfix.length();
        return Stuff.truncate(super.getTitle3(), remainingWidth) + previewPostfix;
    }

    @Override
    protected boolean isPreview()
    {
        return true;
    }

    @Override
    protected @NotNull ExamType getExamType()
    {
        return ExamType.NEW_EXAM;
    }

    @Override
    protected @NotNull List<String> buildParticipantTimes()
    {
        String participantTime = ParticipantTimeCalculator.formatSlot(startDate, endDate, period);
        return List.of(participantTime);
    }

    @Override
    @SneakyThrows
    protected void applyResponse(Evaluation evaluation, JSONObject result) throws JsonFieldException
    {
        // These fields are only set once execute gets a valid reply; before that the getters
        // return null or 0.
        previewUrl = JsonFields.getString("url", result);
        evalId = JsonFields.getInt("evalid", result);
        tokens = JsonFields.getStringList("tokens", result);
    }

    @Override
    protected List<String> getTokens()
    {
        return List.of();
    }

    @Override
    public String getName()
    {
        return "Onlinevorschau erstellen";
    }

    public String getPreviewUrl()
    {
        return previewUrl;
    }

    public int getEvalId()
    {
        return evalId;
    }

    public List<String> getIssuedTokens()
    {
        return tokens;
    }
}
