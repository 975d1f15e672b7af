/*
 * Inflates the note editor layout with the app theme and checks that each listed id resolves to a
 * view of the expected class.
 */
package com.obnotro;

import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import net.dankito.richtexteditor.android.RichTextEditor;
import net.dankito.richtexteditor.android.toolbar.AllCommandsEditorToolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import utils.ExampleToolbar;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void noteEditorLayoutHoldsEveryViewNotesLooksUp() {
        // The theme wrapper lets themed attributes resolve during inflation; a null parent
        // inflates the layout as a detached tree.
        View root = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme))
                .inflate(R.layout.activity_notes, null);
        // Pairs of a view id and the class that view must be, or extend.
        Object[][] expected = {
                {R.id.edt_title, EditText.class}, {R.id.btn_save_txt, TextView.class},
                {R.id.edit_txt_notes, EditText.class}, {R.id.editorr, RichTextEditor.class},
                {R.id.editorToolbar, AllCommandsEditorToolbar.class}, {R.id.exampleToolbar, ExampleToolbar.class},
                {R.id.img_back, ImageView.class}};
        for (Object[] view : expected) {
            // isInstance is false for null, so a missing id fails as well; the message names the
            // expected class.
            assertTrue(String.valueOf(view[1]), ((Class<?>) view[1]).isInstance(root.findViewById((Integer) view[0])));
        }
    }
}
