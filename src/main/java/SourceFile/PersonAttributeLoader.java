/*
 * Resolves a person id to that person's attribute store through the person cache. It returns null
 * when the cache finds no person.
 */
package SourceFile;

class PersonAttributeLoader extends EntityProvider<Person, LoadableEntity<Person, TranslationRows>>
{
    @Override
    public LoadableEntity<Person, TranslationRows> get(Integer id)
    {
        Person p = Person.cache.find(id);
        if (p == null)
        {
            return null;
        }
        return p.attributes;
    }
}
