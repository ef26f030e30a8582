package SourceFile;

/**
 * Provides the status entity of a participant.
 */
class ParticipantAnswerLoader extends EntityProvider<Participant, LoadableEntity<Participant, AccessStatusMap>> {

    /**
     * Queries the status entity of the participant with the given id.
     *
     * @param id the id (never null)
     * @return the object (might be null)
     */
    @Override
    public LoadableEntity<Participant, AccessStatusMap> get(Integer id) {
        // The participant has to be loaded first
        Participant p = Participant.cache.find(id);
        if (p == null) {
            return null;
        }
        return p.helper;
    }
}
