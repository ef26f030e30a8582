/*
 * Groups an evaluation's courses into named sets by a grouping scope, and later expands a set back
 * into its full course list. The factories build a set either from an explicit course list
 * (selected courses, one degree) or from one representative course. forEvaluation builds one set
 * per distinct degree, category, type, free-attribute value or custom label. getCourses then uses
 * the first stored course and the scope to look up the full membership, except for
 * SELECTED_VERANSTALTUNGEN and ONE_DEGREE, which return the stored list itself.
 */
package SourceFile;

import de.talvano.common.Language;
import de.talvano.common.Stuff;
import de.talvano.zensus.Initializer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import lombok.SneakyThrows;
import one.util.streamex.StreamEx;

public class CourseSet {
	private EventScope scope;
	/**
	 * Holds either one representative course or, for list-based sets, every member. getCourses
	 * reads element 0 as the representative.
	 */
	private List<Course> courses = new ArrayList<Course>(10);
	/**
	 * create stores the internal group name in name and the displayed name in description, so the
	 * set's visible label is read from description.
	 */
	private String name, description;
	private Person context;

	/**
	 * A null representative leaves the list empty, and getCourses then returns an empty list.
	 */
	private CourseSet(EventScope scope, Course representative, String name, String description) {
		this.scope = scope;
		if (representative != null) {
			courses.add(representative);
		}
		this.name = name;
		this.description = description;
	}

	public static CourseSet ofSelected(List<Course> baseCourses, String name, String nameInternal) {
		return create(baseCourses, name, nameInternal, EventScope.SELECTED_VERANSTALTUNGEN);
	}

	public static CourseSet of(Course baseCourse, EventScope scope) {
		return new CourseSet(scope, baseCourse, null, null);
	}

	public static CourseSet ofOneDegree(List<Course> baseCourses, String nameVisual, String nameInternal) {
		return create(baseCourses, nameVisual, nameInternal, EventScope.ONE_DEGREE);
	}

	/**
	 * A null nameInternal is replaced by the singular or plural group name of the first course's
	 * evaluation. A null name becomes getName15 for one course, or else the names joined through
	 * Course.nameFormatter with ", " and the localized "and" separator. An empty list with either
	 * name null fails on get(0).
	 */
	private static CourseSet create(List<Course> baseCourses, String name, String nameInternal, EventScope scope) {
		String realInternal = nameInternal != null ? nameInternal
				: baseCourses.size() == 1
						? EvalMode.GROUP_NAME_SINGLE.getLocalized(baseCourses.get(0).getEvaluation(),
								Language.getDefaultLanguage())
						: EvalMode.GROUP_NAME_MULTI.getLocalized(baseCourses.get(0).getEvaluation(),
								Language.getDefaultLanguage());
		String realName = name != null ? name
				: baseCourses.size() == 1 ? baseCourses.get(0).getName15()
						: Stuff.joinEnumeration(baseCourses, ", ",
								Messages.getString("generic.enum.seperator.and", new Object[0]), true,
								Course.nameFormatter);

		CourseSet set = new CourseSet(scope, null, realInternal, realName);
		set.courses.addAll(baseCourses);
		return set;
	}

	/**
	 * @param scope must not be none
	 */
	@SneakyThrows
	public static List<CourseSet> forEvaluation(Evaluation eval, EventScope scope) {
		// Each case adds one set per distinct group and stores only its first matching course as
		// representative, so getCourses can expand it later. Groups that no course belongs to
		// produce no set, except in the DEGREE case.
		List<CourseSet> sets = new ArrayList<>();
		List<Course> courses = eval.getCourses();
		switch (scope) {
		case DEGREE:
			if (eval.getDegrees().isEmpty())
				throw new SimpleException("F\u00fcr diese Evaluation sind keine Studieng\u00e4nge definiert.");
			courses = eval.getCourses();
			// Courses without study programs are dropped here, before the list is filtered per
			// degree.
			courses.removeIf((c) -> c.getStudyPrograms().isEmpty());
			for (Degree p : eval.getDegrees()) {
				// Every degree gets a set, even one with no matching course. Both names are passed
				// in, so create never reads get(0) and an empty list is accepted.
				sets.add(ofOneDegree(StreamEx.of(courses).filter((c) -> c.getStudyPrograms().contains(p)).toList(),
						p.getName(), EvalMode.getGroupName(GroupMode.GROUP_BY_DEGREE, p.getEvaluation(),
								Language.getDefaultLanguage())));
			}
			if (sets.isEmpty())
				throw new SimpleException("Keiner Veranstaltung dieser Evaluation ist ein Studiengang zugeordnet.");
			break;
		case CUSTOM1:
		case CUSTOM2:
		case CUSTOM3:
			addCustomScope(sets, courses, scope);
			break;
		case EVAL:
			// A single set for the whole evaluation, represented by its first course. An
			// evaluation with no courses fails on get(0).
			sets.add(new CourseSet(scope, courses.get(0),
					EvalMode.getGroupName(GroupMode.GROUP_COMPLETE_EVAL, courses.get(0).getEvaluation(),
							Language.getDefaultLanguage()),
					EvalMode.EVAL_SHORT_NAME.resolve(eval)));
			break;
		case CATEGORY:
			Vector<Category> cats = Category.findDistinctByEvaluation(eval);
			if (cats.isEmpty())
				throw new SimpleException("In diese Evaluation sind keine Kategorien definiert.");
			// The break keeps one set per category: the first course in that category is its
			// representative. A category that no course uses adds nothing, which is why the
			// emptiness check follows the loop.
			for (Category cat : cats) {
				for (Course c : courses) {
					if (c.getCategory().equals(cat)) {
						sets.add(new CourseSet(scope, c,
								EvalMode.getGroupName(GroupMode.GROUP_BY_CATEGORY, c.getEvaluation(),
										Language.getDefaultLanguage()),
								cat.getName5()));
						break;
					}
				}
			}
			if (sets.isEmpty())
				throw new SimpleException("Keiner Veranstaltung dieser Evaluation ist eine Kategorie zugeordnet.");
			break;
		case TYPE:
			List<CourseType> types = CourseType.listForEval(eval);
			if (types.isEmpty())
				throw new SimpleException("In dieser Evaluation sind keine Veranstaltungstypen definiert.");
			// Same pattern as the category case: the first course of each type represents it.
			for (CourseType type : types) {
				for (Course c : courses) {
					if (c.getType().equals(type)) {
						sets.add(new CourseSet(scope, c,
								EvalMode.getGroupName(GroupMode.GROUP_BY_TYPE, c.getEvaluation(),
										Language.getDefaultLanguage()),
								type.getNameRaw()));
						break;
					}
				}
			}
			if (sets.isEmpty())
				throw new SimpleException("Keiner Veranstaltung dieser Evaluation ist ein Veranstaltungstyp zugeordnet.");
			break;
		// FREE1 to FREE10 pass their attribute number, 1 to 10, to addFreeScope.
		case FREE1:
			addFreeScope(eval, sets, courses, 1, scope);
			break;
		case FREE2:
			addFreeScope(eval, sets, courses, 2, scope);
			break;
		case FREE3:
			addFreeScope(eval, sets, courses, 3, scope);
			break;
		case FREE4:
			addFreeScope(eval, sets, courses, 4, scope);
			break;
		case FREE5:
			addFreeScope(eval, sets, courses, 5, scope);
			break;
		case FREE6:
			addFreeScope(eval, sets, courses, 6, scope);
			break;
		case FREE7:
			addFreeScope(eval, sets, courses, 7, scope);
			break;
		case FREE8:
			addFreeScope(eval, sets, courses, 8, scope);
			break;
		case FREE9:
			addFreeScope(eval, sets, courses, 9, scope);
			break;
		case FREE10:
			addFreeScope(eval, sets, courses, 10, scope);
			break;
		// Scopes without a case here, for example NONE, FACH or UNIVERSITY, are rejected.
		default:
			throw new IllegalArgumentException("unknown scope " + scope + " for VaSet");

		}
		return sets;
	}

	private static void addFreeScope(Evaluation eval, List<CourseSet> sets, List<Course> courses, int nr,
			EventScope scope) {
		// Every set of this free attribute gets the attribute's format pattern as its name and the
		// distinct value as its description. Values are matched with collated equality rather than
		// equals.
		String name = Initializer.getFormatPattern(nr);
		for (String distinctVal : Course.findDistinctFreeValues(eval, nr)) {
			for (Course c : courses) {
				if (Messages.equalsCollated(c.getFreeAttribute(nr), distinctVal)) {
					sets.add(new CourseSet(scope, c, name, distinctVal));
					break;
				}
			}
		}

	}

	/**
	 * Collects the distinct non-null labels first and then picks the first course per label.
	 * Courses whose label is null are left out, and the HashSet makes the order of the resulting
	 * sets unspecified.
	 */
	private static void addCustomScope(List<CourseSet> sets, List<Course> courses, EventScope scope) {
		ResultProvider dim = scope.getResultProvider();
		HashSet<String> labels = new HashSet<>();
		for (Course course : courses) {
			String l = dim.getLabel(course);
			if (l != null) {
				labels.add(l);
			}
		}
		String levelName = dim.getName();
		for (String label : labels) {
			for (Course c : courses) {
				if (Messages.equalsCollated(dim.getLabel(c), label)) {
					sets.add(new CourseSet(scope, c, levelName, label));
					break;
				}
			}
		}
	}

	/**
	 * Derives the full membership from the first course and the scope, so a set built with a
	 * single representative still yields every course of its group.
	 */
	public List<Course> getCourses() {
		Course first = null;
		if (!courses.isEmpty()) {
			first = courses.get(0);
		}
		// An empty set or the NONE scope gives an immutable empty list.
		if (first == null || scope == EventScope.NONE)
			return Collections.emptyList();
		List<Course> result;
		switch (scope) {
		case DEGREE:
			// The representative may belong to several degrees that share courses, so a HashSet
			// removes duplicates. All of the representative's study programs are included, and the
			// result order is unspecified.
			Set<Course> dedupSet = new HashSet<>();
			for (Degree p : first.getStudyPrograms()) {
				dedupSet.addAll(p.getCourses());
			}
			result = new ArrayList<>(dedupSet);
			break;
		case CATEGORY:
			result = first.getEvaluation().getCoursesOfCategory(first.getCategory());
			break;
		case FACH:
			// Looks up by subject area through Course.findBySubject, which receives no evaluation
			// argument.
			result = Course.findBySubject(first.getArea());
			break;
		case TYPE:
			result = first.getEvaluation().getCoursesOfType(first.getType());
			break;
		case EVAL:
			result = first.getEvaluation().getCourses();
			break;
		case UNIVERSITY:
			result = Course.findAll();
			break;
		case FREE1:
			result = Course.findByFreeField(first.getEvaluation(), 1, first.getFreeAttribute(1));
			break;
		case FREE2:
			result = Course.findByFreeField(first.getEvaluation(), 2, first.getFreeAttribute(2));
			break;
		case FREE3:
			result = Course.findByFreeField(first.getEvaluation(), 3, first.getFreeAttribute(3));
			break;
		case FREE4:
			result = Course.findByFreeField(first.getEvaluation(), 4, first.getFreeAttribute(4));
			break;
		case FREE5:
			result = Course.findByFreeField(first.getEvaluation(), 5, first.getFreeAttribute(5));
			break;
		case FREE6:
			result = Course.findByFreeField(first.getEvaluation(), 6, first.getFreeAttribute(6));
			break;
		case FREE7:
			result = Course.findByFreeField(first.getEvaluation(), 7, first.getFreeAttribute(7));
			break;
		case FREE8:
			result = Course.findByFreeField(first.getEvaluation(), 8, first.getFreeAttribute(8));
			break;
		case FREE9:
			result = Course.findByFreeField(first.getEvaluation(), 9, first.getFreeAttribute(9));
			break;
		case FREE10:
			result = Course.findByFreeField(first.getEvaluation(), 10, first.getFreeAttribute(10));
			break;

		case CUSTOM1:
		case CUSTOM2:
		case CUSTOM3:
			// Recomputes the representative's label and asks the provider for the courses carrying
			// it in that evaluation.
			ResultProvider dim = scope.getResultProvider();
			final String label = dim.getLabel(first);
			result = dim.findQuestionnaires(first.getEvaluation(), label);
			break;
		case SELECTED_VERANSTALTUNGEN:
		case ONE_DEGREE:
			// List-based sets return a read-only view of their stored list, so callers cannot
			// change the set through it.
			result = Collections.unmodifiableList(courses);
			break;

		default:
			throw new IllegalArgumentException("unknown scope " + scope + " for evalwide details");
		}
		return result;
	}

	public Course getFirstCourse() {
		// Null for a set created without a representative.
		return courses.isEmpty() ? null : courses.get(0);
	}

	public EventScope getScope() {
		return scope;
	}

	public String getDescription() {
		return description;
	}

	public String getName() {
		return name;
	}

	public Person getContext() {
		return context;
	}
}
