package utils;

import android.content.Context;
import android.util.AttributeSet;

import net.dankito.richtexteditor.android.b.aa;
import net.dankito.richtexteditor.android.b.ab;
import net.dankito.richtexteditor.android.b.ac;
import net.dankito.richtexteditor.android.b.ad;
import net.dankito.richtexteditor.android.b.af;
import net.dankito.richtexteditor.android.b.ag;
import net.dankito.richtexteditor.android.b.aj;
import net.dankito.richtexteditor.android.b.ak;
import net.dankito.richtexteditor.android.b.d_2;
import net.dankito.richtexteditor.android.b.m;
import net.dankito.richtexteditor.android.b.q;
import net.dankito.richtexteditor.android.b.r;
import net.dankito.richtexteditor.android.b.s;
import net.dankito.richtexteditor.android.b.w;
import net.dankito.richtexteditor.android.b.x;
import net.dankito.richtexteditor.android.b.y;
import net.dankito.richtexteditor.android.b.z;

public class ExampleToolbar extends net.dankito.richtexteditor.android.toolbar.a_2 {

  public ExampleToolbar(Context context) {
    super(context);
    addDefaultButtons();
  }

  public ExampleToolbar(Context context, AttributeSet attrs) {
    super(context, attrs);
    addDefaultButtons();
  }

  public ExampleToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    addDefaultButtons();
  }

  public ExampleToolbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    addDefaultButtons();
  }


  private void addDefaultButtons() {
    a(new net.dankito.richtexteditor.android.b.g_2());
    a(new r());
    a(new aj());
    a(new ab());
    a(new ad());
    a(new ac());
    a(new ak());
    a(new s());
    a(new aa());
    a(new w());
    a(new x());
    a(new ag());
    a(new z());
    a(new af());
    a(new y());
    a(new net.dankito.richtexteditor.android.b.k_2());
    a(new net.dankito.richtexteditor.android.b.l());
    a(new d_2());
    a(new net.dankito.richtexteditor.android.b.b_2());
    a(new net.dankito.richtexteditor.android.b.e_2());
    a(new net.dankito.richtexteditor.android.b.c_2());
    a(new m());
    a(new q());
  }
}
