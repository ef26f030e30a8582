/*
 * Resolves a person id to that person's mail log through the person cache. It returns null when
 * the cache finds no person.
 */
package SourceFile;

class PersonMailLogLoader extends EntityProvider<Person, LoadableEntity<Person, MailLogRows>>
{
    @Override
    public LoadableEntity<Person, MailLogRows> get(Integer id)
    {
        Person p = Person.cache.find(id);
        if (p == null)
        {
            return null;
        }
        return p.mailLogs;
    }
}
