/*
 * Holds two public strings, a display name and a file name, as given to the constructor.
 */
package ringtone;

public class Item {
    public String displayName;
    public String fileName;

    public Item(String displayName, String fileName) {
        this.displayName = displayName;
        this.fileName = fileName;
    }
}
