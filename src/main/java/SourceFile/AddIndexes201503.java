/*
 * Passes a series of name, table and column-list entries to the dialect's setColumnDefaultImpl,
 * after first dropping the name resultparam_keyrep_evalid_idx on resultparam. The entries cover
 * resultparam, evaluation, pendingquestionnaire, the webbox link tables, imagecomment, catalog and
 * domain tables, shortlink, token and vatokatalog.
 */
package SourceFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class AddIndexes201503 extends Migration {
    
    @Override
    public String getName() {
        return "addindexes201503";
    }

    @Override
    public Date getDate() {
        return new GregorianCalendar(2015,Calendar.APRIL,19,20,00).getTime();
    }

    @Override
    public void migrate(Connection connection, SqlDialect dialect, MigrationContext context) throws SQLException {
        // The drop comes first because the next call reuses the same name on resultparam, this
        // time with the two columns keyrep, evalid.
        dialect.dropIndex(connection,"resultparam_keyrep_evalid_idx","resultparam",null,null);
        dialect.setColumnDefaultImpl(connection,"resultparam_keyrep_evalid_idx","resultparam","keyrep, evalid",null);
        dialect.setColumnDefaultImpl(connection,"evaluation_fachid_idx", "evaluation","fachid",null);
        dialect.setColumnDefaultImpl(connection,"pendingquestionnaire_vaid_idx", "pendingquestionnaire","veranstaltungid",null);
        dialect.setColumnDefaultImpl(connection,"webboxi18n_webbox_id_idx", "webboxi18n","webboxid",null);
        dialect.setColumnDefaultImpl(connection,"evalpagetowebbox_webbox_id_idx", "evalpagetowebbox","webboxid",null);
        dialect.setColumnDefaultImpl(connection,"pagetowebbox_webbox_id_idx", "pagetowebbox","webboxid",null);
        // Multi-column entries pass their columns as one comma-separated string in the given
        // order, here veranstaltungid, frageid, person; the last argument is null for every call
        // in this migration.
        dialect.setColumnDefaultImpl(connection,"imagecomment_ids_idx", "imagecomment","veranstaltungid, frageid, person",null);
        dialect.setColumnDefaultImpl(connection,"linkedcatalogs_evalid_idx", "linkedcatalogs","evalid",null);
        dialect.setColumnDefaultImpl(connection,"fragenkatalog_evalid_idx", "fragenkatalog","evalid",null);
        dialect.setColumnDefaultImpl(connection,"eval2domain_evalid_idx", "eval2domain","evalid",null);
        dialect.setColumnDefaultImpl(connection,"shortlink_token_idx", "shortlink","token",null);
        dialect.setColumnDefaultImpl(connection,"token_authdomain_typ_idx", "token","authdomainid, tokentyp",null);
        dialect.setColumnDefaultImpl(connection,"pendingq_vaid_token_idx", "pendingquestionnaire","veranstaltungid, token",null);
        dialect.setColumnDefaultImpl(connection,"vatokatalog_vaid_index", "vatokatalog","veranstaltungid",null);
    }
}
