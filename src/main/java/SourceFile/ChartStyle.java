/*
 * Enum of chart display styles, each carrying a display name that the constructor also uses as the
 * stored database identifier.
 */
package SourceFile;

public enum ChartStyle
        implements Identifiable {
    LINE( "Profillinie" ), BAR( "Balken" ),
    POINT( "Punkt" ), DOTTED_LINE( "Gestrichelte Linie" ),
    NONE( "nicht anzeigen" );

    private String displayName;
    private String dbId;

    ChartStyle( String displayName ) {
        this.displayName = displayName;
        // The database id is the display name, so changing a label here also changes the
        // identifier that getDbId reports.
        dbId = displayName;
    }


    @Override
    public String getDbId() {
        return dbId;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }
}
