/*
 * Holds a question block's name, place, two flags, repeat scope, block and catalog context as
 * package-visible fields.
 */
package SourceFile;

import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Beschreibt einen Fragenblock mit Name, Position, Wiederholungstyp und Katalog-Kontext.
 */
public class QuestionBlockDescriptor {
    private static final Logger LOG = Logger.getLogger(QuestionBlockDescriptor.class.getName());

    //position in liste
    int place;

    Integer id;

    String name;

    boolean flagOne; // randomized

    boolean flagTwo; // tutor block

    QuestionBlock3 block;

    RepeatScope type;

    FragenkatalogQuestionCatalog context;

    /**
     * Leaves every field at its default: type, context, block, name and id are null and place is
     * 0.
     */
    protected QuestionBlockDescriptor() {
    }

    /**
     * Descriptor ohne Block, nur mit Katalog-Kontext.
     * @param context
     */
    public QuestionBlockDescriptor(FragenkatalogQuestionCatalog context) {
        this.context = context;
        // A descriptor without a block gets repeat scope VERANSTALTUNG; name and block stay null
        // and place stays 0.
        this.type = RepeatScope.VERANSTALTUNG;
    }

    public QuestionBlockDescriptor(String name, @NotNull QuestionBlock3 block, int place,
                                   boolean obererRoot, boolean ebener1Defined, RepeatScope type) {
        // The context comes from the block's catalog, so block must be non-null. obererRoot and
        // ebener1Defined become flagOne and flagTwo.
        this(name, block, place, obererRoot, ebener1Defined, type, block.getCatalog());
    }

    public QuestionBlockDescriptor(String name, QuestionBlock3 block, int place,
                                   boolean flagOne, boolean flagTwo, RepeatScope type,FragenkatalogQuestionCatalog context) {
        super();

        this.name = name;
        this.block = block;
        this.place = place;
        this.flagOne = flagOne;
        this.flagTwo = flagTwo;
        this.type = type;
        this.context = context;
    }

    /**
     *
     * @return catalog context of this descriptor
     */
    public FragenkatalogQuestionCatalog getContext() {
        return context;
    }
}
