package animations;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.transitionseverywhere.ChangeText;
import com.transitionseverywhere.TransitionManager;

/** Fades the text of the given view out and the new text in when it is next set. */
public class TextAnimator {

    public static void animate(Context context, TextView textView) {
        TransitionManager.beginDelayedTransition((ViewGroup) textView.getParent(),
                new ChangeText().setChangeBehavior(ChangeText.CHANGE_BEHAVIOR_OUT_IN).addTarget(textView));
    }
}
