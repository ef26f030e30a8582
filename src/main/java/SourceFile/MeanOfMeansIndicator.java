/*
 * Computes an indicator as the mean of scaled question averages, and as its alternative value the
 * standard deviation of the same numbers. This works for single courses, for lists of courses, for
 * sets of teacher-course keys and for comparison scopes. Each entry point follows the context's
 * calculation mode. The question path takes one cached or aggregated average per question. The raw
 * path loads individual votes and averages each participant's scaled answers. Every raw mean
 * passes through scaleValue, which uses valid and response counts that an extension may override,
 * and per-question results are kept in ResultCache so repeated scope and set queries reuse them.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;
import de.talvano.zensus.model.Frage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import lombok.SneakyThrows;

import one.util.streamex.StreamEx;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MeanOfMeansIndicator extends IndicatorType {
   private static final Logger LOGGER = Logger.getLogger(MeanOfMeansIndicator.class.getName());
   /**
    * Sole instance; the constructor is private, so callers reach it only through getInstance.
    */
   private static final MeanOfMeansIndicator INSTANCE = new MeanOfMeansIndicator();

   private MeanOfMeansIndicator() {
   }

   public static MeanOfMeansIndicator getInstance() {
      return INSTANCE;
   }

   @Override
   public String getCode() {
      return "Mittelwert der Mittelwerte";
   }

   @Override
   public String getDescription() {
      return "Dieser Indikatortyp berechnet den Mittelwert aus den gewichteten Mittelwerten der enthaltenen Fragen. Hierfür ist wichtig, dass das Optimum der Antwortbereiche von skalierten Fragen bzw. das der Antwortgewichte bei Multiple-Choice-Fragen richtig eingestellt ist, damit der Mittelwert so umgerechnet werden kann, dass \"gute\" Bewertungen der Frage einem \"guten\" Indikatorwert entsprechen.";
   }

   @Override
   @NonNls
   public String getLabel() {
      return "meanmean";
   }

   @Override
   public double computeValue(Indicator indicator, Course course, Person lecturer, EvaluationContext context) throws ComputationException {
      // The calculation mode picks the list: QUESTION gives one scaled average per question, any
      // other mode one averaged value per participation.
      List values;
      if (context.getCalculation() == IndicatorCalculation.QUESTION) {
         values = this.calculateQuestionValues(indicator, course, lecturer, context);
      } else {
         values = this.calculateRawValues(indicator, course, lecturer, context);
      }

      // An empty list yields NaN; average also yields NaN when every element is NaN, because its
      // count stays zero.
      return values.isEmpty() ? Double.NaN : this.average(values);
   }

   @Override
   public double computeAltValue(Indicator indicator, Course course, Person lecturer, EvaluationContext context) throws ComputationException {
      List values;
      if (context.getCalculation() == IndicatorCalculation.QUESTION) {
         values = this.calculateQuestionValues(indicator, course, lecturer, context);
      } else {
         values = this.calculateRawValues(indicator, course, lecturer, context);
      }

      // The same list as computeValue, but its spread is returned, and an empty list gives 0.0
      // here instead of NaN.
      return values.isEmpty() ? 0.0 : StatisticsKt.stdDev(values);
   }

   @Override
   public double computeValueForGroup(IndicatorGroup group, List<Course> courses, Person lecturer) throws ComputationException {
      // With no courses the result is 0.0 before any indicator is looked up, so this case never
      // throws.
      if (courses.isEmpty()) {
         return 0.0;
      } else {
         boolean hasIndicator = false;
         EvaluationContext context = group.getScale();
         // Values from all courses go into one list, so the result is the mean over every question
         // or participant value rather than a mean of per-course means; a course with more values
         // weighs more.
         List<Double> values = new ArrayList();

         for (Course course : courses) {
            Indicator indicator = group.getIndicator(course);
            // Courses the group has no indicator for are skipped; hasIndicator records whether at
            // least one course had one.
            if (indicator != null) {
               hasIndicator = true;

               try {
                  if (context.getCalculation() == IndicatorCalculation.QUESTION) {
                     values.addAll(this.calculateQuestionValues(indicator, course, lecturer, context));
                  } else {
                     values.addAll(this.calculateRawValues(indicator, course, lecturer, context));
                  }
               } catch (ComputationException e) {
                  LOGGER.log(Level.SEVERE, "Should not happen", e);
               }
            }
         }

         // Throws only when no course carried the indicator; courses with indicators but no values
         // give NaN.
         if (!hasIndicator) {
            throw new ComputationException();
         } else if (values.isEmpty()) {
            return Double.NaN;
         } else {
            return this.average(values);
         }
      }
   }

   /**
    * Same pooling over courses as computeValueForGroup, but returns the standard deviation, with
    * 0.0 instead of NaN when nothing was collected.
    */
   @Override
   public double computeAltGroupValue(IndicatorGroup group, List<Course> courses, Person lecturer) throws ComputationException {
      if (courses.isEmpty()) {
         return 0.0;
      } else {
         boolean hasIndicator = false;
         EvaluationContext context = group.getScale();
         List<Double> values = new ArrayList();

         for (Course course : courses) {
            Indicator indicator = group.getIndicator(course);
            if (indicator != null) {
               hasIndicator = true;

               try {
                  if (context.getCalculation() == IndicatorCalculation.QUESTION) {
                     values.addAll(this.calculateQuestionValues(indicator, course, lecturer, context));
                  } else {
                     values.addAll(this.calculateRawValues(indicator, course, lecturer, context));
                  }
               } catch (ComputationException e) {
                  LOGGER.log(Level.SEVERE, "Should not happen", e);
               }
            }
         }

         if (!hasIndicator) {
            throw new ComputationException();
         } else if (values.isEmpty()) {
            return 0.0;
         } else {
            return StatisticsKt.stdDev(values);
         }
      }
   }

   @Override
   public double computeGroupValue(IndicatorGroup group, TeacherCourseKey key, EventScope scope, boolean excludeSelf) {
      // The key is wrapped in a one-element list; the first element of a source list decides the
      // course, evaluation and self-exclusion used for the scope.
      return this.calculateIndicatorValue(group, Collections.singletonList(key), scope, excludeSelf);
   }

   @Override
   public double computeGroupAlt(IndicatorGroup group, TeacherCourseKey key, EventScope scope, boolean excludeSelf) {
      return this.calculateAverageIndicatorValue(group, Collections.singletonList(key), scope, excludeSelf);
   }

   @Override
   public double computeGroupSum(IndicatorGroup group, List<Course> courses, EventScope scope) {
      // Sum variants wrap every course's teachers into keys and never exclude the first one.
      return this.calculateIndicatorValue(group, TeacherCourseKey.wrapTeachers(courses), scope, false);
   }

   @Override
   public double computeGroupAltSum(IndicatorGroup group, List<Course> courses, EventScope scope) {
      return this.calculateAverageIndicatorValue(group, TeacherCourseKey.wrapTeachers(courses), scope, false);
   }

   @Override
   public double computeSetValue(IndicatorGroup group, Set<TeacherCourseKey> set, TeacherCourseKey except) {
      // An empty set returns 0.0 before the ideal value is consulted.
      if (set.isEmpty()) {
         return 0.0;
      } else {
         // An ideal value text overrides the computed mean when it parses as a double and
         // satisfies d >= getMaxScale() and d <= getMinScale(). Otherwise the computed average is
         // used, and a text that fails to parse is logged as a warning.
         String idealValue = group.getFirstIndicator().getText("idealvalue");
         if (!idealValue.trim().isEmpty()) {
            try {
               double d = Double.parseDouble(idealValue);
               if (d >= group.getMaxScale() && d <= group.getMinScale()) {
                  return d;
               }
            } catch (NumberFormatException e) {
               LOGGER.log(Level.WARNING, idealValue + " is not within bounds", e);
            }
         }

         // Otherwise the mean of the per-question averages over all keys of the set, with except
         // left out of the vote counts.
         List<Double> values = this.collectAverages(group, set, except);
         return values.isEmpty() ? 0.0 : this.average(values);
      }
   }

   @Override
   public double computeSetAlt(IndicatorGroup group, Set<TeacherCourseKey> set, TeacherCourseKey except) {
      if (set.isEmpty()) {
         return 0.0;
      } else if (Stuff.hasText(group.getFirstIndicator().getText("idealvalue"), true)) {
         return 0.0;
      } else {
         List<Double> values = this.collectAverages(group, set, except);
         return values.isEmpty() ? 0.0 : StatisticsKt.stdDev(values);
      }
   }

   @Override
   public int countResponses(Indicator indicator, EvaluationContext context) {
      // An extension-provided count takes priority; the context's count is the fallback when the
      // extension returns null.
      Integer result = Initializer.getExtensions().getResponseCount(indicator);
      return result != null ? result : context.getResponseCount();
   }

   @Override
   public int countValid(Indicator indicator, EvaluationContext context) {
      Integer result = Initializer.getExtensions().getValidCount(indicator);
      return result != null ? result : context.getValidCount();
   }

   @Override
   public int getQuestionCount(Indicator indicator) {
      // Returns five for every indicator; the argument is not read.
      return 5;
   }

   public int getDefaultPrecision(EvaluationContext context) {
      // Without a context the precision is 9; otherwise the context's own precision.
      return context == null ? 9 : context.getPrecision();
   }

   @Override
   public int computeRank(Indicator indicator, double value, double meanValue, EvaluationContext context, Double interQuartileRange, Double reference) {
      double score = this.computeScore(indicator, value, meanValue, context, interQuartileRange, reference);
      // A NaN score, which computeScore returns for a zero mean, maps to rank -1; otherwise
      // DeviationDisplay picks an index from the clamped score, the precision and the context's
      // display mode.
      return Double.isNaN(score) ? -1 : DeviationDisplay.indexForValue(score, this.getDefaultPrecision(context), context.getDisplayMode());
   }

   @Override
   public double computeScore(Indicator indicator, double value, double meanValue, EvaluationContext context, Double interQuartileRange, Double reference) {
      // d holds the valid count and e the response count, either of which may come from an
      // extension.
      int d = this.countValid(indicator, context);
      int e = this.countResponses(indicator, context);
      // A supplied inter-quartile range replaces the passed mean through Indicator.denormalize
      // with the two counts.
      if (interQuartileRange != null) {
         meanValue = Indicator.denormalize(interQuartileRange, d, e);
      }

      if (meanValue == 0.0) {
         return Double.NaN;
      } else {
         // The default unit is a third of the difference of the two counts, subtracted as int
         // before dividing by 3.0. For example, d = 7 and e = 1 give len = 2, so value 4.5 against
         // mean 3.5 scores 0.5.
         double len = (d - e) / 3.0;
         // A reference replaces the unit by Indicator.scaleLength, signed by d - e.
         if (reference != null) {
            len = Indicator.scaleLength(reference, d, e) * Math.signum((double) (d - e));
         }

         // deviation in scale units, clamped to [-1, 1]
         double score = (value - meanValue) / len;
         if (score < -1.0) {
            score = -1.0;
         }

         if (score > 1.0) {
            score = 1.0;
         }

         return score;
      }
   }

   /**
    * Value of a group for a scope, where the first key of source is the course the scope is taken
    * around. The checks run in order: reference scope, then empty source, then parallel
    * evaluation, then ideal value, then the NONE scope, and finally the averaged comparison
    * values.
    */
   private double calculateIndicatorValue(IndicatorGroup group, List<TeacherCourseKey> source, EventScope scope, boolean noSelf) {
      if (scope == EventScope.INDICATOR_REFERENCE) {
         // A null reference value becomes NaN.
         return Objects.requireNonNullElse(group.getReferenceValue(), Double.NaN);
      } else if (source.isEmpty()) {
         return 0.0;
      } else {
         TeacherCourseKey first = source.get(0);
         Course course = first.course;
         Evaluation eval = course.getEvaluation();
         EvaluationContext context = group.getScale();
         // For OTHER_EVAL the matching indicator of the parallel course is evaluated with that
         // course's lecturer and its NORMAL timestamp. A missing pair or a ComputationException
         // yields 0.0, and the exception is also reported.
         if (scope.equals(EventScope.OTHER_EVAL)) {
            SourceIndicator other = this.findParallelEvaluationPair(group, source, course, eval);
            if (other == null) {
               return 0.0;
            } else {
               try {
                  Course otherCourse = other.source;
                  return other.indicator.calculateValue(otherCourse, otherCourse.getLecturer(), otherCourse.getTimestamp(DataSourceType.NORMAL), context);
               } catch (ComputationException e) {
                  ErrorReporter.report("Konnte Referenzindikator nicht berechnen.", e, false, null, this.getClass());
                  return 0.0;
               }
            }
         } else {
            // The ideal-value check comes after the parallel branch, so it never affects
            // OTHER_EVAL results.
            String idealString = group.getFirstIndicator().getText("idealvalue");
            if (!idealString.trim().isEmpty()) {
               try {
                  double d = Double.parseDouble(idealString);
                  if (d >= group.getMaxScale() && d <= group.getMinScale()) {
                     return d;
                  }
               } catch (NumberFormatException e) {
                  LOGGER.log(Level.WARNING, idealString + " is not within bounds", e);
               }
            }

            // Scope NONE has no comparison population and returns 0.0.
            if (scope == EventScope.NONE) {
               return 0.0;
            } else {
               List<Double> values = this.collectValues(group, source, scope, noSelf, first, course, eval, context);
               return values.isEmpty() ? 0.0 : this.average(values);
            }
         }
      }
   }

   /**
    * Gathers one scaled average per question of the group for the population a scope describes
    * around course. When excludeFirst is set, the first key is used as the self entry and its
    * course as restrictTo in each vote query.
    */
   private List<Double> collectScopedValues(IndicatorGroup group, List<TeacherCourseKey> sources, EventScope scope, boolean excludeFirst, TeacherCourseKey first, Course course, Evaluation eval) {
      List<Double> values = new ArrayList();
      BaseEvalData modeBase = group.getScale().getEvalData();
      List<Indicator> list = group.getIndicators();
      List<Course> restrictTo = excludeFirst ? Collections.singletonList(course) : null;
      TeacherCourseKey effectiveSelf = excludeFirst ? first : null;
      Person selfLecturer = effectiveSelf == null ? null : effectiveSelf.teacher;

      // Every question of every indicator is visited except number questions, in indicator order.
      for (Indicator ind : list) {
         for (int qi = 0; qi < ind.getQuestionCount(); ++qi) {
            Frage q = ind.getQuestion(qi);
            if (!q.isNumber()) {
               // A cache hit skips the vote query; the key holds the scope, the course and the
               // self entries, so results with and without self-exclusion are cached apart.
               ResultCache cached = ResultCache.lookup(q, scope, course, selfLecturer, effectiveSelf);
               if (cached == null) {
                  List<Integer> intVals = q.getIntValues();
                  List<String> canonicalVals = q.getValues(Language.CANONICAL_LANGUAGE);
                  // Slider questions use their own slider value lists instead of the plain answer
                  // values.
                  if (q.usesSlider()) {
                     intVals = q.getSliderIntValues();
                     canonicalVals = q.getSliderValues();
                  }

                  // Scaled questions reorder the integer values by their scale before the weighted
                  // mean.
                  if (q.isScaled()) {
                     q.getScale().reorder(intVals);
                  }

                  Vector cdata;
                  // Each scope selects its vote query: evaluation, subject, whole university,
                  // course type, category, and votesByScope for DEGREE.
                  if (scope == EventScope.EVAL) {
                     cdata = modeBase.votesForField(eval, canonicalVals, q, restrictTo);
                  } else if (scope == EventScope.FACH) {
                     cdata = modeBase.votesForGroup(eval.getSubject(), canonicalVals, q, restrictTo);
                  } else if (scope == EventScope.UNIVERSITY) {
                     cdata = modeBase.votesForAnswers(canonicalVals, q, restrictTo);
                  } else if (scope == EventScope.TYPE) {
                     cdata = modeBase.votesForKind2(course.getType(), canonicalVals, q, restrictTo);
                  } else if (scope == EventScope.CATEGORY) {
                     cdata = modeBase.votesForGroup(course.getCategory(), canonicalVals, q, restrictTo);
                  } else if (scope == EventScope.DEGREE) {
                     cdata = modeBase.votesByScope(course, q, canonicalVals, scope, restrictTo);
                  } else if (scope != EventScope.SELECTED_VERANSTALTUNGEN && scope != EventScope.ONE_DEGREE) {
                     if (scope == EventScope.FREE1) {
                        cdata = modeBase.votesForField(course.getEvaluation(), canonicalVals, q, 1, course.getFreeAttribute(1), restrictTo);
                     } else if (scope == EventScope.FREE2) {
                        cdata = modeBase.votesForField(course.getEvaluation(), canonicalVals, q, 2, course.getFreeAttribute(2), restrictTo);
                     } else if (scope == EventScope.FREE3) {
                        cdata = modeBase.votesForField(course.getEvaluation(), canonicalVals, q, 3, course.getFreeAttribute(3), restrictTo);
                     } else if (scope == EventScope.FREE4) {
                        cdata = modeBase.votesForField(course.getEvaluation(), canonicalVals, q, 4, course.getFreeAttribute(4), restrictTo);
                     } else if (scope == EventScope.FREE5) {
                        cdata = modeBase.votesForField(course.getEvaluation(), canonicalVals, q, 5, course.getFreeAttribute(5), restrictTo);
                     } else if (scope == EventScope.FREE6) {
                        cdata = modeBase.votesForField(course.getEvaluation(), canonicalVals, q, 6, course.getFreeAttribute(6), restrictTo);
                     } else if (scope == EventScope.FREE7) {
                        cdata = modeBase.votesForField(course.getEvaluation(), canonicalVals, q, 7, course.getFreeAttribute(7), restrictTo);
                     } else if (scope == EventScope.FREE8) {
                        cdata = modeBase.votesForField(course.getEvaluation(), canonicalVals, q, 8, course.getFreeAttribute(8), restrictTo);
                     } else if (scope == EventScope.FREE9) {
                        cdata = modeBase.votesForField(course.getEvaluation(), canonicalVals, q, 9, course.getFreeAttribute(9), restrictTo);
                     } else if (scope == EventScope.FREE10) {
                        cdata = modeBase.votesForField(course.getEvaluation(), canonicalVals, q, 10, course.getFreeAttribute(10), restrictTo);
                     } else {
                        // CUSTOM1 to CUSTOM3 use the same votesByScope query as DEGREE; any scope
                        // not handled above raises IllegalArgumentException.
                        if (scope != EventScope.CUSTOM1 && scope != EventScope.CUSTOM2 && scope != EventScope.CUSTOM3) {
                           throw new IllegalArgumentException("Unknown scope:" + scope.getKey());
                        }

                        cdata = modeBase.votesByScope(course, q, canonicalVals, scope, restrictTo);
                     }
                  } else {
                     Set<Course> people = TeacherCourseKey.teachersOf(sources);
                     cdata = modeBase.votesForCollection(people, canonicalVals, q, effectiveSelf);
                  }

                  // Slider means are divided by 100, so a slider mean of 75 becomes 0.75;
                  // multiple-choice means are divided by the question's weight multiplier before
                  // scaling.
                  double mean = StatisticsKt.weightedMean(intVals, cdata);
                  if (q.usesSlider()) {
                     mean /= 100.0;
                  } else if (q.isMcChoice()) {
                     mean /= q.getWeightMult();
                  }

                  // Scaling reads the counts of the group's first indicator; the scaled value is
                  // stored together with the vote data, and the stored entry is used below.
                  cached = ResultCache.store(q, scope, cdata, course, selfLecturer, effectiveSelf, this.scaleValue(group.getScale(), q, mean, group.getFirstIndicator()));
               }

               // Questions whose entry reports no answers add nothing to the list.
               if (cached.hasAnswers()) {
                  values.add(cached.getValue());
               }
            }
         }
      }

      return values;
   }

   private List<Double> collectValues(IndicatorGroup group, List<TeacherCourseKey> source, EventScope scope, boolean noSelf, TeacherCourseKey first, Course course, Evaluation eval, EvaluationContext context) {
      List<Double> values;
      // The QUESTION mode uses the scoped per-question averages; every other mode recomputes
      // per-participant values for each course of the scope.
      if (context.getCalculation() == IndicatorCalculation.QUESTION) {
         values = this.collectScopedValues(group, source, scope, noSelf, first, course, eval);
      } else {
         values = new ArrayList();
         Course excludedCourse = null;
         if (noSelf) {
            excludedCourse = course;
         }

         // CourseSet.of resolves the courses that form the scope around the first course.
         CourseSet courseSet = CourseSet.of(course, scope);

         for (Course c : courseSet.getCourses()) {
            if (excludedCourse == null || !excludedCourse.equals(c)) {
               for (Indicator indicator : group.getIndicators()) {
                  try {
                     // Raw values are taken with a null lecturer, so the owner filter in
                     // calculateRawValues is off and answers for every lecturer count.
                     values.addAll(this.calculateRawValues(indicator, c, null, context));
                  } catch (ComputationException ignored) {
                     // courses lacking a question of the indicator are skipped
                  }
               }
            }
         }
      }

      return values;
   }

   /**
    * Spread counterpart of calculateIndicatorValue: the standard deviation of the same collected
    * values. It returns 0.0 for the reference scope, an empty source, a configured ideal value and
    * the NONE scope.
    */
   private double calculateAverageIndicatorValue(IndicatorGroup group, List<TeacherCourseKey> source, EventScope scope, boolean noSelf) {
      if (scope == EventScope.INDICATOR_REFERENCE) {
         return 0.0;
      } else if (source.isEmpty()) {
         return 0.0;
      } else {
         TeacherCourseKey first = source.get(0);
         Course course = first.course;
         // For OTHER_EVAL the parallel course's own alternative value is returned, evaluated with
         // that course's lecturer and its NORMAL timestamp.
         if (scope.equals(EventScope.OTHER_EVAL)) {
            SourceIndicator other = this.findParallelEvaluationPair(group, source, course, course.getEvaluation());
            if (other == null) {
               return 0.0;
            } else {
               try {
                  Course otherCourse = other.source;
                  EvaluationContext context = group.getScale();
                  return other.indicator.calculateAltValue(otherCourse, otherCourse.getLecturer(), otherCourse.getTimestamp(DataSourceType.NORMAL), context);
               } catch (ComputationException e) {
                  ErrorReporter.report("Konnte Referenzindikator nicht berechnen.", e, false, null, this.getClass());
                  return 0.0;
               }
            }
         } else if (Stuff.hasText(group.getFirstIndicator().getText("idealvalue"), true)) {
            return 0.0;
         } else if (scope == EventScope.NONE) {
            return 0.0;
         } else {
            EvaluationContext context = group.getScale();
            Evaluation eval = course.getEvaluation();
            List<Double> values = this.collectValues(group, source, scope, noSelf, first, course, eval, context);
            return values.isEmpty() ? 0.0 : StatisticsKt.stdDev(values);
         }
      }
   }

   /**
    * Finds the indicator matching this group in the parallel evaluation of the same period. Each
    * failure posts a MessageBus error and returns null, which both callers turn into 0.0.
    */
   private SourceIndicator findParallelEvaluationPair(IndicatorGroup group, List<TeacherCourseKey> source, Course course, Evaluation eval) {
      // Only a single key can be paired; a source with several keys returns null without a
      // message.
      if (source.size() > 1) {
         return null;
      } else {
         GlobalEvaluation kind = eval.getKind();
         // An evaluation of kind NONE has no period, and so no parallel evaluation.
         if (kind.equals(GlobalEvaluation.NONE)) {
            MessageBus.error("Die Evaluation " + eval.getName() + " ist keinem Zeitraum zugeordnet, womit es auch keine parallele Evaluation geben kann.");
            return null;
         } else {
            Evaluation other = kind.findOtherEntry(eval);
            if (other == null) {
               MessageBus.error("Es existiert keine parallele Evaluation in diesem Zeitraum.");
               return null;
            } else {
               Course otherCourse;
               try {
                  // The counterpart course must have the same getKvvId() inside the other
                  // evaluation.
                  otherCourse = Course.findByKvvIdAndEvaluation(course.getKvvId(), other);
                  if (otherCourse == null) {
                     MessageBus.error(String.format("Konnte in der parallelen Evaluation %s keine Veranstaltung mit gleicher %s (%s) finden.", other.getName(), Messages.getString("veranstaltung.term.number"), course.getKvvId()));
                     return null;
                  }
               } catch (DuplicateKeyException e) {
                  MessageBus.error(String.format("Konnte in der parallelen Evaluation %s keine eindeutige Veranstaltung mit gleicher %s (%s) finden.", other.getName(), Messages.getString("veranstaltung.term.number"), course.getKvvId()));
                  return null;
               }

               // The first indicator's group key names the counterpart; the first catalog of the
               // other course that holds an indicator of that name wins.
               String groupKey = IndicatorGroup.getIndicatorKey(group.getFirstIndicator());
               Indicator otherIndicator = null;

               for (FragenkatalogQuestionCatalog catalog : otherCourse.getAllGroups()) {
                  otherIndicator = Indicator.findByName(catalog, groupKey);
                  if (otherIndicator != null) {
                     break;
                  }
               }

               if (otherIndicator == null) {
                  MessageBus.error("Konnte in der parallelen Evaluation \"" + other.getName() + "\" keinen Indikator mit gleichem Gruppierungsschlüssel (" + groupKey + ") finden.");
                  return null;
               } else {
                  return new SourceIndicator(otherCourse, otherIndicator);
               }
            }
         }
      }
   }

   /**
    * One scaled average per non-number question of the group, with votes counted over the courses
    * of all keys in the set and except left out. Results are cached by question, course set and
    * except.
    */
   @NotNull
   protected List<Double> collectAverages(IndicatorGroup group, Set<TeacherCourseKey> source, TeacherCourseKey except) {
      List<Double> values = new ArrayList();
      BaseEvalData modeBase = group.getScale().getEvalData();

      for (Indicator indicator : group.getIndicators()) {
         for (int qi = 0; qi < indicator.getQuestionCount(); ++qi) {
            Frage q = indicator.getQuestion(qi);
            if (!q.isNumber()) {
               // The course set is rebuilt from the keys for each question and is also part of the
               // cache key.
               Set<Course> people = TeacherCourseKey.teachersOf(source);
               ResultCache cached = ResultCache.lookupSet(q, people, except);
               if (cached == null) {
                  List<Integer> intVals = q.getIntValues();
                  List<String> canonicalVals = q.getValues(Language.CANONICAL_LANGUAGE);
                  if (q.usesSlider()) {
                     intVals = q.getSliderIntValues();
                     canonicalVals = q.getSliderValues();
                  }

                  if (q.isScaled()) {
                     q.getScale().reorder(intVals);
                  }

                  // A single collection query replaces the per-scope dispatch of
                  // collectScopedValues; the slider and multiple-choice divisors are the same.
                  Vector cdata = modeBase.votesForCollection(people, canonicalVals, q, except);
                  double mean = StatisticsKt.weightedMean(intVals, cdata);
                  if (q.usesSlider()) {
                     mean /= 100.0;
                  } else if (q.isMcChoice()) {
                     mean /= q.getWeightMult();
                  }

                  cached = ResultCache.storeSet(q, cdata, people, except, this.scaleValue(group.getScale(), q, mean, group.getFirstIndicator()));
               }

               if (cached.hasAnswers()) {
                  values.add(cached.getValue());
               }
            }
         }
      }

      return values;
   }

   /**
    * One scaled average per scaled or multiple-choice question of the indicator for a course and
    * lecturer. Questions without a positive average are left out.
    */
   @NotNull
   private List<Double> calculateQuestionValues(Indicator indicator, Course course, Person lecturer, EvaluationContext context) throws ComputationException {
      // With no lecturer given, the course's lecturer is used.
      if (lecturer == null) {
         lecturer = course.getLecturer();
      }

      List<Double> values = new ArrayList();
      BaseEvalData modeBase = context.getEvalData();

      for (int i = 0; i < indicator.getQuestionCount(); ++i) {
         Frage q = indicator.getQuestion(i);
         // A question the course lacks aborts the whole computation with ComputationException, so
         // the course yields no value for this indicator.
         if (!course.hasQuestion(q)) {
            throw new ComputationException();
         }

         if (q.isScaled() || q.isMcChoice()) {
            // In iterate mode the requested lecturer is kept only for lecturer-owned questions. In
            // isDozSelectMode it is always kept. In any other mode the course's lecturer is used.
            Person queryLecturer = lecturer;
            if (ParallelModes.isIterateMode(course)) {
               if (!q.isOwnedByLecturer()) {
                  queryLecturer = course.getLecturer();
               }
            } else if (!ParallelModes.isDozSelectMode(course)) {
               queryLecturer = course.getLecturer();
            }

            // Per-course results are cached under scope NONE with no self entry.
            Double value = ResultCache.lookupValue(q, EventScope.NONE, course, queryLecturer, null);
            if (value == null) {
               Double d = modeBase.average(course, queryLecturer, q, true, true);
               // A non-positive average counts as no data and is stored as NaN, so later lookups
               // skip the question without querying again.
               if (d > 0.0) {
                  value = this.scaleValue(context, q, d, indicator);
               } else {
                  value = Double.NaN;
               }

               ResultCache.store(q, EventScope.NONE, null, course, queryLecturer, null, value);
            }

            // NaN entries are dropped, so the list may be shorter than the question count or
            // empty.
            if (!value.isNaN()) {
               values.add(value);
            }
         }
      }

      return values;
   }

   /**
    * One value per participation: the mean of that participant's scaled answers to the indicator's
    * scaled and multiple-choice questions. When eins is given, only answers whose page matches the
    * resolved owner of the question count.
    */
   @NotNull
   @SneakyThrows
   private List<Double> calculateRawValues(Indicator indicator, Course course, @Nullable Person eins, EvaluationContext context) throws ComputationException {
      // All four maps are keyed by question: the resolved owner id, the score returned by
      // fillAnswers, the per-option vote values and the option strings.
      Map<Frage, Integer> ownerMap = new HashMap();
      Map<Frage, Double> questionScores = new HashMap();
      Map<Frage, Vector<Integer>> questionVotes = new HashMap();
      Map<Frage, List<String>> questionAnswers = new HashMap();

      for (int i = 0; i < indicator.getQuestionCount(); ++i) {
         Frage q = indicator.getQuestion(i);
         if (!course.hasQuestion(q)) {
            throw new ComputationException();
         }

         if (q.isScaled() || q.isMcChoice()) {
            // fillAnswers fills the vote and answer lists and returns the question's score, which
            // later divides each vote value.
            Vector<Integer> data = questionVotes.computeIfAbsent(q, (question) -> new Vector());
            List<String> answers = questionAnswers.computeIfAbsent(q, (question) -> new ArrayList());
            questionScores.put(q, q.fillAnswers(data, answers, true));
            if (q.isScaled()) {
               AnswerRange range = q.getScale();
               range.reorder(data);
            } else if (q.isMcChoice()) {
               // Multiple-choice options are converted to their canonical display form; raw answer
               // strings are later looked up by indexOf in this list.
               questionAnswers.put(q, q.toCanonicalDisplay(answers));
            }

            // The owner is resolved as in calculateQuestionValues, but only when a lecturer was
            // given; with eins null the owner stays null.
            Person lecturer = eins;
            if (lecturer != null) {
               if (ParallelModes.isIterateMode(course)) {
                  if (!q.isOwnedByLecturer()) {
                     lecturer = course.getLecturer();
                  }
               } else if (!ParallelModes.isDozSelectMode(course)) {
                  lecturer = course.getLecturer();
               }
            }

            ownerMap.put(q, lecturer == null ? null : lecturer.getId());
         }
      }

      // Raw ids of the course's votes are always used; ExtraSources adds more only when the eval
      // data reports itself available.
      List rawdata = VoteRepository.findRawIdsWithoutToken(course);
      BaseEvalData modeBase = context.getEvalData();
      if (modeBase.isAvailable()) {
         rawdata.addAll(ExtraSources.findRawIds(course, false));
      }

      DataSourceType settings = modeBase.getSettings();
      List<Double> result = new ArrayList();
      List<Double> scaledValues = new ArrayList();

      // The strings cache is closed when the loop ends, also when loading fails.
      try (StringsCache stringsCache = new StringsCache()) {
         // Only the ids of the questions collected above are passed to the vote loader.
         Set<Integer> ids = StreamEx.of(ownerMap.keySet()).map(Frage::getId).toSet();

         for (Iterator iterator = VoteRepository.loadVotes(stringsCache, rawdata, ids, modeBase.getSettings()).iterator(); iterator.hasNext();) {
            SurveyParticipation p = (SurveyParticipation) iterator.next();
            // Each participation's entries are read under the eval data's settings.
            List<SummaryEntry> items = p.getItems(settings);

            for (Frage q : ownerMap.keySet()) {
               int qid = q.getId();

               for (SummaryEntry item : items) {
                  if (qid == item.getQuestionId()) {
                     String answerValue = item.getValue();
                     // The entry's page value is compared with the resolved owner id of the
                     // question.
                     int curOwner = item.getPage();
                     // only answers given for the selected lecturer count; "-99" marks no answer
                     if (eins == null || curOwner == ownerMap.get(q)) {
                        if (!Messages.equalsCollated(answerValue, "-99")) {
                           List<String> answers = questionAnswers.get(q);
                           int index = answers.indexOf(answerValue);
                           // An answer missing from the option list leaves index at -1; such an
                           // answer is logged and skipped.
                           if (index == -1) {
                              LOGGER.log(Level.SEVERE, "could not find answer index for rawdata-answer '" + answerValue + "'; for question ID: " + qid + "; possible values: '" + StringUtils.join(answers, "', '") + "'");
                              continue;
                           }

                           // The vote value at the answer's position, divided by the question's
                           // score from fillAnswers, is the raw value that is then scaled.
                           double d = questionVotes.get(q).get(index) / questionScores.get(q);
                           double scaled = this.scaleValue(context, q, d, indicator);
                           scaledValues.add(scaled);
                        }
                     }
                  }
               }
            }

            // Each participation with at least one counted answer adds the mean of its scaled
            // answers; for example, 0.8 and 0.6 add 0.7. Clearing the buffer keeps one
            // participant's answers out of the next participant's mean.
            if (!scaledValues.isEmpty()) {
               result.add(this.average(scaledValues));
               scaledValues.clear();
            }
         }
      }

      return result;
   }

   /**
    * Arithmetic mean that skips NaN entries; an empty or all-NaN list leaves count at zero and
    * returns 0.0 / 0, which is NaN.
    */
   private double average(List<Double> rawValues) {
      double value = 0.0;
      int count = 0;

      for (Double v : rawValues) {
         if (!v.isNaN()) {
            value += v;
            ++count;
         }
      }

      value /= count;
      return value;
   }

   /**
    * Multiple-choice values go through scaleAnswer with valid then response count, others through
    * scaleForQuestion with response then valid count; the two helpers take the counts in opposite
    * order.
    */
   private double scaleValue(EvaluationContext context, Frage q, double v, Indicator indicator) {
      return q.isMcChoice() ? ScoreCollector.scaleAnswer(q, v, this.countValid(indicator, context), this.countResponses(indicator, context)) : ScoreCollector.scaleForQuestion(v, q.getScale(), this.countResponses(indicator, context), this.countValid(indicator, context));
   }

   @Override
   public double computeQuestionValue(EvaluationContext context, Frage q, int i, Indicator indicator) {
      int questionValid = this.countValid(indicator, context);
      int questionResponse = this.countResponses(indicator, context);
      double value;
      if (q.isMcChoice()) {
         double weightMult = q.getWeightMult();
         // A multiple-choice option uses its answer index divided by the weight multiplier.
         value = ScoreCollector.scaleAnswer(q, (double) q.getAnswerIndex(q.getValues(Language.CANONICAL_LANGUAGE).get(i)) / weightMult, questionValid, questionResponse);
      } else {
         // A scaled option uses its 1-based position, so i = 0 is passed as 1.0.
         value = ScoreCollector.scaleForQuestion((double) (i + 1), q.getScale(), questionResponse, questionValid);
      }

      return value;
   }

   @Override
   public double computeQuestionValueFor(EvaluationContext context, AbstractQuestion<?> question, int i, Context2 context2) {
      // The counts come straight from the context here, without the extension override used by
      // countValid and countResponses.
      int questionValid = context.getValidCount();
      int questionResponse = context.getResponseCount();
      if (question.isMultipleChoice()) {
         MultipleChoiceQuestion mcq = question.asMultipleChoice();
         double maxScore = (double) mcq.getPoints();
         List values = question.getAnswers();
         // Option i's score is normalised by the question's points; for points 4 and scores 0, 2
         // and 4, option 1 gives 0.5.
         double num = (double) mcq.getScore((String) values.get(i)) / maxScore;
         // The loop finds the smallest and largest normalised score over all options, 0.0 and 1.0
         // in the example above. highest starts at 0.0, so it never drops below zero.
         double highest = 0.0;
         double lowest = Double.MAX_VALUE;

         for (String value : (List<String>) values) {
            double localNum = (double) mcq.getScore(value) / maxScore;
            if (localNum > highest) {
               highest = localNum;
            }

            if (localNum < lowest) {
               lowest = localNum;
            }
         }

         // scaleWithBounds maps the option's normalised score using those bounds and the
         // question's weight optimum.
         return ScoreCollector.scaleWithBounds(num, questionValid, questionResponse, new double[]{lowest, highest}, mcq.getWeightOptimum());
      } else {
         DAnswerRange sq = question.getRange();
         // A question without a range returns 0.0; otherwise its 1-based position is scaled on
         // that range.
         return sq != null ? ScoreCollector.scaleForQuestion((double) (i + 1), sq, questionResponse, questionValid) : 0.0;
      }
   }
}
