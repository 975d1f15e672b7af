// Stand-in for com.andrognito:patternlockview's PatternLockUtils (not served here).
package com.andrognito.patternlockview.utils;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public class PatternLockUtils {

    /** The dot ids in order, one digit per dot, counting from 0 at the top left. */
    public static String patternToString(PatternLockView view, List<PatternLockView.Dot> pattern) {
        StringBuilder s = new StringBuilder();
        for (PatternLockView.Dot d : pattern) s.append(d.getId());
        return s.toString();
    }
}
