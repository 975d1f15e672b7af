package org.c.b;

/** Logger whose log events are all just dumped.
  */
public class b_2 extends a_2 {
  
  /** The unique instance of this logger. */ 
  public final static b_2 a = new b_2();

  protected b_2() {
  }
  
  /**
   * Return the name of this logger instance.
   * @return name of this logger instance
   */
  @Override
  public String a() {
    return "NOP";
  }
  
  
  @Override
  public final void a(String msg){
    // NOP    
  }
    
  @Override
  public final void a(String msg, Throwable t) {
    // NOP
  }

  @Override
  public final void b(String msg) {
    // NOP
  }

  @Override
  public final void c(String msg) {
    // NOP
  }

}
