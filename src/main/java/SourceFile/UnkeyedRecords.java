/*
 * List of sorted, string-keyed participation maps that adds no members.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.SortedMap;

@SuppressWarnings({"serial", "AnonymousInnerClassMayBeStatic"})
class UnkeyedRecords extends ArrayList<SortedMap<String, SurveyParticipation>> {
}
