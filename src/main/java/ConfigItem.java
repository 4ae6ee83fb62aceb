final class ConfigItem extends IndexedEntry
{
	private String textFile;
	private String imageFile;

	public ConfigItem(int id, String name, int type)
	{
		// The type argument is ignored, 1 is always passed, and both file names stay null.
		super(id, name, 1);
	}

	/**
	 * This form passes 0 and keeps both strings.
	 */
	public ConfigItem(int id, String name, int type, String textFile, String imageFile)
	{
		super(id, name, 0);
		this.textFile = textFile;
		this.imageFile = imageFile;
	}

	public final String getTextFile() { return textFile; }
	public final String getImageFile() { return imageFile; }
}
