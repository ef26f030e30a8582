/*
 * Refreshes stored persons and courses of one evaluation from imported records, reporting progress
 * and counting changes. setContext must run first to supply the term, the imported person data by
 * key, each key's hash value and the record-to-course map, and to reset the counters. execute then
 * updates persons that already exist, matched by hash attribute or legacy id. Afterwards it copies
 * record data into each relevant course, syncing the course's lecturers and creating or
 * reactivating persons as needed. Subclasses can narrow isRelevant and getGroup.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.Nullable;

class DataRefreshTask extends ActionTask {
    private static final Logger LOG = Logger.getLogger(DataRefreshTask.class.getName());
    /**
     * The key doubles as the legacy id; the map from setContext is kept as given and may gain a
     * placeholder entry.
     */
    private Map<String, PersonData> persons;
    private Map<ImportRecord2, Course> events;
    private Evaluation term;
    private Map<String, String> hashes;
    private int changedEvents;
    /**
     * Package-visible for ChangeCounter2; a person can be counted in both passes.
     */
    int changedPersons;
    private ChangeListener personChangeListener = new ChangeCounter2(this);

    @Override
    public void execute() throws DataException {
        // The person pass reports progress within 1–50 and the event pass within 51–99.
        this.refreshPersons(1, 50);
        this.refreshEvents(51, 99);
    }

    private void refreshEvents(int min, int max) throws DataException {
        int current = 0;
        // Settings are built once per evaluation and reused for its other courses.
        Map<Evaluation, EventRefreshSettings> cache = new HashMap<>();

        for (Map.Entry<ImportRecord2, Course> entry : events.entrySet()) {
            ImportRecord2 eventData = entry.getKey();
            // current counts relevant and irrelevant entries alike, so progress runs from 0 to
            // events.size() - 1.
            fireProgress(
                    current++,
                    events.size(),
                    min, max,
                    "Frische Veranstaltungsdaten auf",
                    Stuff.abbreviate(eventData.getTitle(), 35)
            );
            Course course = entry.getValue();
            if (isRelevant(course)) {
                Evaluation evaluation = course.getEvaluation();
                cache.computeIfAbsent(evaluation, EventRefreshSettings::new);
                EventRefreshSettings settings = cache.get(evaluation);
                // Argument of every rule check below and one condition for syncing lecturers.
                boolean must_be_notified = course.canBeFilledOnline();
                if (settings.emailRule.appliesTo(must_be_notified)) {
                    course.setParticipants(eventData.getParticipants());
                }

                int l;
                // Free attributes are numbered 1 through countRowsD() inclusive; a null value
                // leaves that attribute of the course unchanged.
                for (l = 1; l <= Initializer.countRowsD(); ++l) {
                    String value = eventData.getFreeValue(l);
                    if (value != null) {
                        course.setFreeAttribute(l, value);
                    }
                }

                // && binds tighter than ||, so this reads (online and lecturer flag) or
                // (all-lecturers-together mode and its flag).
                if (must_be_notified && settings.lecturerFlagEnabled
                        || ParallelModes.getParallelMode(course) == ParallelMode.ALL_DOZ_TOGETHER
                        && settings.allDozTogetherEnabled) {
                    List<String> lecturer_hashes = eventData.getLecturerKeys();
                    String main_lecturer_hash;
                    // Without lecturer keys, a placeholder person under "__Keiner__" is added to
                    // persons once and becomes the main lecturer.
                    if (lecturer_hashes.isEmpty()) {
                        if (persons.get("__Keiner__") == null) {
                            persons.put(
                                    "__Keiner__",
                                    new PersonData(
                                            "",
                                            "Keiner",
                                            "",
                                            Secretariat.none,
                                            "",
                                            true,
                                            false,
                                            getGroup(),
                                            "",
                                            "",
                                            Language.getDefaultLanguage(),
                                            null
                                    )
                            );
                        }
                        main_lecturer_hash = "__Keiner__";
                    } else {
                        main_lecturer_hash = lecturer_hashes.get(0);
                    }

                    course.changeLecturer(syncPersonByKey(main_lecturer_hash));
                    ArrayList<Person> lecturers = new ArrayList<>();

                    // l restarts at 1 because the first key is the main lecturer: keys [a, b, c]
                    // give main lecturer a and additional lecturers b and c.
                    for (l = 1; l < lecturer_hashes.size(); ++l) {
                        lecturers.add(syncPersonByKey(lecturer_hashes.get(l)));
                    }

                    // With a single key, the course's existing additional lecturers stay as they
                    // were.
                    if (!lecturers.isEmpty()) {
                        course.setAdditionalLecturers(lecturers);
                    }
                }

                if (settings.nameRule.appliesTo(must_be_notified)) {
                    // The KVV id is cut to 50 characters, and the title below to 195.
                    course.setKvvId(Stuff.truncate(eventData.getKvvid(), 50));
                }

                if (settings.descriptionRule.appliesTo(must_be_notified)) {
                    course.setName(Stuff.truncate(eventData.getTitle(), 195));
                }

                // Counted only when saveIfChanged returns true.
                if (course.saveIfChanged()) {
                    ++changedEvents;
                }
            } else {
                LOG.log(Level.FINE, "not updating " + course);
            }
        }

    }

    /**
     * Syncs the person stored under this key in persons within getGroup(), reporting changes to
     * personChangeListener.
     */
    private synchronized Person syncPersonByKey(String hash) {
        return syncPerson(hash, persons.get(hash), getGroup(), hashes, personChangeListener);
    }

    protected boolean isRelevant(Course course) {
        return course != null && course.getEvaluation().equals(term);
    }

    protected Area2 getGroup() {
        return term.getArea();
    }

    /**
     * Updates existing persons only; the null list keeps matchPerson from collecting them.
     */
    private void refreshPersons(int min, int max) {
        int current = 0;
        int total = persons.size();

        for (Map.Entry<String, PersonData> entry : persons.entrySet()) {
            String hash = entry.getKey();
            PersonData studIpPerson = entry.getValue();
            String ln = hashes.get(hash);
            fireProgress(
                    current++,
                    total,
                    min, max,
                    "Frische Personendaten auf",
                    Stuff.abbreviate(studIpPerson.getFirstName() + " " + studIpPerson.getLastName(), 40)
            );
            if (matchPerson(studIpPerson, hash, ln, getGroup(), null)) {
                ++changedPersons;
            }
        }

    }

    /**
     * Returns the matching stored person, or creates one from the data copied with the group, sets
     * the key as legacy id and its mapped value as hash, and saves it; a creation is not reported
     * to listener. An inactive match is reactivated.
     */
    static Person syncPerson(
            String studIpId, PersonData studIpPerson, Area2 group, Map<String, String> hashes, ChangeListener listener) {
        Person person = findExistingPerson(studIpId, studIpPerson, group, hashes, listener);
        if (person == null) {
            person = Person.create(studIpPerson.copyWithFaculty(group));
            person.setAttribute(ExternalIdType.STUDIP_LEGACY_ID, studIpId);
            person.setAttribute(ExternalIdType.STUDIP_HASH, hashes.get(studIpId));
            person.save();
        } else if (person.isInactive()) {
            person.reactivate();
        }

        return person;
    }

    private static Person findExistingPerson(
            String hash, PersonData studIpPerson, Area2 group, Map<String, String> hashes, ChangeListener listener) {
        // Collects the match in a one-element list and reports a change to listener.
        String ahash = hashes.get(hash);
        ArrayList<Person> persons = new ArrayList<>(1);
        if (matchPerson(studIpPerson, hash, ahash, group, persons)) {
            listener.onChange();
        }

        return !persons.isEmpty() ? persons.get(0) : null;
    }

    /**
     * Looks up by hash attribute, then by legacy id, within group. A legacy-id hit without a hash
     * gets ahash; one whose hash differs under collation is dropped. Example: no person has hash
     * h1 and one has legacy id k1 with no hash, so its hash becomes h1 and changed is true before
     * its names are updated.
     */
    private static boolean matchPerson(
            PersonData studIpPerson, String hash, String ahash, Area2 group, @Nullable List<Person> persons) {
        boolean changed = false;
        Person person = Person.findByAttribute(
                ExternalIdType.STUDIP_HASH, ahash, group
        );
        if (person == null) {
            person = Person.findByAttribute(
                    ExternalIdType.STUDIP_LEGACY_ID, hash, group
            );
            if (person != null) {
                String hash_ = person.getAttribute(ExternalIdType.STUDIP_HASH);
                if (hash_ == null) {
                    LOG.log(Level.FINE, "Person " + person.getId() + ": found by legacy id " + hash + ", setting hash to " + ahash);
                    person.setAttribute(ExternalIdType.STUDIP_HASH, ahash);
                    changed = true;
                } else if (!Messages.equalsCollated(hash_, ahash)) {
                    person = null;
                } else {
                    LOG.log(Level.SEVERE, "seems Person.findByAtt is broken");
                }
            }
        }

        if (person != null) {
            // Fields are cut to 100 characters; true from update also counts as a change.
            if (person.update(
                    Stuff.truncate(studIpPerson.getLastName(), 100),
                    Stuff.truncate(studIpPerson.getFirstName(), 100),
                    Stuff.truncate(studIpPerson.getTitle(), 100),
                    null,
                    null,
                    Stuff.truncate(studIpPerson.getSalutation(), 100)
            )) {
                changed = true;
            }

            if (persons != null) {
                persons.add(person);
            }
        }

        return changed;
    }

    @Override
    public String getName() {
        return "Daten auffrischen";
    }

    @Override
    public DuplexMode progressDialogLevel() {
        return DuplexMode.SINGLE;
    }

    /**
     * Keeps the maps by reference and resets both counters; call before execute.
     */
    public void setContext(Evaluation t, Map<String, PersonData> p, Map<String, String> s, Map<ImportRecord2, Course> v) {
        term = t;
        persons = p;
        hashes = s;
        events = v;
        changedEvents = 0;
        changedPersons = 0;
    }

    int getPersonsChanged() {
        return changedPersons;
    }

    int getEventsChanged() {
        return changedEvents;
    }
}
