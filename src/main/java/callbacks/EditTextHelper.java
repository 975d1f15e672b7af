/*
 * One callback to set or clear an EditText's focus, optionally forced.
 */
package callbacks;

import android.widget.EditText;

public interface EditTextHelper {
    void setFocus(EditText editText, boolean hasFocus, boolean forced);
}
