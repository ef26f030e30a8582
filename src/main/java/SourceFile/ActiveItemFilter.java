/*
 * Predicate that matches an area exactly when its isArchived() returns true.
 */
package SourceFile;

class ActiveItemFilter extends CollectionPredicate<Area2> {

    @Override
    public boolean matches(Area2 a) {
        return a.isArchived();
    }
    
}
