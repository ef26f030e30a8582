/*
 * Lists the catalog kinds, each with a database name and a prefix, and works out which kinds apply
 * to a survey type. The survey type can be given directly or read from a connection through
 * Initializer.
 */
package SourceFile;

import de.talvano.zensus.Initializer;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.jetbrains.annotations.NotNull;

public enum CatalogKind {
    PUB("pubcatalogs", "pub "), UNPUB("unpubcatalogs", "unpub "), FRIDAPOOL("fridapool", "pool ");

    private final String dbName, prefix;

    CatalogKind(String dbName, String prefix) {
        this.dbName = dbName;
        this.prefix = prefix;
    }

    public static List<CatalogKind> forConnection(Connection con) {
        return availableFor(Initializer.getSurveyType(con));
    }

    /**
     * Copies all values in declaration order into a new mutable list on each call. It then drops
     * FRIDAPOOL for every survey type other than FRIDA, null included, so only FRIDA gets all
     * three kinds.
     */
    @NotNull
    public static List<CatalogKind> availableFor(SurveyType2 surveyType) {
        List<CatalogKind> catalogKinds = new ArrayList<>();
        CollectionUtils.addAll(catalogKinds, CatalogKind.values());
        if (surveyType != SurveyType2.FRIDA) {
            catalogKinds.remove(CatalogKind.FRIDAPOOL);
        }
        return catalogKinds;
    }

    public String getDbName() {
        return dbName;
    }

    public String getPrefix() {
        return prefix;
    }
}
