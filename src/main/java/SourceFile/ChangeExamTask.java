/*
 * Resends an exam that already exists on the server for the courses held in value, using the
 * shared request flow of ExamTask. It sends the tokens the courses already carry. It builds one
 * time slot per course from the evaluation's start, end, duration and staggering settings, and
 * moves each start by that course's additional time when fixed timing is on. The reply must hold
 * one token per course; the tokens not already in use go to the courses still without one, and the
 * returned login URL is stored on the evaluation.
 */
package SourceFile;

import static SourceFile.ExamSettings.getDuration;
import static SourceFile.ExamSettings.getEndDate;
import static SourceFile.ExamSettings.getStartDate;
import static SourceFile.ExamSettings.isFixedTiming;
import static SourceFile.ExamSettings.isStaggered;

import de.talvano.common.Stuff;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.minidev.json.JSONObject;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

public class ChangeExamTask
        extends ExamTask
{

    /**
     * The same evaluation that is passed to the superclass, kept here because the superclass field
     * is private.
     */
    private final Evaluation taskContext;

    public ChangeExamTask(Evaluation context, FragenkatalogQuestionCatalog questionnaire, HashMap<String, String> options)
    {
        super(context, questionnaire, options);
        taskContext = context;
    }

    /**
     * This reads timing from the task context and adjusts each slot per course.
     */
    @Override
    protected @NotNull List<String> buildParticipantTimes()
    {
        var times = new ArrayList<String>();

        Evaluation evaluation = taskContext;
        Date start = getStartDate(evaluation);
        Date end = getEndDate(evaluation);
        int duration = getDuration(evaluation);
        // One slot per course; slot i belongs to course i in value, and the loop below relies on
        // that order.
        List<ParticipantTime> ptas = ParticipantTimeCalculator.createSlots(((List<Course>) value).size(), start, end, duration, isStaggered(evaluation));

        boolean priorBlocked = isFixedTiming(evaluation);
        for (int i = 0; i < ((List<Course>) value).size(); i++)
        {
            Course course = ((List<Course>) value).get(i);
            ParticipantTime pta = ptas.get(i);

            if ( priorBlocked )
            {
                var time = pta.getStartMillis() + ParticipantTimeCalculator.getAdditionalMillis(course);
                pta.setStart(new Date(time));
            }

            // A course whose blocked attribute is empty gets the full duration plus its additional
            // minutes as extra duration; any non-empty value sets the extra duration to 0.
            pta.setExtraDuration(Stuff.isEmpty(course.getExtAtt(EvaluationOption.KLAUS_PARTICIPANT_BLOCKED)) ?
                  getDuration(evaluation) + ParticipantTimeCalculator.getAdditionalMinutes(course)
                                                                     : 0);
            times.add(pta.format());
        }

        return times;
    }

    @Override
    protected @NotNull ExamType getExamType()
    {
        return ExamType.CHANGE_EXAM;
    }

    @Override
    protected List<String> getTokens()
    {
        // Only non-empty tokens are kept, in course order, so the list is shorter than value when
        // some courses have no token yet.
        return StreamEx.of((List<Course>) value).map(course -> course.getExtAtt(EvaluationOption.KLOPS_TOKEN)).filter(token -> !Stuff.isEmpty(token)).toList();
    }

    @Override
    protected void applyResponse(Evaluation evaluation, JSONObject result) throws JsonFieldException
    {
        List<String> tokens = JsonFields.getStringList("tokens", result);
        if ( tokens.size() != ((List<Course>) value).size() )
        {
            throw new IllegalStateException("Zu wenige " + AccessToken.getPluralLabel() + " erzeugt.");
        }
        List<String> newTokens = new ArrayList<>(tokens);
        newTokens.removeAll(getTokens());
        // hasToken is true for courses whose token is empty. With 5 courses, 3 of them holding
        // tokens, a reply that repeats those 3 tokens leaves 2 after removeAll, and these go by
        // index to the 2 empty courses; assignTokens throws if the counts differ.
        assignTokens(StreamEx.of((List<Course>) value).filter(this::hasToken).toList(), newTokens);

        String url = JsonFields.getString("url", result);
        ExamSettings.loginUrl.setValue(evaluation, url);
    }

    private boolean hasToken(Course c)
    {
        return Stuff.isEmpty(c.getExtAtt(EvaluationOption.KLOPS_TOKEN));
    }

    @Override
    public String getName()
    {
        return "Onlineprüfung ändern";
    }

}
