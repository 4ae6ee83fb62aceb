/**
 * Item2 subtype that adds nothing and only forwards the id and text.
 */
final class TextItem extends Item2 {
    public TextItem(int id, String text) {
        super(id, text);
    }
}
