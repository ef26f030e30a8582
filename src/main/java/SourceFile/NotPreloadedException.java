package SourceFile;

/**
 * Wird geworfen, wenn ein Preload hätte auslösen müssen, aber das nicht erlaubt ist.
 * Üblicherweise soll ein Preload vor der Ausführung etwaiger DB Zugriffe mit den nötigen Informationen passieren.
 */
public class NotPreloadedException extends RuntimeException
{
    /**
     * Konstruktor
     * @param clazz Der Typ, von dem ein Objekt mit der ID benötigt wurde
     * @param id Die ID, von der ein Objekt gesucht wurde
     */
    public NotPreloadedException(Class<?> clazz, Integer id)
        {
        super(clazz.getName() + ": Tried to load id " + id + " from db. Should have been loaded by turboloader.");
        }

    /**
     * Konstruktor
     * @param from Der Typ, von dem aus die Relation aufgelöst werden sollte
     * @param to Der Typ, auf den relationiert werden sollte
     * @param id Die ID, von der aus die Relation gesucht wurde
     * @param <T> Der Typ, von dem aus die Relation aufgelöst werden sollte
     * @param <S> Der Typ, auf den relationiert werden sollte
     */
    public <T extends DbEntity, S extends LoadableEntity<T,?>> NotPreloadedException(Class<T> from, Class<S> to, Integer id)
        {
        super(to.getName() + ": Tried to load relation for " + from.getName() + id + " from db. Should have been loaded by turboloader.");
        }
}
