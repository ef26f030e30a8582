/*
 * Counts change notifications by incrementing the owning refresh task's changedPersons field.
 */
package SourceFile;

class ChangeCounter2 implements ChangeListener {
    final DataRefreshTask owner;

    ChangeCounter2(DataRefreshTask mytask) {
        owner = mytask;
    }

    @Override
    public void onChange() {
        owner.changedPersons++;
    }
}
