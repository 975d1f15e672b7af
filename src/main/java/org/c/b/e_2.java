package org.c.b;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Queue;

/**
 * Logger that forwards to a delegate set later; until then it records events,
 * or drops them when silent.
 */
public class e_2 implements org.c.b_2 {
	private volatile org.c.b_2 b;
	private Boolean c;
	private Method d;
	private org.c.a.a_2 e;
	private final String a;
	private Queue<org.c.a.d_2> f;
	
	//logger will be silent if silent set to true.
	private final boolean g;

	public e_2(String name, Queue<org.c.a.d_2> events, boolean silent) {
		this.a = name;
		this.f = events;
		this.g = silent;
	}

	private org.c.b_2 f() {
	    if(e == null) {
	      e = new org.c.a.a_2(this, f);
	    }
	    return e;
	}
	
	@Override
	public String a() {
		return a;
	}

	@Override
	public void a(String message) {
		b().a(message);
	}

	@Override
	public void a(String message, Throwable t) {
		b().a(message, t);
	}

	public void a(org.c.a.c_2 eventSink) {
		if (!c()) {
			return;
		}
		try {
			d.invoke(b, eventSink);
		} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ignored) {
			// failures of the reflective call are ignored
		}
	}

	public void a(org.c.b_2 delegate) {
		this.b = delegate;
	}
	org.c.b_2 b(){
		return b != null ? b : (g ? b_2.a : f());
	}

	@Override
	public void b(String message) {
		b().b(message);
	}

	@Override
	public void c(String message) {
		b().c(message);
	}

	public boolean c() {
		if (c != null) {
			return c;
		}

		try {
			d = b.getClass().getMethod("log", org.c.a.c_2.class);

			c = Boolean.TRUE;
		} catch (NoSuchMethodException e) {
			c = Boolean.FALSE;
		}
		return c;
	}

	public boolean d() {
		return b == null;
	}

	public boolean e() {
		return b instanceof b_2;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		e_2 that = (e_2) o;

		if (!a.equals(that.a))
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		return a.hashCode();
	}

}
