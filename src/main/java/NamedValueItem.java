/**
 * Item2 entry with an extra public string value; the type argument is ignored.
 */
final class NamedValueItem extends Item2
{
	public String value;

	public NamedValueItem(int id, String text, String value, int type)
	{
		super(id, text);
		this.value = value;
	}
}
