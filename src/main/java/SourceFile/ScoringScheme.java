/*
 * Represents one scoring rule stored in the "scoring" table. Each instance wraps a Scoring record
 * whose expression is evaluated with OGNL against answer counts to produce points. Static methods
 * look rules up through a keyed cache over a record store and install the default rules. They also
 * mirror every non-standard rule as JSON under the config key "custom_scorings"; register, delete,
 * loading and conflict resolution rewrite that JSON afterwards so it follows the table.
 * tallyAnswers turns the marked answers of a question into the counts that calculatePoints
 * expects, and scoreAnswers searches count combinations for the highest reachable result.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;
import de.talvano.zensus.model.ScoringOgnlMap;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import ognl.Ognl;
import ognl.OgnlException;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Eine Bepunktungsregel
 */
public class ScoringScheme extends DbEntity implements Deletable, Comparable<ScoringScheme> {

    private static final Logger LOG = Logger.getLogger(ScoringScheme.class.getName());
    /**
     * Shared database handle used by the hand-written statements in exists, delete and
     * getSaveStatement.
     */
    static Database DB2 = Initializer.getDbmsConfig();
    /**
     * Filled lazily by getAllSchemes and kept until a caller forces a rebuild.
     */
    private static Set<ScoringScheme> schemeCache;
    /**
     * Holds every persisted field; equals and hashCode compare only this record, so two instances
     * with equal data count as the same rule.
     */
    Scoring data = new Scoring();
    /**
     * Inserts Scoring records and returns their keys; its loadAll backs findAll and every list
     * filter below.
     */
    private static RecordInserter<ScoringScheme, Scoring> store = new ScoringSeq();
    /**
     * Built over the store; every lookup by key in this class goes through it via loadFromDB2.
     */
    private static KeyedEntityStore<Integer, ScoringScheme> cache = CacheFactory.create(store);

    @Override
    protected String getTableName() {
        // Same table name that the literal SQL in exists, delete and getSaveStatement uses.
        return "scoring"; //NON-NLS
    }

    public Integer getId() {
        return this.data.id;
    }

    @Override
    protected void onNotFound() {
        // Clears the id, so a rule whose row is missing reports null from getId and getKey.
        this.data.id = null;
    }

    @Override
    protected void fillFromRow(ResultSetWrapper result) {
        // Maps the columns onto data: "expression" fills rule, and the integer column "typ" is
        // converted through ScoringType.fromValue; the id is not read from the row.
        this.data.name = result.getString("name");
        this.data.description = result.getString("description");
        this.data.rule = result.getString("expression");
        this.data.type = ScoringType.fromValue(result.getInt("typ"));
        this.data.lastModification = result.getTimestamp("lastModification");
    }


    public static ScoringScheme loadFromDB2(Integer key) {
        // loadFromDB and forId both delegate here, so all three resolve the key through the same
        // cache.
        return cache.find(key);
    }

    public static ScoringScheme loadFromDB(Integer key) {
        return loadFromDB2(key);
    }

    public static ScoringScheme forId(int id) {
        return loadFromDB2(id);
    }

    /**
     * Registers the scoring as new rule, see {@link #register(Scoring)}.
     */
    public static ScoringScheme create(Scoring data) {
        return register(data);
    }

    /**
     * @return the known rule with the expression (spaces aside), or null
     */
    public static ScoringScheme findByLabel(String expression) {
        // A null expression is treated as empty, and all whitespace is removed on both sides, so
        // "RX + FO" finds a rule stored as "RX+FO". Only the algorithm-provided schemes from
        // getAllSchemes are searched, not the whole table.
        String wanted = expression == null ? "" : expression.replaceAll("\\s", "");
        for (ScoringScheme scheme : getAllSchemes(false)) {
            String own = scheme.getExpression();
            if (own != null && own.replaceAll("\\s", "").equals(wanted)) {
                return scheme;
            }
        }
        return null;
    }

    public static List<ScoringScheme> findAll() {
        // Returns every stored rule; the single-choice, multi-choice and custom filters all
        // iterate this list.
        return store.loadAll(null);
    }


    public static boolean exists(Integer ruleId) {
        // The result is true when the query yields at least one row; try-with-resources closes the
        // query in every case.
        try (AbstractQuery query = DB2.prepare("SELECT id FROM scoring WHERE id=" + ruleId)) {
            return query.executeQuery().next();
        }
    }

    /**
     * Alle in der Applikation hinterlegten Berechnungen
     *
     * @param force Ob der Cache neu gelesen werden soll
     * @return HashSet aller Bepunktungen
     */
    public static Set<ScoringScheme> getAllSchemes(boolean force) {
        // Rebuilt on the first call or when forced, collecting the schemes of every scoring
        // algorithm; because the set uses equals over data, schemes with equal records collapse
        // into one entry.
        if (force || schemeCache == null) {
            schemeCache = new HashSet<>();
            KlausApplication.getScoringAlgorithms().forEach(algorithm -> schemeCache.addAll(algorithm.getSchemes()));
        }
        return schemeCache;
    }

    /**
     * Berechnet die Punktezahl für eine Frage
     *
     * @param points    Punkte im internen Format (Tausendstel)
     * @param aT Anzahl der Antworten
     * @param cx      Anzahl der angekreuzten Antworten
     * @param co    Anzahl der nicht angekreuzten Antworten
     * @param rx   Anzahl der richtigen Antworten, die angekreuzt wurden
     * @param ro   Anzahl der richtigen Antworten, die nicht angekreuzt wurden
     * @param fx   Anzahl der falschen Antworten, die angekreuzt wurden
     * @param fo   Anzahl der falschen Antworten, die nicht angekreuzt wurden
     * @param nx  Anzahl der neutralen Antworten, die angekreuzt wurden
     * @param no  Anzahl der neutrale Antworten, die nicht angekreuzt wurden
     * @return Ergebnis
     */
    public int calculatePoints(Integer points, Integer aT, Integer cx, Integer co,
                               Integer rx, Integer ro,
                               Integer fx, Integer fo,
                               Integer nx, Integer no) throws OgnlException {
        // A fresh context per call, so no variable values leak between evaluations.
        ScoringOgnlMap context = new ScoringOgnlMap();

        // Points arrive in thousandths and are exposed to the expression as P in whole units, e.g.
        // 2500 becomes 2.5; a null points throws on unboxing here.
        Double p = (double) points / 1000; //Internes Format anpassen
        OgnlVariable.P.putInto(context, p);
        OgnlVariable.A.putInto(context, aT);
        OgnlVariable.CX.putInto(context, cx);
        OgnlVariable.CO.putInto(context, co);
        OgnlVariable.RX.putInto(context, rx);
        OgnlVariable.RO.putInto(context, ro);
        OgnlVariable.FX.putInto(context, fx);
        OgnlVariable.FO.putInto(context, fo);
        OgnlVariable.NX.putInto(context, nx);
        OgnlVariable.NO.putInto(context, no);

        Object result = null;
        // Starts as the unconverted input, which is what is returned when the expression yields a
        // non-null value that is not a Number.
        int retVal = points; //Internes Format
        try {
            // A NullPointerException during evaluation is logged and leaves result null, which
            // returns 0; an OgnlException propagates to the caller.
            result = Ognl.getValue(getExpression(), context);
        } catch (NullPointerException npe) {
            LOG.log(Level.SEVERE, "Could not calculate this rule ", npe);
        }

        //Resultat normieren
        if (result == null) {
            return 0;
        } else if (result instanceof Number) {
            // Converts back to thousandths with rounding, e.g. a result of 1.25 gives 1250 and
            // -1.0 gives -1000.
            retVal = (int) Math.round(((Number) result).doubleValue() * 1000);
        }
        return retVal;
    }

    /**
     * Sammelt aus den Antworten für eine Frage die statistischen Daten
     *
     * @param frage Frage
     * @param userAnswers    Angekreuzte Antworten
     * @return Statistik der angekreuzten Antworten
     */
    public static HashMap<OgnlVariable, Integer> tallyAnswers(Frage frage, List<String> userAnswers) {
        HashMap<OgnlVariable, Integer> ognlMap = new HashMap<>(6);
        // The answer keys are read in the canonical language; the user's marked answers are
        // compared against these strings.
        List<String> answerKeys = frage.getValues(Language.CANONICAL_LANGUAGE);
        Integer rx = 0;
        Integer ro = 0;
        Integer fx = 0;
        Integer fo = 0;
        Integer nx = 0;
        Integer no = 0;
        Integer aT;
        Integer cx;
        int co;

        // Without pairs, every key is one answer: aT is the key count, cx the number of marked
        // entries and co their difference.
        if (!frage.hasAnswerPairs()) {
            aT = answerKeys.size();
            cx = userAnswers.size();
            co = aT - cx;
            for (String key : answerKeys) {
                // The answer state is decoded from the question's index for the key. matches(true)
                // counts the answer as correct, matches(false) counts it as wrong, and anything
                // else counts as neutral. For example, with keys a (correct), b (wrong) and c
                // (neutral), where a and c are marked, the result is rx=1, fo=1, nx=1, cx=2 and
                // co=1.
                if (AnswerState.fromCode(frage.getAnswerIndex(key)).matches(true)) { // korrekte Antwort
                    if (userAnswers.contains(key)) {
                        rx++;
                    } else {
                        ro++;
                    }
                } else if (AnswerState.fromCode(frage.getAnswerIndex(key)).matches(false)) {// inkorrekte Antwort
                    if (userAnswers.contains(key)) {
                        fx++;
                    } else {
                        fo++;
                    }
                } else {// neutrale Antwort
                    if (userAnswers.contains(key)) {
                        nx++;
                    } else {
                        no++;
                    }
                }
            }
        } else {
            // In pair mode, consecutive keys form one pair, so aT is half the key count; a key
            // list of odd length throws at get(i + 1).
            aT = answerKeys.size() / 2;
            cx = 0;
            co = 0;
            for (int i = 0; i < answerKeys.size(); i += 2) {
                String one = answerKeys.get(i);
                String two = answerKeys.get(i + 1);
                boolean markedOne = userAnswers.contains(one);
                boolean markedTwo = userAnswers.contains(two);

                // A pair counts as chosen when either of its two statements is marked.
                if (!markedOne && !markedTwo) {
                    co++;
                } else {
                    cx++;
                }

                // Unboxed in the comparisons below, so a null index throws; neutral counts always
                // stay 0 in pair mode, and values other than 0 or 1 add to no category.
                Integer vx = frage.getAnswerIndex(one);
                // Der Wert der ersten Aussage eines Paares entscheidet, ob das Paar als richtig (1) oder falsch (0) gezählt wird
                if (vx == 1) {
                    // For a pair valued 1, only "first marked alone" counts as correct; every
                    // other combination, including nothing marked, counts as ro.
                    if (markedOne && !markedTwo) {
                        rx++;
                    } else if (markedOne && markedTwo) {
                        ro++;
                    } else if (!markedOne && markedTwo) {
                        ro++;
                    } else if (!markedOne && !markedTwo) {//nicht markiert
                        ro++;
                    }
                } else if (vx == 0) {
                    // For a pair valued 0, only "second marked alone" counts as fo; every other
                    // combination, including nothing marked, counts as fx. For example, a 1-pair
                    // with only the first marked plus a 0-pair with only the second marked gives
                    // aT=2, cx=2, rx=1 and fo=1.
                    if (markedOne && !markedTwo) {
                        fx++;
                    } else if (markedOne && markedTwo) {
                        fx++;
                    } else if (!markedOne && markedTwo) {
                        fo++;
                    } else if (!markedOne && !markedTwo) {//nicht markiert
                        fx++;
                    }
                }
            }

        }

        //Einzelnes in die Map
        ognlMap.put(OgnlVariable.RX, rx);
        // The map carries every count except P, which callers supply separately as the question's
        // point value.
        ognlMap.put(OgnlVariable.RO, ro);
        ognlMap.put(OgnlVariable.FX, fx);
        ognlMap.put(OgnlVariable.FO, fo);
        ognlMap.put(OgnlVariable.NX, nx);
        ognlMap.put(OgnlVariable.NO, no);
        ognlMap.put(OgnlVariable.A, aT);
        ognlMap.put(OgnlVariable.CX, cx);
        ognlMap.put(OgnlVariable.CO, co);
        return ognlMap;
    }

    public String getDescription() {
        load();
        return this.data.description;
    }

    public String getExpression() {
        load();
        return this.data.rule;
    }

    /**
     * Compares expressions via Scoring.hasSameExpression after loading.
     */
    public boolean matches(Scoring data) {
        load();
        return this.data.hasSameExpression(data);
    }

    public String getName12() {
        load();
        return this.data.name;
    }

    public Integer getRuleId() {
        load();
        return this.data.id;
    }

    public ScoringType getType() {
        load();
        return this.data.type;
    }

    public void setType(ScoringType type) {
        // Standard rules keep their type silently; for other rules the rule is only marked
        // modified when the type actually changes.
        if (isStandard()) {//Typ für Standardregeln nicht verändern
            return;
        }
        load();
        if (this.data.type != type) {
            this.data.type = type;
            setModified2();
        }
    }

    @Override
    public void setModified2() {
        // The timestamp is refreshed before the inherited marking, so getSaveStatement writes the
        // new modification time.
        this.data.updateTimestamp();
        super.setModified2();
    }

    @Override
    public String toString() {
        return getName12();
    }

    /**
     * Wandelt Scoring in persistente Bepunktungsregel um und registriert diese in der Datenbank
     *
     * @param data Scoring-Objekt
     * @return Bepunktungsregel
     */
    public static ScoringScheme register(Scoring data) {
        // The key returned by the insert is resolved through the cache, then the JSON mirror is
        // rewritten so it includes the new rule when it is non-standard.
        ScoringScheme model = loadFromDB2(store.insert(data));
        saveCustomSchemes();
        return model;
    }

    @Override
    public boolean canDelete() {
        //Standardregeln dürfen nicht gelöscht werden
        if (isStandard()) {
            return false;
        } else {
            // A non-standard rule is still kept when it is the application's current multi- or
            // single-selection scoring, or when it is one of the algorithm-provided schemes; the
            // forced getAllSchemes rebuilds that cache on every call.
            return !KlausApplication.getMultiSelectionScoring().equals(this) && !KlausApplication.getSingleSelectionScoring().equals(this) && !getAllSchemes(true).contains(this);
        }
    }

    @Override
    public void delete() {
        if (!canDelete()) {
            return;
        }
        // The id is bound as a parameter, and the finally block rewrites the JSON mirror even when
        // the delete throws.
        try (AbstractQuery query = DB2.prepare("DELETE FROM scoring WHERE id = ?")) {
            query.setIntParam(1, getId());
            query.executeUpdate();
        } finally {
            saveCustomSchemes();
        }
    }

    /**
     * Liefert die höchste Punktzahl, die mit dieser Regel für die Antworten der Frage erreichbar ist
     *
     * @param question Mit Antworten befüllte Frage
     * @return Höchste erreichbare Punktzahl
     */
    public int scoreAnswers(MultipleChoiceQuestion question) {
        int rx = 0;
        int fx = 0;
        int nx = 0;
        // Counts the answers by state in the question's own language; neutral is only counted for
        // AnswerState.NEUTRAL, so other states add to nothing.
        for (String answer : question.getValuesFor(question.getLanguage())) {
            AnswerState state = AnswerState.fromCode(question.getScore(answer));
            if (state.matches(true)) {
                rx++;
            } else if (state.matches(false)) {
                fx++;
            } else if (state == AnswerState.NEUTRAL) {
                nx++;
            }
        }
        // The question's maximum answer count is passed on as aT together with the three state
        // totals.
        return bestScore(question.getMaxAnswers(), rx, fx, nx);
    }

    private int bestScore(Integer aT, int rT, int fT, int nT) {
        String s = getExpression();
        // Scans the expression text for variable names; a family that is not referenced is only
        // tried with 0 marked, which shrinks the search. For example, "CX == 0 ? 0.0 : ((NX == 0)
        // ? (RX + FO) : 0.0)" references all three families.
        boolean r = s.contains(OgnlVariable.RX.toString()) || s.contains(OgnlVariable.RO.toString());
        boolean f = s.contains(OgnlVariable.FX.toString()) || s.contains(OgnlVariable.FO.toString());
        boolean n = s.contains(OgnlVariable.NX.toString()) || s.contains(OgnlVariable.NO.toString());

        int rx;
        int fx;
        int nx;
        int ro;
        int fo;
        int no;
        int cx;
        int co;

        // The total number of answers, from which co is derived for each combination.
        Integer points = rT + fT + nT;

        int maxRx = r ? rT : 0;
        int maxFx = f ? fT : 0;
        int maxNx = n ? nT : 0;
        // Stays Integer.MIN_VALUE, and is returned as such, when every evaluation throws an
        // OgnlException.
        int max = Integer.MIN_VALUE;

        // Tries every split of marked and unmarked answers per family, which is (rT+1)(fT+1)(nT+1)
        // evaluations, e.g. 6 for rT=2, fT=1, nT=0.
        for (rx = 0; rx <= maxRx; rx++) {
            ro = rT - rx;

            for (fx = 0; fx <= maxFx; fx++) {
                fo = fT - fx;

                for (nx = 0; nx <= maxNx; nx++) {
                    no = nT - nx;

                    cx = rx + fx + nx;

                    co = points - cx;

                    try {
                        // An evaluation failure is logged and that combination is skipped, while
                        // the search continues.
                        max = Math.max(max, calculatePoints(aT, points, cx, co, rx, ro, fx, fo, nx, no));
                    } catch (OgnlException e) {
                        LOG.log(Level.SEVERE, "", e);
                    }
                }
            }
        }
        return max;
    }


    /**
     * Generiert einen Namen für eine Kopie des Skalierungsschemas
     *
     * @param origin          Quelle
     * @param maxAllowedWidth Maximal zulässiger Platz für einen Namen
     * @return Neuer Name
     */
    public static String generateCopyName(ScoringScheme origin, int maxAllowedWidth) {
        List<ScoringScheme> similiarSchemes = new ArrayList<>();
        // The copy prefix is fetched with an empty argument, so it is the localized text with
        // nothing inserted.
        String beginning = Messages.getString("scoringscheme.copyof", "");
        String name = origin.getName12();

        // A name that already starts with the prefix twice loses one copy of the prefix.
        if (name.startsWith(beginning + beginning) && name.length() > beginning.length()) {
            name = name.substring(beginning.length());
        }

        String trial = name;

        // Names of at least maxAllowedWidth - 3 characters are replaced by the generic new-scheme
        // name, which also becomes the base for numbering.
        if (trial.length() >= maxAllowedWidth - 3) {
            trial = Messages.getString("scoringscheme.new");
            name = trial;
        }
        int num = 0;

        // First pass over all stored rules except the origin (compared by identity): an exact
        // collated match of the current trial bumps the counter, and other rules sharing the
        // prefix are kept for a second check.
        for (ScoringScheme anotherScheme : findAll()) {
            if (anotherScheme.getName12().startsWith(name) && anotherScheme != origin) {
                if (Messages.equalsCollated(anotherScheme.getName12(), trial)) {
                    num++;
                    trial = name + " " + num; //NON-NLS
                } else {
                    similiarSchemes.add(anotherScheme);
                }
            }
        }

        if (!similiarSchemes.isEmpty()) {
            // Restarts the iterator after each bump, so every kept rule is checked again against
            // the new trial; the loop ends after a full pass with no match. For example, with "X
            // 1", "X" and "X 2" stored in that order, the first pass moves the trial to "X 1", and
            // the second pass moves it to "X 2" and then "X 3".
            for (Iterator<ScoringScheme> i = similiarSchemes.iterator(); i.hasNext(); ) {
                ScoringScheme scheme = i.next();
                if (Messages.equalsCollated(scheme.getName12(), trial)) {
                    num++;
                    trial = name + " " + num; //NON-NLS
                    i = similiarSchemes.iterator();
                }
            }
        }
        return trial;
    }

    /**
     * Legt eine neue Bepunktungsregel mit Kopie-Namen und identischem Datensatz an
     * <p>
     * Ruft load() auf
     *
     * @return Neues Objekt
     */
    public ScoringScheme copy() {
        ScoringScheme rule = null;
        try {
            // Inserts a new record with the copy-prefixed name, the same description, expression
            // and type, and a null timestamp; a ScoringException is logged and null is returned.
            rule = loadFromDB2(store.insert(new Scoring(Messages.getString("scoringscheme.copyof", getName12()), getDescription(), getExpression(), getType(), null)));
        } catch (ScoringException ex) {
            LOG.log(Level.SEVERE, "While duplicating scoring", ex);//NON-NLS
        }
        return rule;
    }

    /**
     * Ob diese Regel standardisiert ist (True) oder eine eigene Regel darstellt (False)
     * <p>
     * Ruft load() auf
     *
     * @return Status
     */
    public boolean isStandard() {
        load();
        return this.data.isStandard();
    }

    /**
     * Fügt diese Regel einem JSONObject hinzu
     *
     * @param root JSONObject, in das die Regel eingetragen wird
     * @throws IllegalArgumentException wenn die Regel eine Standardregel darstellt
     */
    public void encodeTo(JSONObject root) {
        // Only non-standard rules may be written; saveCustomSchemes filters the list beforehand,
        // so this throw does not occur there.
        if (isStandard()) {
            throw new IllegalArgumentException("cannot encode standard rule");
        }
        HashMap<String, String> data = this.data.toMap();
        // Stored under the rule id; after a JSON round trip these keys and the map's values come
        // back as strings, which parseCustomSchemes parses again.
        root.put(getRuleId(), data);
    }

    public String getCanonicalForm() {
        // Serializes the current data record through Scoring.toJson.
        return this.data.toJson();
    }

    public Timestamp getLastModification() {
        load();
        return this.data.lastModification;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof ScoringScheme)) {
            return false;
        }
        // Compares only the wrapped records; list removals and set lookups such as the one in
        // canDelete rely on this.
        return this.data.equals(((ScoringScheme) o).data);
    }

    @Override
    public int hashCode() {
        return this.data.hashCode();
    }

    @Override
    protected AbstractQuery getSaveStatement() {
        // Binds all six parameters; a null description is stored as an empty string and the type
        // as its integer value.
        AbstractQuery query = DB2.prepare("UPDATE scoring " +
                "SET name=?, " +
                "description=?, " +
                "expression=?, " +
                "lastModification=?, " +
                "typ=? " +
                "WHERE id = ?");
        query.setString(1, getName12());
        if (getDescription() != null) {
            query.setString(2, getDescription());
        } else {
            query.setString(2, "");
        }

        query.setString(3, getExpression());
        query.setTimestamp(4, getLastModification());
        query.setIntParam(5, getType().getValue());
        query.setIntParam(6, getId());

        return query;
    }

    public int compareByName(@NotNull ScoringScheme o) {
        // Uses the locale-collated comparison; compareTo delegates here, so sorting orders rules
        // by name.
        return Messages.compareCollated(getName12(), o.getName12());
    }

    public boolean isMultiChoice() {
        return ScoringType.MULTI.equals(getType());
    }

    public static void installDefaults() {
        // All default rules share this one fixed modification timestamp.
        Timestamp t = new Timestamp(1377762222897L);
        try {
            Scoring singleChoiceScoring = new Scoring(
                    Messages.getString("scoringscheme.ti.single.choice"),
                    Messages.getString("scoringscheme.he.single.choice"),
                    "CX == 0 ? 0.0 : ((FX == 0 && RX > 0 && NX == 0) ? P : 0.0)", //keine Abzüge für falsch ausgefüllte Antworten
                    ScoringType.SINGLE,
                    t);
            // Each default is stored under the numeric value of its ScoringMode.
            store.insertRecords(singleChoiceScoring, ScoringMode.SCORING_SC_ALL_CORRECT.getValue());

            Scoring anyWrongOneScoring = new Scoring(
                    Messages.getString("scoringscheme.ti.any.wrong.one.malus.point"),
                    Messages.getString("scoringscheme.he.any.wrong.one.malus.point"),
                    "CX == 0 ? 0.0 : ((FX > 0 || ( RX == 0 && NX == 0 ) ) ? -1.0 : ( (NX > 0) ? 0.0 : P ))", //geringe Abzüge für eine falsche Antwort - keine Auswirkung, bei korrekter und neutraler Antwort
                    ScoringType.SINGLE,
                    t);
            store.insertRecords(anyWrongOneScoring, ScoringMode.SCORING_SC_ANY_WRONG_ONE_MALUS.getValue());

            Scoring anyWrongFull = new Scoring(
                    Messages.getString("scoringscheme.ti.any.wrong.full.malus.points"),
                    Messages.getString("scoringscheme.he.any.wrong.full.malus.points"),
                    "CX == 0 ? 0.0 : ((FX > 0 || (RX == 0 && NX == 0)) ? -P : ((NX > 0) ? 0.0 : P ))", //Starker Abzug für ein falsche Antwort, keine Auswirkung bei korrekter oder neutraler Antwort
                    ScoringType.SINGLE,
                    t);
            store.insertRecords(anyWrongFull, ScoringMode.SCORING_SC_ANY_WRONG_FULL_MALUS.getValue());

            Scoring preciseScoring = new Scoring(
                    Messages.getString("scoringscheme.ti.all.or.nothing"),
                    Messages.getString("scoringscheme.he.all.or.nothing"),
                    "CX == 0 ? 0.0 : ((RO == 0 && FX == 0 && NX == 0) ? P : 0.0)",
                    ScoringType.MULTI,
                    t);
            store.insertRecords(preciseScoring, ScoringMode.SCORING_MC_ALL_OR_NOTHING.getValue());

            Scoring fiftyFiftyScoring = new Scoring(
                    Messages.getString("scoringscheme.ti.half.points.if.only.one.answer.wrong"),
                    Messages.getString("scoringscheme.he.half.points.if.only.one.answer.wrong"),
                    "CX == 0 ? 0.0 : ((RO == 0 && FX == 0 && NX == 0 ) ? P : ( ( ((RO == 1 && FX == 0) || (FX == 1 && RO == 0)) && NX == 0 ) ? P/2 : 0 ))",
                    ScoringType.MULTI,
                    t);
            store.insertRecords(fiftyFiftyScoring, ScoringMode.SCORING_MC_HALF_POINTS_IF_ONE_WRONG.getValue());

            Scoring fiftyPerCentScoring = new Scoring(
                    Messages.getString("scoringscheme.ti.half.points.on.at.least.half.answers.right"),
                    Messages.getString("scoringscheme.he.half.points.on.at.least.half.answers.right"),
                    "CX == 0 ? 0.0 : ((NX == 0 && FX == 0 && RO == 0) ? P : ( ( ((RX + FO) >= (RO + FX)) && NX == 0 ) ? P/2 : 0.0 ))",
                    ScoringType.MULTI,
                    t);
            store.insertRecords(fiftyPerCentScoring, ScoringMode.SCORING_MC_HALF_POINTS_IF_HALF_CORRECT.getValue());

            Scoring simpleScoring = new Scoring(
                    Messages.getString("scoringscheme.ti.each.right.answer.one.point"),
                    Messages.getString("scoringscheme.he.each.right.answer.one.point"),
                    "CX == 0 ? 0.0 : ((NX == 0) ? (RX + FO) : 0.0)",
                    ScoringType.MULTI,
                    t);
            store.insertRecords(simpleScoring, ScoringMode.SCORING_MC_ONE_POINT_EACH_CORRECT.getValue());
        } catch (ScoringException ex) {
            // The first ScoringException stops the remaining inserts and is rethrown unchecked.
            throw new IllegalStateException("Incompatible scoring definition", ex);
        }
    }

    public static List<ScoringScheme> getSingleChoice() {
        List<ScoringScheme> singleChoice = new LinkedList<>();
        for (ScoringScheme scheme : findAll()) {
            // Anything not of type MULTI is listed, including a rule whose type is null.
            if (!scheme.isMultiChoice()) {
                singleChoice.add(scheme);
            }
        }
        return singleChoice;
    }

    public static List<ScoringScheme> getMultiChoice() {
        List<ScoringScheme> multiChoice = new LinkedList<>();
        for (ScoringScheme scheme : findAll()) {
            if (scheme.isMultiChoice()) {
                multiChoice.add(scheme);
            }
        }
        return multiChoice;
    }

    public static List<ScoringScheme> getCustomSchemes() {
        List<ScoringScheme> customSchemes = new LinkedList<>();
        for (ScoringScheme scheme : findAll()) {
            if (!scheme.isStandard()) {
                customSchemes.add(scheme);
            }
        }
        return customSchemes;
    }

    public static void saveCustomSchemes() {
        // Rebuilds the whole JSON from the non-standard stored rules and overwrites the config
        // value; with no custom rules, an empty object is written.
        JSONObject root = new JSONObject();
        for (ScoringScheme scheme : getCustomSchemes()) {
            scheme.encodeTo(root);
        }
        Config.setValue("custom_scorings",
                root.toJSONString());
    }

    public static void loadCustomSchemes() {
        for (Scoring data : parseCustomSchemes()) {
            // Each parsed record is registered, which rewrites the JSON every time, and one final
            // save follows.
            register(data);
        }
        saveCustomSchemes();
    }

    private static List<Scoring> parseCustomSchemes() {
        List<Scoring> rulesToAdd = new ArrayList<>();
        List<String> addedNames = new ArrayList<>();
        String jsonCustom = Config.getValue("custom_scorings");

        // A missing or empty config value yields an empty list.
        if (Stuff.isEmpty(jsonCustom)) {
            return rulesToAdd;
        }

        JSONParser parser = new JSONParser();
        JSONObject root;
        try {
            // Unparseable text, or a root that is not a JSON object, is reported and yields an
            // empty list.
            root = (JSONObject) parser.parse(jsonCustom);
        } catch (ParseException | ClassCastException ex) {
            ErrorReporter.report("Konnte eigene Bepunktungsregel nicht einlesen", ex, false, null, ScoringScheme.class);
            return rulesToAdd;
        }

        for (Map.Entry<String, HashMap> entry : (Set<Map.Entry<String, HashMap>>) root.entrySet()) {
            HashMap hm = entry.getValue();
            Scoring data;
            try {

                // Type, id and timestamp are read back from string values; the timestamp must be
                // in the format Timestamp.valueOf accepts.
                int type = Integer.parseInt((String) hm.get("type"));
                data = new Scoring(
                        (String) hm.get("name"),
                        (String) hm.get("description"),
                        (String) hm.get("rule"),
                        ScoringType.fromValue(type),
                        Timestamp.valueOf((String) hm.get("lastModification")));
                data.id = Integer.parseInt((String) hm.get("id"));
            } catch (ScoringException ex) {
                ErrorReporter.report("Konnte eigene Bepunktungsregel nicht anlegen", ex, false, null, ScoringScheme.class);
                // A ScoringException ends parsing and returns only the rules gathered so far.
                return rulesToAdd;
            }

            boolean addRule = true;
            int num = 1;

            for (Scoring current : rulesToAdd) {
                // A rule whose expression equals that of an already accepted rule (spaces removed)
                // is dropped, and the first one wins.
                if (Messages.equalsCollated(current.rule.replaceAll(" ", ""), data.rule.replaceAll(" ", ""))) {
                    addRule = false;
                    LOG.log(Level.INFO, "Duplicate scoring rules found: 1. " +
                            current.name + " and 2. " + data.name + ". Dropping 2.");
                    break;
                } else {
                    // A different expression with the same trimmed name gets a counter appended,
                    // e.g. "Rule" becomes "Rule1", or "Rule2" when "Rule1" is already taken.
                    if (Messages.equalsCollated(current.name.trim(), data.name.trim())) {
                        String newName = data.name + num;
                        while (addedNames.contains(newName)) {
                            num++;
                            newName = data.name + num;
                        }
                        data.name = newName;
                    }
                }

            }

            if (addRule) {
                rulesToAdd.add(data);
                addedNames.add(data.name);
            }
        }
        return rulesToAdd;
    }

    /**
     * Aktualisiert einen existierenden Datensatz
     *
     * @param data Zu aktualisierende Daten
     * @return Erfolg
     */
    private static boolean updateExisting(Scoring data) {
        if (data == null) {
            return false;
        }
        for (ScoringScheme current : findAll()) {
            // The first stored rule with the same expression takes the name and description; the
            // fields are changed directly, without setModified2.
            if (current.data.hasSameExpression(data)) {
                current.data.name = data.name;
                current.data.description = data.description;
                return true;
            }
        }
        return false;
    }

    public static void resolveConflicts() {
        final List<Scoring> registered = parseCustomSchemes();
        // With nothing in the config, the table's custom rules are simply written back.
        if (registered.isEmpty()) {
            saveCustomSchemes();
            return;
        }
        final List<ScoringScheme> local = findAll();

        Iterator<Scoring> remainingRules = registered.iterator();
        final HashMap<Scoring, ScoringScheme> conflictingRules = new HashMap<>();
        while (remainingRules.hasNext()) {
            boolean newRuleUsable = false;
            boolean handled = false;
            Scoring remaining = remainingRules.next();

            List<ScoringScheme> conflictingSchemes = new ArrayList<>();
            for (ScoringScheme scheme : local) {
                boolean nameMatches = false;
                boolean exprMatches = false;

                // First check: a local rule with the same trimmed name but a different expression
                // is a conflict for the dialog, and the imported record stays in registered.
                if (Messages.equalsCollated(scheme.data.name.trim(), remaining.name.trim())) {
                    nameMatches = true;
                }
                if (Messages.equalsCollated(scheme.data.rule.replaceAll(" ", ""),//Whitespaces rausfiltern
                        remaining.rule.replaceAll(" ", ""))) { //NON-NLS
                    exprMatches = true;
                }
                if (nameMatches && !exprMatches) {
                    conflictingRules.put(remaining, scheme);
                    handled = newRuleUsable = true;
                    break;
                }
            }

            if (!handled) {
                for (ScoringScheme scheme : local) {
                    boolean exprMatches = false;

                    // Otherwise, a local rule with the same expression adopts the imported name
                    // and description, and the record is removed from the list.
                    if (scheme.data.hasSameExpression(remaining)) {
                        exprMatches = true;
                    }

                    if (exprMatches) {
                        conflictingSchemes.add(scheme);
                        handled = newRuleUsable = true;
                        scheme.data.name = remaining.name;
                        scheme.data.description = remaining.description;
                        remainingRules.remove();
                        break;
                    }
                }
                if (!handled) {
                    newRuleUsable = false;
                }

                for (ScoringScheme scheme : conflictingSchemes) {
                    // Matched local rules are taken out of the candidates, so they are not
                    // compared with later records.
                    local.remove(scheme);
                }
                if (!newRuleUsable) {//Regel kann neu angelegt werden
                    // A record matching no local rule by name or expression is inserted as a new
                    // rule.
                    loadFromDB2(store.insert(remaining));
                    remainingRules.remove();
                }
            }
        }

        if (!conflictingRules.isEmpty()) {
            // Conflicts are settled by the user; the listener runs only on submit, and the JSON is
            // saved there rather than immediately.
            final ResolveSyncConflictsDialog conflictDialog = new ResolveSyncConflictsDialog(conflictingRules);
            conflictDialog.addSubmitListener((SubmitListener3) () -> {
                // Records the user discarded are dropped and never inserted.
                for (Scoring deleted : conflictDialog.getDeletedKeys()) {
                    registered.remove(deleted); //wird niemals neu versucht zu laden
                }
                // The local rules that the dialog returns here are deleted when canDelete allows
                // it.
                for (ScoringScheme local1 : conflictDialog.getKeptEntries()) {
                    local.remove(local1);
                    if (local1.canDelete()) {
                        local1.delete();
                    }
                }
                // Conflicting records still pending are merged into an existing rule with the same
                // expression, where one exists.
                for (Scoring remaining1 : conflictingRules.keySet()) {
                    if (registered.contains(remaining1)) {
                        if (updateExisting(remaining1)) {
                            registered.remove(remaining1);
                        }
                    }
                }

                // Whatever remains is inserted as a new rule and removed from the list.
                Iterator<Scoring> remainingRules1 = registered.iterator();
                while (remainingRules1.hasNext()) {//Schiebt rein, was noch nicht drin ist
                    Scoring remaining = remainingRules1.next();
                    loadFromDB2(store.insert(remaining));
                    remainingRules1.remove();
                }

                if (!registered.isEmpty()) {
                    LOG.log(Level.SEVERE, "Still unresolved conflicts left after resolving scoring conflicts"); //NON-NLS
                }
                saveCustomSchemes();
            });
            ActionRunner.execute(conflictDialog);
        } else {
            saveCustomSchemes();
        }
    }

    public void setDescription(String description) {
        load();
        // Uses the collated comparison; the value is only stored and marked modified when it
        // differs.
        if (!Messages.equalsCollated(this.data.description, description)) {
            this.data.description = description;
            setModified2();
        }
    }

    public void setName(String name) {
        load();
        if (!Messages.equalsCollated(this.data.name, name)) {
            this.data.name = name;
            setModified2();
        }
    }

    public void setExpression(String expression) {
        load();
        if (!Messages.equalsCollated(this.data.rule, expression)) {
            this.data.rule = expression;
            setModified2();
        }
    }

    public static ScoringScheme findByExpression(@NonNls String expression) {
        for (ScoringScheme scheme : findAll()) {
            // Exact string equality with no whitespace normalization, over all stored rules rather
            // than the algorithm schemes that findByLabel searches.
            if (scheme.getExpression().equals(expression)) {
                return scheme;
            }
        }
        return null;
    }

    @Override
    public Integer getKey() {
        // The id serves as the cache key.
        return getId();
    }

    @Override
    public int compareTo(@NotNull ScoringScheme o) {
        return compareByName(o);
    }
}
