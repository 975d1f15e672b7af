/*
 * One callback, onDeleteFolder, given the row view, a folder name and a list position.
 */
package callbacks;

import android.view.View;

public interface ItemActionListener {
    void onDeleteFolder(View view, String name, int position);
}
