/*
 * Participant keys mapped to their survey-keyed records, kept in insertion order.
 */
package SourceFile;

import java.util.LinkedHashMap;
import java.util.SortedMap;

class RawDataMap extends LinkedHashMap<String, SortedMap<String,SurveyParticipation>> {
}
