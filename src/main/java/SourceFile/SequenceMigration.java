/*
 * A migration whose sequence name is the table name plus seq, e.g. foo gives fooseq.
 */
package SourceFile;

class SequenceMigration extends SchemaMigration {
    SequenceMigration(TableCopyTask table, String tableSeqName) {
        super(table, tableSeqName, tableSeqName + "seq");
    }
}
