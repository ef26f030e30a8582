/*
 * Holds the ordered Person options of an answer and caches their joined text. There is one cache
 * for labelled output and one for plain name output. The add, remove, clear and sort methods each
 * drop both caches, so the next buildText call rebuilds the text from the current list.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class AnswerOptionList implements Serializable {

    private List<Person> options = new LinkedList<>();

    // Cache für die Antworttexte
    private transient String plainCache;
    /**
     * Both caches are transient, so after deserialization they start as null and are rebuilt on
     * first use.
     */
    private transient String labeledCache;

    AnswerOptionList() {
        // no-op
    }

    void addOption( Person person ) {
        options.add( person );
        invalidateCache();
    }

    void removeOption( Person person ) {
        options.remove( person );
        invalidateCache();
    }


    private void invalidateCache() {
        plainCache = null;
        labeledCache = null;
    }

    void clearOptions() {
        options.clear();
        invalidateCache();
    }


    /**
     * The flag picks both the cache and the formatter, either Person.LABEL_FORMATTER or
     * Person.NAME_FORMATTER. Entries are joined with Person.getNameSeparator(), and the cached
     * string is returned unchanged until a mutator clears it.
     */
    public synchronized String buildText( boolean writeOptionNames ) {

        String separator = Person.getNameSeparator();

        if( writeOptionNames ) {
            if( labeledCache == null ) {
                labeledCache = Stuff.formatAndJoin( options, separator, Person.LABEL_FORMATTER );
            }
            return labeledCache;
        }

        if( plainCache == null ) {
            plainCache = Stuff.formatAndJoin( options, separator, Person.NAME_FORMATTER );
        }
        return plainCache;

    }

    /**
     * Same as {@link #buildText(boolean)}: the names of the options as one text.
     */
    public String format( boolean writeOptionNames ) {
        return buildText( writeOptionNames );
    }

    public int count() {
        return options.size();
    }

    public Iterator<Person> optionIterator() {
        return options.iterator();
    }

    /**
     * Returns a new ArrayList, so changes to the result do not reach the options or the caches.
     */
    public List<Person> copyOptions() {
        return new ArrayList<>( options );
    }

    /**
     * Sorting invalidates the cache, so text built afterwards follows the new order.
     */
    public void sortOptions() {
        Collections.sort( options );
        invalidateCache();
    }
}
