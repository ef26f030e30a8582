/*
 * Reads and writes a course's parallel mode, stored as the mode code in its PARALLEL_VERANST
 * attribute, and combines it with the PARALLELE_VERANSTALTUNGEN feature switch.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

public class ParallelModes
{
	public static ParallelMode getParallelMode(Course vlx)
	{
		// An empty attribute means ALL_DOZ_TOGETHER. An unrecognised code returns null.
		String parallelMode = vlx.getExtAtt(EvaluationOption.PARALLEL_VERANST);
		if (parallelMode.isEmpty())
			return ParallelMode.ALL_DOZ_TOGETHER;
		return ParallelMode.fromCode(parallelMode);
	}

	/**
	 * Returns TRUE for any non-empty code other than ALL_DOZ_TOGETHER's, including unrecognised
	 * codes.
	 */
	public static Boolean getParallelFlag(Course vlx)
	{
		String parallelMode = vlx.getExtAtt(EvaluationOption.PARALLEL_VERANST);
		if (parallelMode.isEmpty() || parallelMode.equals(ParallelMode.ALL_DOZ_TOGETHER.getCode()))
			return Boolean.FALSE;
		return Boolean.TRUE;
	}

	/**
	 * The course is saved right after the attribute is set.
	 */
	public static void setParallelMode(Course v, ParallelMode mode)
	{
		v.setExtAtt(EvaluationOption.PARALLEL_VERANST, mode.getCode());
		v.saveChanges();
	}

	public static boolean isParallelEnabled()
	{
		return Initializer.isFeatureAllowed(Feature.PARALLELE_VERANSTALTUNGEN);
	}

	/**
	 * DOZ_SELECT counts only when the feature is allowed, the course has at least one additional
	 * lecturer and the stored code is DOZ_SELECT's.
	 */
	public static boolean isDozSelectMode(Course v)
	{
		return isParallelEnabled() && v.countAdditionalLecturersList() > 0
					   && ParallelMode.DOZ_SELECT.getCode()
												  .equals(v.getExtAtt(EvaluationOption.PARALLEL_VERANST));
	}

	/**
	 * Unlike isDozSelectMode, no additional lecturer is required.
	 */
	public static boolean isIterateMode(Course v)
	{
		return isParallelEnabled()
					   && ParallelMode.ITERATE_DOZ.getCode()
												  .equals(v.getExtAtt(EvaluationOption.PARALLEL_VERANST));
	}

	/**
	 * The flag ignores which non-default mode is set, so ITERATE_DOZ and DOZ_SELECT both count as
	 * active.
	 */
	public static boolean isParallelActive(Course v)
	{
		return isParallelEnabled() && getParallelFlag(v);
	}
}
