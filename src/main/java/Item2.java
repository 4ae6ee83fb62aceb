/**
 * Plain holder pairing a numeric id with a text, both public and read directly by screens.
 */
class Item2 {
    public int id;
    public String text;

    public Item2(int id, String text) {
        this.id = id;
        this.text = text;
    }
}
