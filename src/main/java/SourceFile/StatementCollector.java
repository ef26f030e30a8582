/*
 * Gathers notable findings ("statements") about a questionnaire for later display. Each find
 * method walks the survey's items in order, remembers the raw text of the most recent choice item
 * as the heading title, and returns candidate statements without touching the list. StatementTask
 * sets hasGroups, calls the find methods, appends their results to statements, sorts the list and
 * then sets computed. getTopStatements and hasAtLeast read the list afterwards, so they see
 * nothing useful before the task has run.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Eine Klasse, die bemerkenswerte Aussagen über eine Befragung sammelt, um
 * sie später anzuzeigen. */
public class StatementCollector {
    private static final Logger logger = Logger.getLogger(StatementCollector.class.getName());

    /**
     * Survey whose items and evaluator every find method reads.
     */
    Questionnaire2 survey;
    /** Liste der gesammelten Aussagen. */
    List<Statement2> statements;
    /**
     * Set by StatementTask when more than one first-level heading exists. It decides whether
     * statement texts include heading titles, so it must be set before the find methods run.
     */
    boolean hasGroups = false;
    /** Flag, das signalisiert, dass die Aussagen berechnet wurden. */
    boolean computed = false;

    public StatementCollector(Questionnaire2 survey) {
        this.survey = survey;
        statements = new ArrayList<>();
    }

    /**
     * @return whether the statements were computed
     */
    public boolean isComputed() {
        return computed;
    }

    /**
     * The returned task fills this collector's list and sets computed; it must run before
     * statements are read.
     */
    public ActionTask createTask() {
        return new StatementTask(this);
    }

    /**
     * Liefert die am besten bewerteten Aussagen.
     * 
     * @param count
     *            Anzahl gewünschter Aussagen.
     * @return Liste von maximal count Aussagen.
     */
    public List<Statement2> getTopStatements(int count) {
        // Caps count at the list size: for example, a request for 10 from 4 statements returns all
        // 4. The result is a subList view backed by the list, and a negative count makes subList
        // throw.
        count = Math.min(count, statements.size());
        return statements.subList(0, count);
    }

    /**
     * Liest die Fragen ein, die sich je nach Antwort auf eine andere Frage
     * in zwei Gruppen deutlich unterscheiden.
     */
    Collection<Statement2> findTwoGroupStatements() {
        // For every question with a defined optimum, builds a two-group filter on it alone and
        // tests every other question for a difference between the groups. Cost grows with the
        // square of the number of items, because the whole item list is walked again for each
        // filter question.
        Collection<Statement2> substatements = new ArrayList<>();
        Iterator<SurveyItem2> items = survey.getItemIterator();
        /**
         * Ueberschrift, unter die die aktuelle Frage faellt.
         */
        String firsttitle = "";
        // Items for which isChoice is true are treated as headings: they are cast to TextItem and
        // their raw text becomes the current title.
        while (items.hasNext()) {
            SurveyItem2 item = items.next();
            if (item.isChoice()) {
            // Ueberschriften einlesen.
            firsttitle = ((TextItem) item).getRawText();
            } else if (item instanceof Question2) {
            // Fragen darauf prüfen, ob sie innerhalb zweier Gruppen
            // der gleichen Frage gut bzw. schlecht sind.
            Question2 question = (Question2) item;
            // Fragen ohne definiertes Optimum ignorieren.
            if (question.getOptimum() == Optimum.OPTIMUM_UNDEFINED) {
                continue;
            }
            // Temporaere Fragenfilterung anlegen, in der nur diese
            // Frage enthalten ist.
            QuestionnaireFilter group = new QuestionnaireFilter(
            GroupingType.TWO_GROUPS, 1, survey);
            group.addQuestion(question);
            // mit jeder Frage vergleichen.
            Iterator<SurveyItem2> others = survey.getItemIterator();
            // Reset for each filter question; it tracks the heading of the compared question
            // during the inner walk.
            String secondtitle = "";
            while (others.hasNext()) {
                SurveyItem2 other = others.next();
                if (other.isChoice()) {
                secondtitle = ((TextItem) other).getRawText();
                continue;
                }
                // The identity check skips comparing the question with itself.
                if (other instanceof Question2 && question != other) {
                Question2 otherQuestion = (Question2) other;
                ResultAggregator evaluator = survey.getEvaluator();
                // Failures from the evaluator (significance level, incomparable questions,
                // statistics errors) drop only this pair, and the scan goes on.
                try {
                    PValue pvalue = evaluator.computeSignificance(
                        otherQuestion, group);
                    // Only highly significant results become statements; the priority is the
                    // p-value's statistic.
                    if (pvalue.isHighlySignificant()) {
                    // Schwache Aussagen ignorieren.
    
                    if (hasGroups) {
                        // Heading titles are passed only when the survey has several main
                        // sections.
                        substatements.add(new TwoGroupsStatement(
                            otherQuestion, group, pvalue,
                            firsttitle, secondtitle));
                    } else {
                        substatements.add(new TwoGroupsStatement(
                            otherQuestion, group, pvalue));
                    }
                    }
                } catch (SignificanceLevelException e) {
                } catch (IncomparableException | StatisticsException e) {
                }
                }
            }
            }
        }
    
        return substatements;
    }

    /**
     * Liest die Fragen mit hoechsten signifikanten Abweichungen ein.
     */
    Collection<Statement2> findSignificantStatements() {
        // Turns each question whose stored comparison p-value is very significant into a statement
        // that it was answered differently from the comparison group. Questions of types other
        // than numeric, date, scaled or linearly weighted single choice are skipped.
        Collection<Statement2> substatements = new ArrayList<>();
        Iterator<SurveyItem2> items = survey.getItemIterator();
        ResultAggregator evaluator = survey.getEvaluator();
        /**
         * Ueberschrift, unter die die aktuelle Frage faellt.
         */
        String firsttitle = "";
        while (items.hasNext()) {
            SurveyItem2 item = items.next();
            if (item.isChoice()) {
            // Ueberschriften einlesen.
            firsttitle = ((TextItem) item).getRawText();
            } else if (item instanceof Question2) {
            // Fragen darauf prüfen, ob sie signifikant sind.
            Question2 question = (Question2) item;
            // Questions without a stored comparison result are skipped.
            PValue pvalue = question.getComparison();
            if (pvalue == null) {
                continue;
            }
            // Schwache Aussagen ignorieren.
            if (!pvalue.isVerySignificant()) {
                continue;
            }
            StringBuilder text = new StringBuilder("<em>\"");
            text.append(Stuff.truncate(question.getTypeDisplay(), 200));
            if (hasGroups) {
                text.append("\"</em> aus \"<em>");
                text.append(firsttitle);
            }
            text.append("\"</em> wurde deutlich ");
    
            // Computes the median from the answer values, weighted by answer counts. Its distance
            // from getScale() decides the adverb. For example, scale 3 and median 4 give
            // mediandiff -1, which selects "niedriger" for numeric and "früher" for date
            // questions.
            double median = StatisticsKt.weightedMedianRankAlt(
            question.getAnswerValues(),
            evaluator.countAnswers(question, false));
            double mediandiff = question.getScale() - median;
            boolean badside = false;
            String adverb;
            if (question.isNumeric()) {
                if (mediandiff < 0) {
                    adverb = "niedriger";
                } else {
                    adverb = "höher";
                }
            } else if (question.isDate()) {
                if (mediandiff < 0) {
                adverb = "früher";
                } else {
                    adverb = "später";
                }
            } else if (question.isScaled()
                || question.getType() == QuestionType4.SINGLE_CHOICE_QUESTION_LINEAR_ANSWER_WEIGHTS) {
                if (question.getOptimum() == Optimum.OPTIMUM_LEFT) {
                    badside = mediandiff < 0;
                } else if (question.getOptimum() == Optimum.OPTIMUM_RIGHT) {
                    badside = mediandiff > 0;
                } else {
                    // Ohne definiertes Optimum überspringen.
                    continue;
                }
                if (badside) {
                    adverb = "schlechter";
                } else {
                    adverb = "besser";
                }
            } else {
                continue;
            }
            text.append(adverb);
            text.append(" beantwortet als in der Vergleichsgruppe");
            // A non-empty survey note is appended in parentheses and names the comparison group;
            // the histogram legend uses the same note.
            String note = survey.getNote();
            if (note != null && note.length() > 0) {
                text.append(" (");
                text.append(note);
                text.append(")");
            }
            text.append(".");
            // The priority is the p-value statistic, doubled for bad-side results: for example,
            // 2.5 becomes 5.0. Only the optimum branch can set badside, so numeric and date
            // results are never doubled.
            double priority = pvalue.getStatistic();
            if (badside) {
                priority *= 2;
            }
            // Shown with the default render strategy, with title "Deutlich" plus the adverb and
            // legend details that include the comparison group.
            Statement2 statement = new QuestionItem(text.toString(),
            question, priority,
            DefaultRenderStrategy.getInstance());
            statement.setTitle("Deutlich " + adverb);
            statement.setDetails(buildHistogramDescription(true));
            substatements.add(statement);
            }
        }
    
        return substatements;
    }

    /**
     * Liest die Fragen mit hoher Korrelation ein.
     */
    List<Statement2> findCorrelationStatements() {
        // For each interval, scaled or linearly weighted question, computes its correlation with
        // every other item that is a question. Results that are fully significant and have a high
        // or very high correlation are kept as CorrelationChart statements.
        List<Statement2> substatements = new ArrayList<>();
        Iterator<SurveyItem2> items = survey.getItemIterator();
        /**
         * Ueberschrift, unter die die aktuelle Frage faellt.
         */
        String firsttitle = "";
        while (items.hasNext()) {
            SurveyItem2 item = items.next();
            if (item.isChoice()) {
            // Ueberschriften einlesen.
            firsttitle = ((TextItem) item).getRawText();
            } else if (item instanceof Question2) {
            // Fragen darauf prüfen, ob sie mit anderen Fragen
            // korellieren
            Question2 question = (Question2) item;
            // Nur Intervall-, skalierte und linear gewichtete Fragen
            // korrelieren.
            if (!(question.isRangeType() || question.isScaled() || question
                .getType() == QuestionType4.SINGLE_CHOICE_QUESTION_LINEAR_ANSWER_WEIGHTS)) {
                continue;
            }
    
            // Temporaere Fragenfilterung anlegen, in der nur diese
            // Frage enthalten ist.
            QuestionnaireFilter group = new QuestionnaireFilter(
            GroupingType.CORRELATION, 1, survey);
            group.addQuestion(question);
            // mit jeder Frage vergleichen.
            Iterator<SurveyItem2> others = survey.getItemIterator();
            String secondtitle = "";
            while (others.hasNext()) {
                SurveyItem2 other = others.next();
                if (other.isChoice()) {
    
                secondtitle = ((TextItem) other).getRawText();
                continue;
                }
                // The identity check skips the question itself.
                if (other instanceof Question2 && other != item) {
                Question2 otherQuestion = (Question2) other;
                ResultAggregator evaluator = survey.getEvaluator();
                try {
                    CorrelationResult correlation = evaluator
                        .computeCorrelation(question, otherQuestion);
                    // A null result, a result that is not fully significant and weaker
                    // correlations are all skipped.
                    if (correlation != null
                        && correlation.isFullySignificant()
                        && (correlation.isHighCorrelation() || correlation
                            .isVeryHighCorrelation())) {
    
                        // Each statement gets its own clone, so it does not share the one filter
                        // object built for this question.
                        QuestionnaireFilter copy = (QuestionnaireFilter) group
                            .clone();
                        if (hasGroups) {
                        substatements
                            .add(new CorrelationChart(copy, otherQuestion,
                                correlation, firsttitle, secondtitle));
                        } else {
                        substatements
                            .add(new CorrelationChart(copy, otherQuestion,
                                correlation));
                        }
    
                    }
                } catch (IncomparableException | StatisticsException e) {
                }
    
                }
            }
    
            }
        }
    
        return substatements;
    }

    /**
     * Liest die Fragen, die durch Filterung das Ergebnis mehrerer Fragen stark
     * beeinflussen, ein.
     */
    List<Statement2> findFilterStatements() {
        // For each single-choice question, plain or linearly weighted, forms a one-group filter
        // per answer that has more than six responses. Every other question is then tested for a
        // very significant difference between that group and the rest. The filter is reused for
        // each answer and its selection is overwritten each time.
        List<Statement2> substatements = new ArrayList<>();
        Iterator<SurveyItem2> items = survey.getItemIterator();
        ResultAggregator evaluator = survey.getEvaluator();
        /**
         * Ueberschrift, unter die die aktuelle Frage faellt.
         */
        String firsttitle = "";
        while (items.hasNext()) {
            SurveyItem2 item = items.next();
            if (item.isChoice()) {
            // Ueberschriften einlesen.
            firsttitle = ((TextItem) item).getRawText();
            } else if (item instanceof Question2) {
            Question2 question = (Question2) item;
    
            if (!(question.getType() == QuestionType4.SINGLE_CHOICE_QUESTION || question
                .getType() == QuestionType4.SINGLE_CHOICE_QUESTION_LINEAR_ANSWER_WEIGHTS)) {
                continue;
            }
    
            QuestionnaireFilter group = new QuestionnaireFilter(
            GroupingType.ONE_GROUP, 1, survey);
            group.addQuestion(question);
            // Jede Antwortmöglichkeit testen.
            for (int i = 0; i < question.getAnswerCount(); ++i) {
                // Answers with six or fewer responses are skipped: for example, counts [3, 12]
                // test only answer 1. The counts are fetched again for every answer index.
                int answercount = evaluator.countAnswers(question,
                    false).get(i);
                // Gruppen mit wenigen Antworten ignorieren.
                if (answercount <= 6) {
                continue;
                }
                // The selection marks only answer i and is set as group 0's selection. The shared
                // filter object is changed this way for each i, which is why it is cloned before
                // being stored in a statement.
                boolean[] combination = new boolean[question
                    .getAnswerCount()];
                combination[i] = true;
                group.setGroupSelection(question, combination, 0);
                // Alle anderen Fragen als Ziel testen.
                Iterator<SurveyItem2> others = survey.getItemIterator();
                String secondtitle = "";
                while (others.hasNext()) {
                SurveyItem2 other = others.next();
                if (other.isChoice()) {
                    secondtitle = ((TextItem) other).getRawText();
                    continue;
                }
                // The identity check skips the filter question itself.
                if (other instanceof Question2 && item != other) {
                    Question2 otherQuestion = (Question2) other;
                    try {
                    PValue pvalue = evaluator.computeSignificance(
                        otherQuestion, group);
                    if (pvalue.isVerySignificant()) {
                        QuestionnaireFilter copy = (QuestionnaireFilter) group
                            .clone();
                        // Takes the per-group answer counts for the target question; the first two
                        // lists are compared through their weighted medians.
                        List<List<Integer>> groupAnswerCounts = evaluator
                            .countByGroup(otherQuestion, group, false);
                        double median1 = StatisticsKt.weightedMedianRankAlt(
                        otherQuestion.getAnswerValues(),
                        groupAnswerCounts.get(0));
                        double median2 = StatisticsKt.weightedMedianRankAlt(
                        otherQuestion.getAnswerValues(),
                        groupAnswerCounts.get(1));
                        // firstbetter is true only when the first median exceeds the second: for
                        // example, 4.0 against 3.0 gives true, and equal medians give false. It is
                        // passed as the direction flag for the adverb.
                        boolean firstbetter = (median1 - median2) > 0;
                        if (hasGroups) {
    
                        substatements.add(new FilterGroupStatement(
                            copy, otherQuestion, pvalue,
                            firstbetter, firsttitle, secondtitle));
                        } else {
                        substatements.add(new FilterGroupStatement(
                            copy, otherQuestion, pvalue,
                            firstbetter));
                        }
                    }
    
                    } catch (SignificanceLevelException e) {
                    } catch (IncomparableException | StatisticsException e) {
                    }
    
                }
                }
            }
            }
        }
    
        return substatements;
    }

    /**
     * Liest die Fragen mit hoechsten Rankings ein.
     */
    List<Statement2> findBestRatingStatements() {
        // Collects questions whose reported answer lies within MAX_DIFF answer-value units of the
        // optimal value. The list is then capped at a fifth of the survey's data item count.
        double MAX_DIFF = 1.0;
        List<Statement2> substatements = new ArrayList<>();
        ResultAggregator evaluator = survey.getEvaluator();
        Iterator<SurveyItem2> items = survey.getItemIterator();
        /**
         * Ueberschrift, unter die die aktuelle Frage faellt.
         */
        String firsttitle = "";
        while (items.hasNext()) {
            SurveyItem2 item = items.next();
            if (item.isChoice()) {
            // Ueberschriften einlesen.
    
            firsttitle = ((TextItem) item).getRawText();
            } else if (item instanceof Question2) {
            // Fragen darauf prüfen, ob sie innerhalb des Fragebogens
            // gut bzw. schlecht sind.
            Question2 question = (Question2) item;
            Optimum optimum = question.getOptimum();
            if (optimum == Optimum.OPTIMUM_UNDEFINED) {
                // Fragen ohne definiertes Optimum ueberspringen.
                continue;
            }
    
            // The optimal value is the first answer value for OPTIMUM_LEFT, the last for
            // OPTIMUM_RIGHT, and otherwise the middle one. For example, 5 answers give index
            // floor(4/2) = 2, and 4 answers give index floor(3/2) = 1.
            List<Integer> values = question.getAnswerValues();
            Integer bestvalue;
            if (optimum == Optimum.OPTIMUM_LEFT) {
                bestvalue = values.get(0);
            } else if (optimum == Optimum.OPTIMUM_RIGHT) {
                bestvalue = values.get(values.size() - 1);
            } else {
                bestvalue = values.get((int) Math.floor((question
                    .getAnswerCount() - 1) / 2.0));
            }
            // The evaluator's statistic for the question is taken as an answer text and looked up
            // in the answer list to find its value. Questions without a statistic are skipped.
            String bestanswerText = (String) evaluator
                .getStatistic(question);
            // Fragen ohne Ergebnis ueberspringen.
            if (bestanswerText == null) {
                continue;
            }
            int index = question.getAnswers().indexOf(bestanswerText);
            Integer bestanswervalue = values.get(index);
            // For example, optimal value 1 and a reported answer value of 2 give diff 1, which
            // passes; a diff of 2 does not. The priority diff + 0.1 is lower for closer answers.
            int diff = Math.abs(bestvalue - bestanswervalue);
            if (diff <= MAX_DIFF) {
                StringBuilder text = new StringBuilder("<em>\"");
                text.append(Stuff.truncate(question.getTypeDisplay(), 200));
                if (hasGroups) {
                text.append("\"</em> aus \"<em>");
    
                text.append(firsttitle);
                }
                text
                .append("\"</em> ist eine der Fragen mit den besten Beurteilungen.");
                QuestionItem topquestion = new QuestionItem(text.toString(),
                question, diff + .1,
                HistogramFactory.getInstance());
                topquestion.setTitle("Besonders gut");
                topquestion.setDetails(buildHistogramDescription(false));
                substatements.add(topquestion);
            }
            }
        }
        // Anzahl der Aussagen begrenzen.
        int maxitems = (int) Math.floor(survey.getDataItemCount() / 5.);
        if (substatements.size() > maxitems) {
    
            substatements = substatements.subList(0, maxitems);
        }
    
        return substatements;
    }

    /**
     * Builds the HTML legend. It always contains the blue entry for this dataset's median and
     * spread. With compare set and a published survey, it adds the orange comparison-group entry,
     * named by the survey note when present, and the significance entry.
     */
    private String buildHistogramDescription(boolean compare) {
        StringBuilder description = new StringBuilder(
            "Zusätzlich zu den Antworthäufigkeiten sehen Sie unten");
        description.append("<ul>");
        description.append("<li>in <span style='color:").append(
            Stuff.toHtmlColor(ChartStyles.colorOf("histogram.first.fork"))).append('\'');
        String first = "diese " + MainFrame2.getTitle(MainFrame2.hasMultipleDatasets());
        description.append(">blau</span> für <em>").append(first).append(
            "</em>: die <a href='").append("median")
            .append("'>mittlere Antworttendenz</a> und die <a href='").append(
            "quartilsabstand").append(
            "'>Streuung</a> der Antworten</li>");
        if (compare && survey.isPublished()) {
            String second = Stuff.toHtmlColor(ChartStyles
                .colorOf("histogram.second.fork"));
            description.append("<li>in <span style='color:").append(second)
                .append("'>orange</span> für die <em>Vergleichsgruppe</em>");
            String name = survey.getNote();
            if (!Stuff.isNullOrEmpty(name)) {
                description.append(" (").append(name).append(")");
            }
            description.append(": die mittlere Antworttendenz und die Streuung" + "</li>");
            description.append("<li>ob die <a href='").append( Significance.getTitle())
            .append("'>Abweichung</a> der mittleren Antworttendenzen " + "voneinander <a href='")
            .append("signifikanzniveau")
            .append("'>statistisch auffällig</a> ist</li>");
        }
        description.append("</ul>");
        return description.toString();
    }

    /**
     * Before computation the list is empty, so only a number of zero or less returns true.
     */
    public boolean hasAtLeast(int number) {
        return statements.size() >= number;
    }

    public boolean isAutoComputed() {
        // If the system property noschlauberger is "true" (case ignored; missing means false),
        // only a real computation counts. Otherwise surveys with at most 100 items also count as
        // computed: 100 items do, 101 do not.
        if (Boolean.valueOf(System.getProperty("noschlauberger"))) {
            return computed;
        }
        return computed || survey.getItemCount() <= 100;
    }
}
