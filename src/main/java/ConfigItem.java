final class ConfigItem extends IndexedEntry
{
	private String primary;
	private String secondary;

	public ConfigItem(int id, String name, int type)
	{
		// The type argument is ignored, 1 is always passed, and primary and secondary stay null.
		super(id, name, 1);
	}

	/**
	 * This form passes 0 and keeps both strings.
	 */
	public ConfigItem(int id, String name, int type, String primary, String secondary)
	{
		super(id, name, 0);
		this.primary = primary;
		this.secondary = secondary;
	}

	public final String getPrimary() { return primary; }
	public final String getSecondary() { return secondary; }
}
