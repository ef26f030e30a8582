package SourceFile;

/**
 * Liefert für eine Veranstaltungs-ID die zugehörigen Teilnehmerereignis-Daten.
 * Wenn die Veranstaltung nicht gefunden wird, wird `null` zurückgegeben.
 */
class CourseDataLookup extends EntityProvider<Course, LoadableEntity<Course, ParticipantEventRows>> {
	/**
	 * Liefert die Teilnehmerereignis-Daten für eine Veranstaltung anhand ihrer ID.
	 *
	 * @param id Die ID der Veranstaltung
	 * @return Die Daten der Veranstaltung oder null, wenn
	 *         die Veranstaltung nicht gefunden wird
	 */
	@Override
	public LoadableEntity<Course, ParticipantEventRows> get(Integer id)
	{
		// Returns null rather than failing when no course is registered under this id, so batch
		// loaders skip unknown ids.
		Course vlx = Course.idCache.find(id);
		if (vlx == null)
			return null;
		return vlx.questionnaires;
	}
}
