package SourceFile;

class PersonAttributeLoader extends EntityProvider<Person, LoadableEntity<Person, PersonAttributes>>
{
    @Override
    public LoadableEntity<Person, PersonAttributes> get(Integer id)
    {
        // An unknown id gives null instead of throwing.
        Person p = Person.cache.find(id);
        if (p == null)
        {
            return null;
        }
        return p.attributes;
    }
}
