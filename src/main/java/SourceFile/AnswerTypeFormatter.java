/*
 * Formats combo entries: null gives an empty string, a leading "CUSTOM:" or "BUILTIN:" is removed,
 * and a bare "BUILTIN:" displays as "CUSTOM".
 */
package SourceFile;

class AnswerTypeFormatter implements Formatter {
	AnswerTypeFormatter(AnswerEditor answerEditor) {
	}

	@Override
	public String format(Object pObject) {
		if (pObject == null) {
			return "";
		}
		String s = pObject.toString();
		if (s.startsWith("CUSTOM" + ":")) {
			s = s.replaceFirst("CUSTOM" + ":", "");
		}
		if (s.startsWith("BUILTIN:")) {
			s = s.replaceFirst("^BUILTIN:", "");
			if (s.isEmpty()) {
				s = AnswerType.getCustomPrefix();
			}
		}
		return s;
	}
}
