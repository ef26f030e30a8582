/*
 * Holds the ordered list of questions linked to one indicator, loaded from indikatortofragen or
 * from ids collected in bulk by loadIds. Edits change the in-memory list at once and also record
 * pending additions and removals, which saveData writes as deletes followed by inserts. The
 * catalog from getCatalog is the form of the first question loaded or added to an empty list. Each
 * public accessor calls load() first, so edits apply on top of the stored state.
 */
package SourceFile;

import de.talvano.zensus.model.Frage;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

class IndikatorFrageMapping extends LoadableEntity<Indicator,IntegerColumnCollector> {

    private static final Logger logger = Logger.getLogger(IndikatorFrageMapping.class.getName());

    private FrageList frageList = new FrageList();

    /**
     * Pending changes since the last successful save; saveData clears both only after every
     * statement succeeds.
     */
    private ArrayList<Frage> added = new ArrayList<Frage>();
    private ArrayList<Frage> removed = new ArrayList<Frage>();

    /**
     * Form of the first question in the list, or null while the list is empty.
     */
    private FragenkatalogQuestionCatalog firstFrage;

    public IndikatorFrageMapping(Indicator entity) {
        super(entity);
    }

    @Override
    protected boolean loadData(IntegerColumnCollector key) {

        firstFrage = null;

        frageList.clear();

        // With bulk-collected ids the table is not queried; the ids are used in the order they
        // were collected.
        if (key != null){
            for (Integer intKey : key.values){
                Frage frage = Frage.loadFromDB2(intKey);
                frageList.add(frage);
                if (firstFrage == null) firstFrage = frage.getForm();
            }
            return true;
        }

        try (AbstractQuery query = loaderCache.prepareQuery("SELECT frageid FROM indikatortofragen WHERE indikatorid=?")){
            query.setIntParam(1,entity.getId());
            ResultSetWrapper result = query.executeQuery();
            if (query.hasError()) return false;

            while (result.next()){

                Frage frage = Frage.loadFromDB2(Integer.valueOf(result.getInt(1)));
                frageList.add(frage);
                if (firstFrage == null) firstFrage = frage.getForm();
            }
        }
        return true;
    }

    @Override
    protected boolean saveData() {

        // Removals run before insertions, so a question removed and re-added by setFrages ends
        // with one row: its old row is deleted and then inserted again.
        try (AbstractQuery deleteFrage = loaderCache.prepareQuery("DELETE FROM indikatortofragen WHERE indikatorid=? AND frageid=?")){
            deleteFrage.setIntParam(1,entity.getId());
            for (Frage frage : removed){
                deleteFrage.setIntParam(2,frage.getId());
                deleteFrage.executeUpdate();
                if (deleteFrage.hasError()) return false;
            }
        }

        try (AbstractQuery insertFrage = loaderCache.prepareQuery("INSERT INTO indikatortofragen (indikatorid,frageid) VALUES (?,?)")){
            insertFrage.setIntParam(1,entity.getId());
            for (Frage frage : added){
                insertFrage.setIntParam(2,frage.getId());
                insertFrage.executeUpdate();
                if (insertFrage.hasError()) return false;
            }
        }

        // Reached only when every statement succeeded; on an error both lists are kept as they
        // are.
        removed.clear();
        added.clear();
        return true;
    }

    public FragenkatalogQuestionCatalog getCatalog(){
        load();
        return firstFrage;
    }

    public Frage getFrage(int index){
        load();
        return frageList.get(index);
    }

    public void addFrage(Frage frage){
        load();
        frageList.add(frage);
        added.add(frage);
        // Only a question added while the catalog is null sets it, so later additions keep the
        // first form.
        if (firstFrage == null) firstFrage = frage.getForm();
        markModified();
    }

    public int size(){
        load();
        return frageList.size();
    }

    /**
     * Every current question is queued for removal; pending additions are dropped.
     */
    public void clearFrages(){
        load();
        for (int i=0;i<frageList.size();i++){
            Frage frage = frageList.get(i);
            logger.log(Level.FINE,"Adding to forRemoval: " +  frage);
            removed.add(frage);
        }
        firstFrage = null;
        frageList.clear();
        added.clear();
        markModified();
    }

    /**
     * Replaces the whole list: every current question is queued for removal and every given
     * question for addition, even one that was already linked.
     */
    public void setFrages(List<Frage> frages){
        load();

        for (int i=0;i<frageList.size();i++){
            Frage frage = frageList.get(i);
            logger.log(Level.FINE,"Adding to forRemoval: " +  frage);
            removed.add(frage);
        }

        frageList.clear();
        added.clear();

        firstFrage = null;

        for (Frage frage : frages){
            logger.log(Level.FINE,"Adding to forAddition: " +  frage);
            frageList.add(frage);
            added.add(frage);
            if (firstFrage == null) firstFrage = frage.getForm();
        }
        markModified();
    }

    /**
     * Removes every question link of the indicator directly on the given connection, without
     * touching the pending lists.
     */
    @Override
    protected void deleteRows(Connection con) throws SQLException {

        try (PreparedStatement st = con.prepareStatement("DELETE FROM indikatortofragen WHERE indikatorid=?")){
            st.setInt(1,entity.getId());
            st.executeUpdate();
        }
    }

    /**
     * Reads indikatortofragen for many indicator ids through loadIdsByColumn, collecting the
     * frageid column; the provider, such as IndikatorFrageLoader, supplies the mapping for each
     * indicator id.
     */
    public static <V extends EntityProvider<Indicator,LoadableEntity<Indicator,IntegerColumnCollector>>>
    void loadIds(Collection<Integer> ids, V provider, ProgressReporter2 reporter, int count, int last, int maxlen, int percentage, String callerName){

        LoadableEntity.loadIdsByColumn("indikatortofragen","indikatorid",ids,null,provider,new IntegerColumnCollector("frageid"),reporter,count,last,maxlen,percentage,callerName);
    }
}
