package SourceFile;

/** which options does a filterquestion have, how must the answers be selected in order to
 * be valid filter conditions?
 * 
 * ANY/ALL are for MC's only, ONEOF/ONEOFEACH for Scaled-types, DATE for ## Date-fielded Questions.
 */
public enum FilterType
{
	/**
	 * The values are not in declaration order: ANY is 1 and ALL is 0. fromValue looks items up by
	 * value, so each value must stay unique.
	 */
	ANY(1, Messages.getString("filtertype.any.title"), Messages.getString("filtertype.any.info")),
	ALL(0, Messages.getString("filtertype.all.title"), Messages.getString("filtertype.all.info")),
	ONEOF (2, Messages.getString("filtertype.oneof.title"), Messages.getString("filtertype.oneof.info")),
	ONEOFEACH(3, Messages.getString("filtertype.oneofeach.title"), Messages.getString("filtertype.oneofeach.info")),
	ONEOFRANGES(4, Messages.getString("filtertype.oneofranges.title"), Messages.getString("filtertype.oneofranges.info")),
	DATE(5, Messages.getString("filtertype.date.title"), Messages.getString("filtertype.date.info"));
	
	private int m_Value; private String m_Title; private String m_Info;

	FilterType(int val, String title, String info){ m_Value = val; m_Title = title; m_Info = info;}
	public int getValue(){return m_Value;}
	public String getTitle(){return m_Title;}
	
	/**
	 * Displays the title
	 */
	@Override
	public String toString() {
		return getTitle();
	}
	
	/**
	 * Looks up the FilterType with the given value.
	 *
	 * @param value
	 *            the value of the enum item requested.
	 * @return the FilterType with that value, or null if there is none.
	 */
	public static FilterType fromValue(Integer value) {
		for (FilterType item : FilterType.values()) {
			// The argument is unboxed for this comparison, so a null value throws instead of
			// returning null.
			if (item.getValue() == value) {
				return item;
			}
		}
		return null;
	}

	/** Same as {@link #fromValue(Integer)}. */
	public static FilterType forCode(Integer code) {
		return fromValue(code);
	}

}
