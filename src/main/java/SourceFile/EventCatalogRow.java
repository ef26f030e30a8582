/*
 * Plain mutable holder of three ints that the constructor copies in, with no methods of its own.
 */
package SourceFile;

/**
 * One (veranstaltungid, fragenkatalog, reihenfolge) row of vatokatalog held in memory between the
 * delete and the reinsert. The migration argument is not used.
 */
class EventCatalogRow {
    int eventId;
    int catalogId;
    int position;

    EventCatalogRow(AddImpexConstraints migration, int eventId, int catalogId, int position) {
        this.eventId = eventId;
        this.catalogId = catalogId;
        this.position = position;
    }
}
