/*
 * Builds the column list for the standard course table. A fixed sequence of columns is interleaved
 * with groups that appear only when Initializer reports a feature as allowed, so column order and
 * count vary with the installation. Each custom field from the extensions becomes a
 * CourseFieldColumn, and the raw data ID column follows. Extensions then get the complete list.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.Map;

public class EventTableModelStandard extends EventTableModelBase {

    /**
     * @param addPseudo ob ein Platzhalterelement eingefügt werden soll
     */
    public EventTableModelStandard(boolean addPseudo) {
        super(addPseudo);
    }

    @Override
    protected String getConfigName() {
        return "de.talvano.zensus.gui.views.TableModelVeranstaltungenStandard";
    }

    @Override
    public ArrayList<TableColumn2<?>> createColumns() {
        ArrayList<TableColumn2<?>> columns = new ArrayList<>();
        columns.add(new EventIdColumn(this));
        columns.add(new EventTitleColumn(this));
        columns.add(new EventNumberColumn(this));
        columns.add(new EventSemesterColumn(this));
        columns.add(new TypeColumn(this));
        columns.add(new EventFacultyColumn(this));
        columns.add(new EventTeacherColumn(this));
        columns.add(new AdditionalTeachersColumn(this));
        // The tutorial group and tutor count columns appear together, and only when UEBUNGSGRUPPEN
        // is allowed.
        if (Initializer.isFeatureAllowed(Feature.UEBUNGSGRUPPEN)) {
            columns.add(new TutorialGroupsColumn(this));
            columns.add(new TutorCountColumn(this));
        }
        columns.add(new EventParticipantsColumn(this));
        columns.add(new EventQuestionnaireColumn(this));
        if (Initializer.isFeatureAllowed(Feature.STUDIENGAENGE)) {
            columns.add(new StudyProgramsColumn(this));
        }
        columns.add(new OnlineStatusColumn(this));
        columns.add(new OnlineStartColumn(this));
        columns.add(new OnlineEndColumn(this));

        // The five paper form columns depend on PAPER_QUESTIONNAIRES, and the same feature also
        // gates the paper response counts further down.
        if (Initializer.isFeatureAllowed(Feature.PAPER_QUESTIONNAIRES)) {
            columns.add(new PrintedFormsColumn(this));
            columns.add(new PrintDateColumn(this));
            columns.add(new PageCountColumn(this));
            columns.add(new FormIdColumn(this));
            columns.add(new PaperSettingColumn(this));
        }
        // Four response count columns are always present; only the ALL column gets true as its
        // second argument.
        columns.add(new KeyedValueColumn(this, true, ResponseCountType.ALL));
        columns.add(new KeyedValueColumn(this, false, ResponseCountType.ONLINE));
        columns.add(new KeyedValueColumn(this, false, ResponseCountType.PENDING));
        columns.add(new KeyedValueColumn(this, false, ResponseCountType.ONLINE_QUEST_SHOWN));

        if (Initializer.isFeatureAllowed(Feature.PAPER_QUESTIONNAIRES)) {
            columns.add(new KeyedValueColumn(this, false, ResponseCountType.PAPER));
            // PARKED_PAPER is checked only inside the PAPER_QUESTIONNAIRES block. For example,
            // PARKED_PAPER allowed without PAPER_QUESTIONNAIRES adds no paper count column at all.
            if (Initializer.isFeatureAllowed(Feature.PARKED_PAPER)) {
                columns.add(new KeyedValueColumn(this, false, ResponseCountType.PARKED_PAPER));
            }
            columns.add(new KeyedValueColumn(this, false, ResponseCountType.STRAY_PAPER));
        }
        columns.add(new RatingSummaryColumn(this, false, true));
        if (Initializer.isFeatureAllowed(Feature.VA_COMPARISON_SCOPE)) {
            columns.add(new ComparisonScopeColumn(this));
        }
        columns.add(new EventCategoryColumn(this));
        columns.add(new ResponseRateColumn(this));
        columns.add(new EventTokenColumn(this, false));
        // This check uses isAreaFeatureAllowed, unlike the isFeatureAllowed checks around it.
        if (Initializer.isAreaFeatureAllowed(Feature.TOKEN_MAIL_LOG)) {
            columns.add(new ReminderSentColumn(this, false));
        }
        columns.add(new PublishResultColumn(this));
        if (Initializer.isFeatureAllowed(Feature.QUESTIONNAIRE_I18N)) {
            columns.add(new QuestionnaireLanguagesColumn(this));
        }
        columns.add(new NoticeColumn(this));
        // The teachers column depends on ParallelModes rather than on a feature flag.
        if (ParallelModes.isParallelEnabled()) {
            columns.add(new TeachersColumn(this));
        }

        if (Initializer.isFeatureAllowed(Feature.STUD_IP)) {
            columns.add(new StudIpIdColumn(this));
            columns.add(new StudIpSemesterColumn(this));
        }

        if (Initializer.isFeatureAllowed(Feature.CAMPUS_NET)) {
            columns.add(new CourseFieldColumn(this, EvaluationOption.CAMPUS_NET_VL_ID, "CampusNet-ID", true));
        }
        // The two Moodle variants exclude each other. With MOODLE_ACTIVITY_WEB_API allowed, only
        // the activity column is added and MOODLE is not checked; otherwise MOODLE adds a plain
        // field column for the Moodle ID.
        if (Initializer.isFeatureAllowed(Feature.MOODLE_ACTIVITY_WEB_API)) {
            columns.add(new MoodleActivityColumn(this));
        } else if (Initializer.isFeatureAllowed(Feature.MOODLE)) {
            columns.add(new CourseFieldColumn(this, EvaluationOption.MOODLE_ID, "Moodle-ID", true));
        }

        // Each custom field entry becomes a column keyed by its EvaluationOption, with header text
        // and enabled flag taken from its SettingValue. These columns follow the map's iteration
        // order.
        for (Map.Entry<EvaluationOption, SettingValue> entry : Initializer.getExtensions().getCustomFields().entrySet()) {
            SettingValue value = entry.getValue();
            columns.add(new CourseFieldColumn(this, entry.getKey(), value.getText(), value.isEnabled()));
        }
        // The raw data ID column comes after all built-in and custom field columns, so it is the
        // last column before extensions run.
        columns.add(new RawDataIdColumn(this));

        // Extensions may append further columns to the complete list before it is returned.
        Initializer.getExtensions().extend(columns, this, null);

        return columns;
    }
}
