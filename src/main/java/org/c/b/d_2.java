package org.c.b;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Named logger that resolves to the registered logger of the same name when deserialized.
 */
abstract class d_2 implements Serializable, org.c.b_2 {

  protected String b; 

  @Override
  public String a() {
    return b; 
  }
  
  protected Object readResolve() throws ObjectStreamException {
    return org.c.c_2.a(a());
  }
}
