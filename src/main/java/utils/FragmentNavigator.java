package utils;

import android.support.v4.a.n;
import android.support.v4.a.s;

import com.obnotro.R;

public class FragmentNavigator
{
	private static s transaction;

	
	public static int getBackStackDepth(n fragmentManager) {
		if(fragmentManager.a(R.id.folder_notes_area) != null)
			return fragmentManager.c();
		else
			return 100;
	}

    public static void showFragment(android.support.v4.a.i_2 fragment,n fragmentManager) {
        transaction = fragmentManager.a();
        transaction.a(R.anim.slide_up,R.anim.slide_down,R.anim.slide_up,R.anim.slide_down);
        transaction.a(R.id.folder_notes_area,fragment);
        transaction.a((String)null);
        transaction.b();



    }

	public static void showFragmentLight(android.support.v4.a.i_2 fragment,n fragmentManager) {
		transaction = fragmentManager.a();
		transaction.a(R.anim.slide_up,R.anim.slide_down_bit);
		transaction.a(R.id.folder_notes_area,fragment);
		transaction.a((String)null);
		transaction.b();



	}

	
	
	
	

}
