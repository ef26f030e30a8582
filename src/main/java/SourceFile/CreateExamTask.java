/*
 * Creates a new exam on the server for the courses set as participants, sending no existing
 * tokens. From the reply it stores the login URL and the evaluation id in the evaluation settings
 * and hands the tokens to the courses by index. It then resets the status panel cache.
 */
package SourceFile;

import java.util.HashMap;
import java.util.List;

import net.minidev.json.JSONObject;

import org.jetbrains.annotations.NotNull;

public class CreateExamTask
        extends ExamTask
{
    public CreateExamTask(Evaluation context, FragenkatalogQuestionCatalog questionnaire, HashMap<String, String> options)
    {
        super(context, questionnaire, options);
    }

    /**
     * Same as {@link #apply(Object)}: the courses of the participants that the exam is created for.
     */
    public void setParticipants(List<Course> participants)
    {
        apply(participants);
    }

    @Override
    protected @NotNull ExamType getExamType()
    {
        return ExamType.NEW_EXAM;
    }

    @Override
    protected void applyResponse(Evaluation evaluation, JSONObject result) throws JsonFieldException
    {
        String url = JsonFields.getString("url", result);
        ExamSettings.loginUrl.setValue(evaluation, url);

        int evalId = JsonFields.getInt("evalid", result);
        ExamSettings.evalId.setValue(evaluation, evalId);

        List<String> tokens = JsonFields.getStringList("tokens", result);
        // Needs exactly one token per course; token i goes to course i.
        assignTokens((List<Course>) value, tokens);

        StatusPanel.resetCache();
    }

    @Override
    protected List<String> getTokens()
    {
        // A new exam has no tokens yet, so an empty list is sent.
        return List.of();
    }

    @Override
    public String getName()
    {
        return "Onlineprüfung erstellen";
    }
}
