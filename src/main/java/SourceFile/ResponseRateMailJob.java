/*
 * Builds and sends one return-rate report mail for a project. send first computes rates over all
 * surveys with ReturnRateTask2. It then fills the per-survey template once for each survey, fills
 * the body's project and rate placeholders, appends the signature, and sends to the To and Cc
 * lists. The mail configuration is marked successful only when the mail went out.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.text.DecimalFormat;
import java.util.List;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nullable;

public class ResponseRateMailJob implements MailJob {

    private final MailSetting context;
    private final Evaluation project;
    private final String subject;
    private final String body;
    private final List<String> copyAddresses;
    private final List<String> toAddresses;
    private final List<Course> surveys;
    private final @Nullable Integer sortOrder;
    private final String surveyTemplate;
    private final String runName;

    ResponseRateMailJob(Evaluation project, MailSetting context, String subject, String body,
                        List<String> copyAddresses, List<String> toAddresses, String surveyTemplate,
                        List<Course> surveys, @Nullable Integer sortOrder, String runName) {
        this.context = context;
        this.project = project;
        this.subject = subject;
        this.body = body;
        this.copyAddresses = copyAddresses;
        this.toAddresses = toAddresses;
        this.surveyTemplate = surveyTemplate;
        this.surveys = surveys;
        this.sortOrder = sortOrder;
        this.runName = runName;
    }

    @Override
    public @Nullable Integer getId() {
        return null;
    }

    @Override
    public MailJobResult send(ProgressReporter2 progressListener) throws DataException {


        // The rates are computed for all surveys of the project, regardless of which surveys are
        // selected.
        ReturnRateTask2 task = new ReturnRateTask2(project, ReturnRateTask2.ALL_SURVEYS);
        task.execute();

        CancelableMailSendJob mailSender = new CancelableMailSendJob(context, progressListener);
        mailSender.formatAddress(runName);
        mailSender.addRecipientList(toAddresses);
        mailSender.addCopyRecipients(copyAddresses);
        mailSender.setProgressListener(progressListener.getProgressListener());


        // The project-wide summary reuses the tile tooltip HTML, converted to plain text.
        String resultProject = Stuff.htmlToText(ResponseRateTile.buildTooltip(project, task));
        if (sortOrder != null) {
            // List.sort reorders the given list in place; with a null sortOrder, the list keeps
            // the order it was passed in.
            surveys.sort(EventListSortOrder.comparatorFor(sortOrder));
        }

        StringBuilder resultOneWave = new StringBuilder();
        for (Course w : surveys) {
            String oneWave = SettingSupport.fillSurveyFields(w, null, surveyTemplate);

            // The wave and the category rate placeholders both get the same rate lines, so a
            // template may use either one.
            oneWave = Stuff.stringReplaceKeyValueObject(oneWave, "welleruecklauf", buildSurveyRates(w, task));
            oneWave = Stuff.stringReplaceKeyValueObject(oneWave, "kategorieruecklauf", buildSurveyRates(w, task));

            resultOneWave.append(oneWave).append("\n");
        }

        // Project placeholders are filled before the rate keys. The signature is appended after
        // all replacements, so it does not pass through them.
        String bodyReplaced = SettingSupport.fillProject(body, project);
        bodyReplaced = Stuff.stringReplaceKeyValueObject(bodyReplaced, "projektruecklauf", resultProject);
        bodyReplaced = Stuff.stringReplaceKeyValueObject(bodyReplaced, "ruecklaufeinzeln", resultOneWave.toString());
        // surveycount is the number of surveys, for example 3 when three per-survey blocks were
        // built.
        bodyReplaced = Stuff.stringReplaceKeyValueObject(bodyReplaced, "surveycount", String.valueOf(surveys.size()));

        bodyReplaced = SettingSupport.appendSignature(bodyReplaced, context);

        mailSender.setSubject(SettingSupport.fillProject(subject, project));
        mailSender.setBody(bodyReplaced);
        mailSender.execute();


        if (mailSender.wasSuccessful()) {
            context.markSuccessful();
        }

        return new MailResult(mailSender);
    }

    private String buildSurveyRates(Course s, ReturnRateTask2 task) {
        // Produces one line per ResponseCountType in enum order; empty lines are dropped and the
        // rest are joined with newlines.
        return StreamEx.of(ResponseCountType.values())
                .map(status -> buildRateLine(status, task, s))
                .filter(line -> !Stuff.isNullOrEmpty(line))
                .joining("\n");
    }

    private String buildRateLine(ResponseCountType status, ReturnRateTask2 task, Course s) {
        // If total is 0, the division gives NaN or infinity; the percentage is only appended when
        // task.hasData() and total is not 0.
        double total = ReturnRateTask2.countSurveyResponses(s);
        StringBuilder s2 = new StringBuilder();

        // Statuses without any responses are left out, except the total
        if (status.equals(ResponseCountType.ALL) || s.countByStatus(status) != 0) {
            s2.append(status.getDisplayName()).append(" : ").append(s.countByStatus(status));
            if (task.hasData() && total != 0) {
                // Example: 3 of 12 responses gives 0.25, which is formatted as 25 and printed as
                // (25%).
                s2.append(" (").append(formatPercent(s.countByStatus(status) / total)).append("%").append(")");
            }
        }

        return s2.toString();
    }

    private String formatPercent(double rate) {
        // Shows up to two decimals with no trailing zeros: 1/3 gives 33.33, and 0.5 gives 50.
        return new DecimalFormat("#.##").format(rate * 100);
    }
}
