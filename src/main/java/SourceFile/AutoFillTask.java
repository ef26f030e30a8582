/*
 * Generates test data in one of several ways, chosen by the constructor that built the task. Each
 * constructor stores its own arguments and sets mode, and execute switches on mode to call the
 * matching TestDataGenerator or InventoryRegistry routine, passing itself along for progress. The
 * mode 5 branch rates a list of courses, with participant lists built either up front or per
 * course. It splits the progress range evenly among the courses and is the only branch that
 * reports itself cancelable. After any branch the document is marked modified.
 */
package SourceFile;

import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.gui.Main;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AutoFillTask extends ActionTask {

    // selects the branch of execute(); fixed by the constructor used
    private int mode;
    private int rangeStart;
    private int rangeEnd;
    private int sourceId;
    private int formIndex;
    private int countA;
    private int countB;
    private int count;
    private Course unit;
    private List<Course> units;
    private Area2 group;
    private Evaluation project;
    private Inventory evalSet;
    private boolean overwrite;
    private boolean skipLocked;
    private boolean groupMode;
    private int minAnswers;
    private int maxAnswers;

    /**
     * Mode 0: populates a generated data configuration for rangeStart to rangeEnd, then lets the
     * user pick a project to open.
     */
    public AutoFillTask(int rangeStart, int rangeEnd, boolean overwrite, boolean skipLocked) {
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
        this.overwrite = overwrite;
        minAnswers = 0;
        this.skipLocked = skipLocked;
        mode = 0;
    }

    /**
     * Mode 1: creates catalogs from sourceId using countA and countB.
     */
    public AutoFillTask(int sourceId, int countA, int countB, boolean overwrite, boolean skipLocked) {

        this.sourceId = sourceId;
        this.countA = countA;
        this.countB = countB;
        this.overwrite = overwrite;
        minAnswers = 0;
        this.skipLocked = skipLocked;
        mode = 1;
    }

    /**
     * Mode 5: rates each course in units. groupMode is kept only when Initializer.isQuestorPro()
     * is true, so outside that edition the per-course participant selection never runs.
     */
    public AutoFillTask(List<Course> units, int count, int minAnswers, int maxAnswers, boolean overwrite,
                        boolean skipLocked, boolean groupMode) {
        this.units = units;
        this.count = count;
        this.overwrite = overwrite;
        this.minAnswers = minAnswers;
        this.maxAnswers = maxAnswers;
        this.skipLocked = skipLocked;
        this.groupMode = groupMode && Initializer.isQuestorPro();
        mode = 5;
    }

    /**
     * Mode 3: creates evaluations in the given area for the range and opens the first of them.
     */
    public AutoFillTask(Area2 group, int rangeStart, int rangeEnd, boolean overwrite, boolean skipLocked) {
        this.group = group;
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
        this.overwrite = overwrite;
        minAnswers = 0;
        this.skipLocked = skipLocked;
        mode = 3;
    }

    /**
     * Mode 6: fills form formIndex of the project, starting at rangeStart.
     */
    public AutoFillTask(Evaluation project, int formIndex, int rangeStart, boolean overwrite, boolean skipLocked) {
        this.project = project;
        this.formIndex = formIndex;
        this.rangeStart = rangeStart;
        this.overwrite = overwrite;
        minAnswers = 0;
        this.skipLocked = skipLocked;
        mode = 6;
    }

    /**
     * Mode 4: builds catalogs for the inventory. The override flag is stored as overwrite, but
     * that branch passes on only the inventory.
     */
    public AutoFillTask(Inventory evalSet, boolean override, boolean skipLocked) {
        overwrite = override;
        mode = 4;
        this.skipLocked = skipLocked;
        this.evalSet = evalSet;
    }

    @Override
    public void execute() throws AbortException {
        switch (mode) {
            case 0:
                TestDataGenerator.populate(TestDataConfig.create(rangeStart, rangeEnd), false, false, this);
                DataChangeDispatcher.dispatch(CacheKeys.getKey());
                DataChangeDispatcher.dispatch(CacheKey.all());
                ProjectSelectionDialog chooser = new ProjectSelectionDialog(Application.getUser());
                // The listener reads the selected area when the user submits, not when the
                // listener is set.
                chooser.setSubmitListener(() -> EvaluationWindow.openEvaluation(chooser.getSelectedArea()));
                ActionRunner.execute(chooser);
                break;
            case 1:
                TestDataGenerator.createCatalogs(Application.getDatabase(), sourceId, countA, countB, this);
                break;
            case 2:
                TestDataGenerator.rateCourseByFlag(unit, count, overwrite, minAnswers, maxAnswers, skipLocked, this);
                unit.getEvaluation().refresh();
                unit.invalidateCaches();
                unit.invalidateResults();
                for (FragenkatalogQuestionCatalog catalog : unit.getAllGroups()) {
                    catalog.refresh();
                }
                break;
            case 3:
                EvaluationWindow.openEvaluation(
                        TestDataGenerator.createEvaluations(group, rangeStart, rangeEnd, skipLocked, this).firstElement());
                break;
            case 4:
                InventoryRegistry.buildCatalogs(evalSet, Application.getDatabase(), 0);
                break;
            case 5:
                // Progress is split evenly, with each course getting delta percent. With 4 courses
                // the slices are 0 to 25, 25 to 50, 50 to 75 and 75 to 100.
                double start = 0;
                double delta = 100.0 / units.size();
                // Stays null unless a participant list is built; a null list makes each course use
                // rateCourseByFlagInRange.
                List<Participant> resultList = null;
                if (Initializer.isQuestorPro()) {
                    if (groupMode) {
                        Participant.loadAllParticipants(Application.getDatabase(), this, 0, 0);
                    } else {
                        // Outside group mode on the Pro edition, one result list is created from
                        // the first course's evaluation and reused for every course, unless that
                        // evaluation's anonymity mode is ANONYMOUS_NOGROUPS.
                        Evaluation project = units.get(0).getEvaluation();
                        if (project.getAnonymityMode() != ParticipantType.ANONYMOUS_NOGROUPS) {
                            resultList = TestDataGenerator.createResults(project, count, units);
                        }
                    }
                }
                for (Course unit : units) {
                    // Cancellation is checked here once per course, before any of that course's
                    // work.
                    checkCanceled();
                    if (groupMode) {
                        Evaluation project = unit.getEvaluation();
                        boolean groupsOnly = project.getOptions().isGroupsOnly();
                        List<Integer> courseIds = new ArrayList<>();
                        for (Course otherCourse : project.getCourses()) {
                            courseIds.add(otherCourse.getId());
                        }

                        Map<Course, List<AccessToken>> ignoreMap = AccessToken.mapStatusByEvent(courseIds, this, 0, 0, 0, 0);
                        List<Participant> participants = new ArrayList<>();
                        for (Participant person : Participant.getAll(project)) {
                            // A participant is kept when no access token for this course carries
                            // the participant's pseudonym. If the options say groups only, the
                            // course must also be visible to that participant.
                            if ((ignoreMap.get(unit) == null || ignoreMap.get(unit).stream().noneMatch(token -> token.getTextrep().equals(person.getPseudonym()))) &&
                                !(groupsOnly && !unit.isVisibleFor(person))) {
                                participants.add(person);
                            }
                        }
                        // In ANONYMOUS_GROUPS mode the count is not capped and participants are
                        // drawn with replacement, so one participant can appear many times.
                        // Otherwise each participant is removed once drawn, giving at most
                        // participants.size() distinct picks. For example, 10 eligible
                        // participants with count 15 outside ANONYMOUS_GROUPS give 10 distinct
                        // participants.
                        int max = count;
                        if (project.getAnonymityMode() != ParticipantType.ANONYMOUS_GROUPS) {
                            max = Math.min(participants.size(), max);
                        }
                        resultList = new ArrayList<>(max);
                        // The isEmpty test ends the loop when no participant is eligible, so the
                        // uncapped ANONYMOUS_GROUPS case never draws from an empty list.
                        for (int i = 0; i < max && !participants.isEmpty(); i++) {
                            if (project.getAnonymityMode() == ParticipantType.ANONYMOUS_GROUPS) {
                                resultList.add(participants.get(RandomUtil.randomBelow(participants.size())));
                            } else {
                                resultList.add(participants.remove(RandomUtil.randomBelow(participants.size())));
                            }
                        }
                    }

                    if (resultList == null) {
                        TestDataGenerator.rateCourseByFlagInRange(unit, count, overwrite, minAnswers, maxAnswers, skipLocked, this, start,
                            start + delta);
                    } else {
                        TestDataGenerator.rateCourseWithResults(unit, resultList, overwrite, minAnswers, maxAnswers, skipLocked, this,
                            start, start + delta);
                    }
                    // start moves forward after rating, so the next course begins where this
                    // course's slice ended.
                    start += delta;
                    // Caches, results and every question catalog of the course are refreshed once
                    // its answers have been written.
                    unit.invalidateCaches();
                    unit.invalidateResults();
                    for (FragenkatalogQuestionCatalog catalog : unit.getAllGroups()) {
                        catalog.refresh();
                    }
                }
                break;
            case 6:
                TestDataGenerator.fillEvaluation(project, formIndex, rangeStart, overwrite, skipLocked, this);
                break;
            default:
                break;
        }
        // Runs after every branch, including the default.
        Main.markDocumentModified();
    }

    /**
     * Only mode 5 checks for cancellation between courses, so it alone is reported as cancelable.
     */
    @Override
    public boolean cancelable() {
        return mode == 5;
    }

    @Override
    public String getName() {
        return "Automatisch Daten füllen";
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.SINGLE;
    }
}
