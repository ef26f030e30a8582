/*
 * Creates Comment instances for the shared store with only the key set and state NOT_LOADED, so
 * the row is read on first access.
 */
package SourceFile;

class CommentFactory implements KeyedStore
{
	public Comment create(CommentKey2 key)
	{
		Comment obj = new Comment();
		obj.key = key;
		obj.state = LoadState.NOT_LOADED;
		return obj;
	}

	@Override
	public void load(KeyedEntityStore cache)
	{
	}

    @Override
    public KeyedEntity get(Object key)
    {
        return create((CommentKey2) key);
    }
}
