public final class Rules
{
	public static boolean isEnabled()
	{
		// Nothing is cached, so every call queries the store.
		return SaveStore.hasRecords( 1 );
	}
}
