package SourceFile;

import de.talvano.common.Stuff;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import org.jetbrains.annotations.NonNls;

/**
 * <table>
 * <tr>
 * <th>Version</th>
 * <th>Prozent</th>
 * </tr>
 * <tr>
 * <td>1</td>
 * <td>x100</td>
 * </tr>
 * <tr>
 * <td>2</td>
 * <td>x1</td>
 * </tr>
 * </table>
 */
public class GradingSchema implements Comparable<GradingSchema> {
    /**
     * Version 1 stored percent points as whole percents, version 2 stores them x100 already; see
     * the CSV constructor.
     */
    private static final Logger LOGGER = Logger.getLogger(GradingSchema.class.getName());
    @NonNls
    public static final GradingSchema DIVIDER = new GradingSchema("Divider", RoundMethod.NORMAL, false, false);
    @NonNls
    public static final GradingSchema DIVIDER_PERCENT = new GradingSchema("Divider", RoundMethod.NORMAL, false, true);
    /**
     * The divider between the custom and the builtin schemas and before the absolute schema. It
     * carries the absolute flag like that schema, so the edit dialog, which lists no absolute
     * schemas, leaves it out and adds it itself once a custom schema exists.
     */
    public static final GradingSchema SEPARATOR = DIVIDER_PERCENT;
    public static final GradingSchema NONE = SEPARATOR;
    /**
     * The other divider, and the blank entry before a custom schema in the schema box; neither can
     * be selected.
     */
    public static final GradingSchema SECOND_SEPARATOR = DIVIDER;
    public static final GradingSchema EMPTY_GRADING = DIVIDER;

    private boolean top;
    private boolean marked;
    private String name;
    private List<GradeRow> grades;
    private GradeRow defaultGrade;
    private RoundMethod roundMethod;
    private boolean percent;
    private static SwitchSetting switchSetting;


    /**
     * The round method is checked after fields are assigned; a null still aborts construction.
     */
    public GradingSchema(String name, RoundMethod method, boolean top, boolean percent) {
        this.percent = percent;
        setName(name);
        grades = new ArrayList<GradeRow>();
        roundMethod = method;
        this.top = top;
        if (method == null) {
            throw new IllegalArgumentException("Round method must not be null");
        }
    }

    /**
     * Parses the layout written by toCsv: name, optional vN, rounding, count, default index,
     * percent flag, then text/points pairs.
     */
    public GradingSchema(String csv) {
        if (csv == null) {
            throw new IllegalArgumentException("Csv must not be null.");
        }

        // Header field count before the pairs; the version field raises it to 6.
        int moff = 5;//#flds vor eigentlichern rows
        String fields[] = Stuff.splitEscaped(csv, ";".charAt(0), "\"".charAt(0));

        if (fields.length < moff + 2) {
            throw new IllegalArgumentException("Min length is " + (moff + 2) + ".");
        }

        int index = 0;//field
        String name = fields[index++];
        //Version
        int version = 1;
        String ver = fields[index];
        // Without a vN field the schema counts as version 1 and index stays on the rounding field.
        if (ver.matches("v\\d+")) {
            moff++;
            index++;
            version = Integer.parseInt(ver.replaceAll("^v", ""));
            if (fields.length < moff + 2) {
                throw new IllegalArgumentException("Min length is " + (moff + 2) + ".");
            }
        }

        int size;
        //Rundung
        try {
            size = Integer.parseInt(fields[index++]);
        } catch (NumberFormatException nfe) {
            throw new IllegalArgumentException("Size field must be a number. Csv was: \"" + csv + "\", field no: " + (index - 1));
        }

        roundMethod = RoundMethod.fromValue(size);

        int gradeCount;
        //gradeCount
        try {
            gradeCount = Integer.parseInt(fields[index++]);
        } catch (NumberFormatException nfe) {
            throw new IllegalArgumentException("Size field must be a number." + "Csv was: \"" + csv + "\", field no: " + (index - 1));
        }
        // Total must equal header plus two fields per grade, e.g. 3 grades with version give 6 + 6
        // = 12.
        if (fields.length != gradeCount * 2 + moff) {
            throw new IllegalArgumentException("Size and field count mismatch.");
        }

        int defaultIndex;
        //defaultIndex
        try {
            defaultIndex = Integer.parseInt(fields[index++]);
        } catch (NumberFormatException nfe) {
            throw new IllegalArgumentException("Passed index field must be a number." + "Csv was: \"" + csv + "\", field no: " + (index - 1));
        }

        // Only the upper bound is checked; a negative index simply sets no default.
        if (defaultIndex >= gradeCount) {
            throw new IllegalArgumentException("Passed index out of range" + "Csv was: \"" + csv + "\", field no: " + (index - 1));
        }

        percent = Boolean.valueOf(fields[index]);
        setName(name);
        grades = new ArrayList<GradeRow>(gradeCount);
        // Parsed schemas are always marked top.
        top = true;
        for (int i = 0; i < gradeCount; i++) {
            String text = fields[2 * i + moff];

            String p = fields[2 * i + 1 + moff];
            // A leading X on the points field carries the flagged state and is stripped before
            // parsing.
            boolean flagged = p.startsWith("X");
            if (flagged) {
                p = p.replaceAll("^X", "");
            }
            int erreichbarePunkte;


            try {
                if (percent && version == 1) {
                    // Version 1 percent values are scaled x100, e.g. "50" becomes 5000.
                    erreichbarePunkte = Integer.parseInt(p) * 100;
                } else {
                    erreichbarePunkte = Integer.parseInt(p);
                }
            } catch (NumberFormatException nfe) {
                throw new IllegalArgumentException("uptopoints must be a number." + "Csv was: \"" + csv + "\", field no: " + (i + 1 + moff));
            }
            final GradeRow gradeRow = new GradeRow(erreichbarePunkte, text);
            gradeRow.setFlagged(flagged);
            // addGrade keeps the list sorted, so CSV order need not be ascending.
            addGrade(gradeRow, defaultIndex == i);
        }
    }

    public static boolean isSwitchActive() {
        return getSwitchSetting() != null && !getSwitchSetting().isEnabledInDb();
    }

    /**
     * Order is top schemas first, then the dividers, then names compared loosely.
     */
    public int compareWith(GradingSchema gradingSchema) {
        if (gradingSchema == null) {
            throw new NullPointerException();
        }
        //erst nach top, dann Divider, dann nach Name
        if (top != gradingSchema.top) {
            // Inside this branch top differs, so this yields -1 for top and 1 otherwise.
            return top ? (top == gradingSchema.top ? 0 : -1) : 1;
        } else if (this == DIVIDER || this == DIVIDER_PERCENT) {
            return (gradingSchema == DIVIDER || gradingSchema == DIVIDER_PERCENT) ? 0 : -1;
        } else if (gradingSchema == DIVIDER || gradingSchema == DIVIDER_PERCENT) {
            return 1;
        }

        return Messages.compareLoosely(this.name, gradingSchema.name);
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final GradingSchema that = (GradingSchema) o;

        // Equality compares the full CSV, including rounding, default index and flags.
        return Messages.equalsLoosely(toCsv(), that.toCsv());
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        if (name == null) {
            throw new IllegalArgumentException("Name must not be null.");
        }
        this.name = name;
    }

    public List<GradeRow> getGrades() {
        return grades;
    }

    public void addGrade(GradeRow grade) {
        addGrade(grade, false);
    }

    /**
     * Inserts before the first row that is not smaller, keeping grades sorted by compareWith.
     */
    public void addGrade(GradeRow grade, boolean defaultgr) {
        if (grade == null) {
            throw new IllegalArgumentException("GradingKey must not be null.");
        }
        int insertionIndex = 0;
        while (insertionIndex < grades.size() && grades.get(insertionIndex).compareWith(grade) < 0) {
            insertionIndex++;
        }
        grades.add(insertionIndex, grade);
        if (defaultgr) {
            setDefaultGrade(grade);
        }
    }

    public boolean removeGrade(GradeRow grade) {
        return grades.remove(grade);
    }

    public GradeRow getDefaultGrade() {
        return defaultGrade;
    }

    public void setDefaultGrade(GradeRow defaultGrade) {
        this.defaultGrade = defaultGrade;
    }

    /**
     * The default grade is the lowest passing one, stored as the passed index, see the CSV
     * constructor.
     */
    public void setPassedRow(GradeRow row) {
        setDefaultGrade(row);
    }


    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public boolean isMarked() {
        return marked;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }


    public String toString() {
        String s = getName();
        if (marked) {
            s = "* " + s;
        }
        return s;
    }


    public List<String> getGradeTexts() {
        List<String> gr = new ArrayList<String>(grades.size());
        for (GradeRow row : grades) {
            gr.add(row.getText());
        }
        return gr;
    }

    /**
     * The last grade is excluded, so n grades yield n-1 point values.
     */
    public List<Integer> getGradePoints() {
        List<Integer> p = new ArrayList<Integer>(grades.size());
        // Letzte Note ausgrenzen
        for (int i = 0; i < grades.size() - 1; i++) {
            GradeRow gradeRow = grades.get(i);
            p.add(gradeRow.getPoints());
        }
        return p;
    }

    /**
     * Returns -1 when no default is set or the default is not in the list.
     */
    public int indexOfDefault() {
        return grades.indexOf(defaultGrade);
    }

    public RoundMethod getRoundMethod() {
        return roundMethod;
    }

    /**
     * erstellt eine Kopie mit kopierten Noten, top gesetzt
     */
    public GradingSchema copy() {
        // The copy is always top and its rows carry no key.
        GradingSchema schema = new GradingSchema(Messages.getString("gradingschema.copyof", getName()), roundMethod, true, percent);
        for (GradeRow row : grades) {
            schema.addGrade(row.copy(), row.equals(defaultGrade));
        }
        return schema;
    }


    public String toCsv() {
        return toCsv(true, null, false);
    }

    public String toCsv(boolean withRounding, boolean omitPoints) {
        return toCsv(withRounding, null, omitPoints);
    }

    public String toCsv(RoundMethod currentRound) {
        return toCsv(true, currentRound, false);
    }

    //Name;Version;[Rundung;]Anzahl;Default;Prozent;Text1;Punkte1;...;TextN;PunkteN
    public String toCsv(boolean withRounding, RoundMethod currentRound, boolean omitPoints) {
        StringBuilder sb = new StringBuilder();
        sb.append(Stuff.quote(name, "\"", ";"));
        sb.append(";");
        sb.append("v");
        // Output is always version 2, so percent points are written unscaled on reload.
        sb.append(2);
        sb.append(";");
        if (withRounding) {
            if (currentRound == null) {
                sb.append(roundMethod.getValue());
            } else {
                sb.append(currentRound.getValue());
            }
            sb.append(";");
        }
        sb.append(grades.size());
        sb.append(";");
        sb.append(indexOfDefault());
        sb.append(";");
        sb.append(isPercent());
        sb.append(";");
        for (Iterator<GradeRow> it = grades.iterator(); it.hasNext(); ) {
            GradeRow g = it.next();
            sb.append(Stuff.quote(g.getText(), "\"", ";"));
            sb.append(";");
            // omitPoints only drops the X flag marker; the points themselves are still written.
            if (!omitPoints && g.isFlagged()) {
                sb.append("X");
            }
            sb.append(g.getPoints());
            if (it.hasNext()) {
                sb.append(";");
            }
        }

        return sb.toString();
    }


    /**
     * Ignores rounding and flags, comparing only name, grades, default and percent.
     */
    public boolean isSameAs(GradingSchema gradingSchema) {
        final String thisSchema = toCsv(false, true);
        final String otherSchema = gradingSchema.toCsv(false, true);
        return Messages.equalsLoosely(thisSchema, otherSchema);
    }

    /**
     * Rebuilds the grades only when texts, points or the default differ, so unchanged rows and
     * their keys survive.
     */
    public void setGrades(List<String> texts, List<Integer> points, int defaultIndex) {
        boolean schemaIdentical = false;
        int size = texts.size();
        if (size == grades.size()) {
            schemaIdentical = true;
            for (int i = 0; i < size; i++) {
                GradeRow row = grades.get(i);
                String text = texts.get(i);
                if (!Messages.equalsLoosely(row.getText(), text)) {
                    schemaIdentical = false;
                    break;
                }
                Integer point = points.get(i);
                // Unboxing the point throws if a null is passed in.
                if (!row.getPoints().equals((int) point)) {
                    schemaIdentical = false;
                    break;
                }
                if (i == defaultIndex && !row.equals(defaultGrade)) {
                    schemaIdentical = false;
                    break;
                }
            }
        }
        if (!schemaIdentical) {
            grades.clear();
            for (int i = 0; i < size; i++) {
                String text = texts.get(i);
                int point = points.get(i);
                addGrade(new GradeRow(point, text), defaultIndex == i);

            }
        }
    }

    public boolean isPercent() {
        return percent;
    }

    public boolean hasGrades() {
        return !grades.isEmpty();
    }

    public void setRoundMethod(RoundMethod roundMethod) {
        this.roundMethod = roundMethod;
    }

    public void clearMarks() {
        for (GradeRow grade : grades) {
            grade.setFlagged(false);
        }
    }

    public static void setSwitchSetting(SwitchSetting setting) {
        switchSetting = setting;
    }

    public static SwitchSetting getSwitchSetting() {
        return switchSetting;
    }

    /**
     * The switch row of the disadvantage compensation clause that is in use, or null; see
     * {@link #getSwitchSetting()}.
     */
    public static SwitchSetting getActiveSwitch() {
        return switchSetting;
    }

    public static SwitchSetting getCurrent() {
        return switchSetting;
    }

    /**
     * The floating clause row above the regular levels, or null, see {@link #getActiveSwitch()}.
     */
    public static GradeRow getTopLevel() {
        return getActiveSwitch();
    }

    /**
     * The extra row that charts and announcements list after the grades: the floating clause row,
     * see {@link #getActiveSwitch()}.
     */
    public static GradeRow getExtraGradeRow() {
        return getActiveSwitch();
    }

    public static GradeRow getNotPresentGrade() {
        return getExtraGradeRow();
    }

    public static GradeRow getOptionalRow() {
        return getExtraGradeRow();
    }

    /**
     * The index of the level up to which the floating clause row applies: its position, see
     * {@link SwitchSetting#getPosition()}.
     */
    public int getTopLevelIndex() {
        return getActiveSwitch().getPosition();
    }

    /**
     * The grading key must be checked again when the floating clause was switched off in the
     * database, see {@link #isSwitchActive()} and {@link GradeRow#FLOATING_CLAUSE}.
     */
    public static boolean isGradingKeyInvalid() {
        return isSwitchActive();
    }

    /**
     * Own schemas (copies the user made) stand at the top of the lists and can be edited; the
     * predefined ones cannot, see {@link #isTop()}.
     */
    public boolean isCustom() {
        return isTop();
    }

    public boolean isEditable() {
        return isTop();
    }

    public void setEditable(boolean editable) {
        setTop(editable);
    }

    public boolean isPredefined() {
        return !isTop();
    }

    /**
     * The default schema is the marked one, shown with a star, see {@link #isMarked()}.
     */
    public boolean isDefault() {
        return isMarked();
    }

    public void setDefault(boolean isDefault) {
        setMarked(isDefault);
    }

    public String getDisplayName() {
        return getName();
    }

    public void addRow(GradeRow grade) {
        addGrade(grade);
    }

    public void addRow(GradeRow grade, boolean defaultgr) {
        addGrade(grade, defaultgr);
    }

    public void addGradeRow(GradeRow grade, boolean defaultgr) {
        addGrade(grade, defaultgr);
    }

    public boolean removeRow(GradeRow grade) {
        return removeGrade(grade);
    }

    public List<GradeRow> getRows() {
        return getGrades();
    }

    public List<GradeRow> getGradeRows() {
        return getGrades();
    }

    public List<String> getLabels() {
        return getGradeTexts();
    }

    /**
     * The lower point bounds, see {@link #getGradePoints()}.
     */
    public List<Integer> getLevels() {
        return getGradePoints();
    }

    public List<Integer> getScores() {
        return getGradePoints();
    }

    /**
     * The index of the default grade, see {@link #indexOfDefault()}.
     */
    public int getNeutralIndex() {
        return indexOfDefault();
    }

    public int getSelectedIndex() {
        return indexOfDefault();
    }

    public void setValues(List<String> texts, List<Integer> points, int defaultIndex) {
        setGrades(texts, points, defaultIndex);
    }

    public void updateRows(List<String> texts, List<Integer> points, int defaultIndex) {
        setGrades(texts, points, defaultIndex);
    }

    public boolean isEquivalentTo(GradingSchema gradingSchema) {
        return isSameAs(gradingSchema);
    }

    public boolean matches(GradingSchema gradingSchema) {
        return isSameAs(gradingSchema);
    }

    /**
     * The stored form of the schema, as settings keep it; see {@link #GradingSchema(String)}.
     */
    public String toValue() {
        return toCsv();
    }

    /**
     * Point based schemas grade by absolute points, the others by percent. The stored flag read by
     * {@link #isPercent()} is set for them: the absolute schema is built with it, percent schemas
     * (the empty grading, a locked schema at 100) without, and only flagged keys are rescaled with
     * the points (ExamPointsThousandthMigration, version 1 x100).
     */
    public boolean isPointBased() {
        return isPercent();
    }

    public boolean isAbsolute() {
        return isPercent();
    }

    public int compareTo(GradingSchema o) {
        return compareWith(o);
    }

    /**
     * The schema as stored for a document, with the given rounding, see {@link #toCsv(RoundMethod)}.
     */
    public String nameFor(RoundMethod roundMethod) {
        return toCsv(roundMethod);
    }

    public boolean hasAbsolutes() {
        return hasGrades();
    }

    /**
     * The index of the highlighted row, the lowest passing grade that the grades perspective shows
     * as "passed from" and stores back as the default grade (passed index, see
     * {@link #setGrades(List, List, int)}); -1 if none.
     */
    public int getHighlightIndex() {
        return indexOfDefault();
    }

    /**
     * Highlights the row as the lowest passing grade; null clears the highlight.
     */
    public void setHighlightRow(GradeRow row) {
        setDefaultGrade(row);
    }
}
