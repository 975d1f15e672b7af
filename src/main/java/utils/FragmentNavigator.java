/*
 * Swaps fragments into the folder_notes_area container with slide animations, and adds each swap
 * to the back stack so Back undoes it.
 */
package utils;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.obnotro.R;

public class FragmentNavigator
{
	/**
	 * Holds only the most recent transaction.
	 */
	private static FragmentTransaction transaction;

	
	public static int getBackStackDepth(FragmentManager fragmentManager) {
		// Returns the back stack entry count while the container holds a fragment, and 100 when it
		// is empty.
		if(fragmentManager.findFragmentById(R.id.folder_notes_area) != null)
			return fragmentManager.getBackStackEntryCount();
		else
			return 100;
	}

    public static void showFragment(android.support.v4.app.Fragment fragment,FragmentManager fragmentManager) {
        transaction = fragmentManager.beginTransaction();
        // Gives enter, exit, pop-enter and pop-exit animations, so Back animates too.
        transaction.setCustomAnimations(R.anim.slide_up,R.anim.slide_down,R.anim.slide_up,R.anim.slide_down);
        transaction.replace(R.id.folder_notes_area,fragment);
        transaction.addToBackStack(null);
        transaction.commit();



    }

	public static void showFragmentLight(android.support.v4.app.Fragment fragment,FragmentManager fragmentManager) {
		transaction = fragmentManager.beginTransaction();
		// Only enter and exit animations are set, so popping this entry uses no custom animation.
		transaction.setCustomAnimations(R.anim.slide_up,R.anim.slide_down_bit);
		transaction.replace(R.id.folder_notes_area,fragment);
		transaction.addToBackStack(null);
		transaction.commit();



	}

	
	
	
	

}
