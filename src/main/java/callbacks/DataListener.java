/*
 * Single callback taking an action code, a name and data; AddNotes implements it.
 */
package callbacks;

public interface DataListener {
    void onDataAction(int action, String name, String data);
}
