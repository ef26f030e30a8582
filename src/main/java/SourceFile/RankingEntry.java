/*
 * Holds one ranked lecture for one lecturer scope together with its score, and produces its
 * display text by filling placeholders in an entry template. The comparators in RankSortOrder read
 * the package-private lecture, scope, score and ascending fields directly. format2 uses the vote
 * data, the anonymity flag and the result filters to fill in vote counts, the return rate and
 * lecturer names. Equality covers only scope and lecture.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.text.DecimalFormat;
import java.util.List;

/**
 * One entry within a ranking, this combines the lecture, score and template text.
 *
 */
public class RankingEntry {

    /**
     * Package-private, like scope, score and ascending, so the sort comparators can read them
     * without getters.
     */
    Course lecture;
    Person scope; // teacher for which this ranking is done.

    /**
     * Score.
     */
    double score;

    /**
     * Whether bigger rank scores are better. If true, bigger values are better, otherwise smaller values are.
     */
    boolean ascending;

    /**
     * When true, every lecturer placeholder becomes the word "anonymisiert" and the anonym
     * condition takes its first branch.
     */
    private boolean anonymous;

    private String template;

    /**
     * Supplies the vote counts, the return rate and the enough-votes check used for the tns
     * condition.
     */
    private BaseEvalData votes;

    /**
     * May be null; in that case the course-wide branch of format2 does not fill in lecturer names
     * itself.
     */
    private List<ResultFilter> filters;

    public RankingEntry(Course lecture, Person scope, double score, boolean ascending, boolean anonymous, String template, BaseEvalData votes, List<ResultFilter> filters) {
        this.scope = scope;
        this.score = score;
        this.lecture = lecture;
        this.ascending = ascending;
        this.anonymous = anonymous;
        this.template = template;
        this.votes = votes;
        this.filters = filters;
    }

    public double getScore() {
        return score;
    }

    public Course getLecture() {
        return lecture;
    }

    /**
     * @return the teacher this ranking is run for
     */
    public Person getScope() {
        return scope;
    }

    /**
     * Equality is defined as being for the same scope and the same lecture.
     * @param object other object
     * @return true if both entries are ranking entries belonging to the same scope and lecture.
     */
    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        // Requires an exact class match rather than instanceof, so a subclass instance never
        // equals a plain RankingEntry.
        if (!object.getClass().equals(getClass())) {
            return false;
        }
        RankingEntry entry = (RankingEntry) object;
        // The score and template are ignored, so two entries for the same lecture and lecturer are
        // equal even when their scores differ.
        return this.scope.equals(entry.scope) && this.lecture.equals(entry.lecture);
    }

    /**
     * Used whenever no format is passed, including from toString. It is built with the default
     * locale's pattern.
     */
    static final private DecimalFormat defaultFormat = new DecimalFormat();

    /**
     * Generates the text from the {@link #template} by placeholder substitution.
     */
    @Override
    public String toString() {
        return format2(null);
    }

    /**
     * Chooses between two substitution paths. Per-person lectures (lecturer-select or iteration
     * mode) count votes for this scope, while other lectures count the whole lecture. The steps
     * run in a fixed order: the anonym condition, lecturer names, the tns condition, survey
     * placeholders via SettingSupport.fillSurvey, then the score and vote numbers.
     */
    public String format2(DecimalFormat format) {
        String result;
        boolean scopeIsDozenten = ParallelModes.isDozSelectMode(lecture);
        boolean scopeIsIteration = ParallelModes.isIterateMode(lecture);
        // For example, in lecturer-select mode with 30 ballots for the lecture, 12 of them for
        // this scope, $$votes$$ becomes 12 and $$votesva$$ becomes 30.
        if (scopeIsDozenten || scopeIsIteration) {
            String text = template;
            text = Stuff.replaceCondition(text, "anonym", anonymous);
            if (anonymous) {
                text = Stuff.replacePlaceholder(text, "lehrende", "anonymisiert");
                text = Stuff.replacePlaceholder(text, "dozenten", "anonymisiert");
                text = Stuff.replacePlaceholder(text, "allelehrenden", "anonymisiert");
                text = Stuff.replacePlaceholder(text, "allelehrendenvoll", "anonymisiert");
                text = Stuff.replacePlaceholder(text, "allelehrendennachvoll", "anonymisiert");
                text = Stuff.replacePlaceholder(text, "allelehrendenvornach", "anonymisiert");
                text = Stuff.replacePlaceholder(text, "alledoz", "anonymisiert");
            } else {
                if (scopeIsDozenten) {
                    // In lecturer-select mode the scope's formal name fills the placeholders. In
                    // iteration mode the lecture supplies the addressee name for this scope.
                    text = Stuff.replacePlaceholder(text, "lehrende", scope.getFormalName());
                    text = Stuff.replacePlaceholder(text, "dozenten", scope.getFormalName());
                } else {
                    text = Stuff.replacePlaceholder(text, "lehrende", lecture.getAddresseeName(scope, true));
                    text = Stuff.replacePlaceholder(text, "dozenten", lecture.getAddresseeName(scope, true));
                }
            }
            // The tns condition takes its true branch when the vote data judges the counts
            // sufficient for this lecture and scope. The help text relies on this condition to
            // guard the return-rate placeholder.
            text = Stuff.replaceCondition(text, "tns", votes.hasEnoughVotes(lecture, scope, true));
            text = SettingSupport.fillSurvey(lecture, text);
            // The score is inserted after fillSurvey has run, formatted by formatScore.
            result = Stuff.replacePlaceholder(text, "rankscore", formatScore(format));
            result = Stuff.replacePlaceholder(result, "votespercentva", String.valueOf(votes.percentOf(lecture, scope, true)));
            result = Stuff.replacePlaceholder(result, "votes", String.valueOf(votes.countOf(lecture, scope, true)));
            result = Stuff.replacePlaceholder(result, "votesva", String.valueOf(votes.countOf(lecture)));
        } else {
            String text = template;
            text = Stuff.replaceCondition(text, "anonym", anonymous);
            if (anonymous) {
                text = Stuff.replacePlaceholder(text, "lehrende", "anonymisiert");
                text = Stuff.replacePlaceholder(text, "dozenten", "anonymisiert");
                text = Stuff.replacePlaceholder(text, "allelehrendenvornach", "anonymisiert");
                text = Stuff.replacePlaceholder(text, "allelehrendenvoll", "anonymisiert");
                text = Stuff.replacePlaceholder(text, "allelehrendennachvoll", "anonymisiert");
                text = Stuff.replacePlaceholder(text, "allelehrenden", "anonymisiert");
                text = Stuff.replacePlaceholder(text, "alledoz", "anonymisiert");
            } else if (filters != null && (Stuff.containsPlaceholder(text, "lehrende") || Stuff.containsPlaceholder(text, "dozenten"))) {
                // only the lecturers that pass the filters are named
                List<Person> lecturers = lecture.getAllLecturers();
                // The return value is not used, so the lecturer list itself is what gets joined
                // below. For example, lecturers A, B and C with only A and C passing the filters
                // yield "A, C".
                ResultFilters.filterItems(lecturers, lecture, filters);
                String names = Stuff.join((Iterable) lecturers, ", ", Person.NAME_FORMATTER);
                text = Stuff.replacePlaceholder(text, "lehrende", names);
                text = Stuff.replacePlaceholder(text, "dozenten", names);
            }
            // On the course-wide path the counts and checks take only the lecture, so votes and
            // votesva both receive the lecture's total.
            text = Stuff.replaceCondition(text, "tns", votes.hasEnoughVotes(lecture));
            text = SettingSupport.fillSurvey(lecture, text);
            result = Stuff.replacePlaceholder(text, "rankscore", formatScore(format));
            result = Stuff.replacePlaceholder(result, "votespercentva", String.valueOf(votes.percentOf(lecture)));
            result = Stuff.replacePlaceholder(result, "votes", String.valueOf(votes.countOf(lecture)));
            result = Stuff.replacePlaceholder(result, "votesva", String.valueOf(votes.countOf(lecture)));
        }
        return result;
    }

    public String formatScore(DecimalFormat format) {
        // A null format falls back to defaultFormat. For example, 7.25 with a format limited to
        // one fraction digit gives 7.2 under DecimalFormat's default HALF_EVEN rounding.
        return (format == null ? defaultFormat : format).format(score);
    }

    /**
     * Built once when the class loads. The entry describing the anonym condition appears only when
     * the extensions report a licence, matching the template default that RankingReport chooses.
     */
    public static final String helpText =
            SettingSupport.buildHtml(SettingSupport.allKeys(), new String[]{})
                    + "<li>$$lehrende$$ Name der Person bzw. Namen der Personen, auf die sich der Eintrag bezieht.</li>"
                    + "<li>$$rankscore$$ Ranglistenwert für diese Veranstaltung</li>"
                    + "<li>" + Messages.getDdValueFormatted("votes", true) + " Anzahl der abgegebenen Bögen für diese Veranstaltung (und ggf. dieser Person)</li>"
                    + "<li>" + Messages.getDdValueFormatted("votesva", true) + " Anzahl der abgegebenen Bögen für diese Veranstaltung (für alle Personen)</li>"
                    + "<li>" + Messages.getDdValueFormatted("tn", true) + " Anzahl der für diese Veranstaltung eingetragenen Teilnehmenden</li>"
                    + "<li>" + Messages.getDdValueFormatted("votespercentva", true) + " Rücklaufquote für diese Veranstaltung. " +
                    "   Diese kann allerdings nur berechnet werden, wenn die Anzahl der Teilnehmenden größer als 0 und mindestens so groß wie die Anzahl der abgegebenen Bewertungen ist. Dies sollte durch " +
                    "    die Bedingung <code>{tns}{Text wenn Anzahl der Teilnehmenden sinnvoll}{sonst}</code> sichergestellt werden.</li>"
                    + (Initializer.getExtensions().getLicence() ?
                    "<li>Wenn die Rangliste anonym ist, werden Namen von Lehrenden durch \"anonymisiert\" ersetzt. Da dies unschön ist, steht Ihnen " +
                            "die Bedingung <code>{anonym}{Text wenn anonym}{sonst}</code> zur Verfügung.</li>" :
                    "");

}
