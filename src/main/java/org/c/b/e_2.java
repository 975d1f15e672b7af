/*
 * Forwards each logging call to a delegate once a(org.c.b_2) has set one. Until then, calls go to
 * the shared no-op logger when silent, or else to a recording logger that appends events to the
 * shared queue. effectiveLogger picks the target on every call, so setting the delegate reroutes
 * the very next call. Recorded events are passed to the delegate by reflection, through a log
 * method that c() looks up once and caches. Equality and hash code depend only on the name.
 */
package org.c.b;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Queue;

/**
 * Logger that forwards to a delegate set later; until then it records events,
 * or drops them when silent.
 */
public class e_2 implements org.c.b_2 {
	/**
	 * Volatile, so a delegate set on one thread is seen by logging calls on other threads.
	 */
	private volatile org.c.b_2 delegate;
	private Boolean delegateTakesEvents;
	private Method delegateLogMethod;
	private org.c.a.a_2 eventRecordingLogger;
	private final String name;
	private Queue<org.c.a.d_2> eventQueue;
	
	//logger will be silent if silent set to true.
	private final boolean silent;

	public e_2(String name, Queue<org.c.a.d_2> events, boolean silent) {
		this.name = name;
		this.eventQueue = events;
		this.silent = silent;
	}

	private org.c.b_2 recordingLogger() {
	    // Created on first need and reused, so all recorded events share one recorder bound to
	    // this logger.
	    if(eventRecordingLogger == null) {
	      eventRecordingLogger = new org.c.a.a_2(this, eventQueue);
	    }
	    return eventRecordingLogger;
	}
	
	@Override
	public String a() {
		return name;
	}

	@Override
	public void a(String message) {
		effectiveLogger().a(message);
	}

	@Override
	public void a(String message, Throwable t) {
		effectiveLogger().a(message, t);
	}

	/**
	 * Does nothing when the delegate has no log method for this event type. Reflective failures,
	 * including exceptions thrown inside that method, are swallowed.
	 */
	public void a(org.c.a.c_2 event) {
		if (!c()) {
			return;
		}
		try {
			delegateLogMethod.invoke(delegate, event);
		} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ignored) {
			// failures of the reflective call are ignored
		}
	}

	public void a(org.c.b_2 delegate) {
		this.delegate = delegate;
	}
	org.c.b_2 effectiveLogger(){
		// The delegate wins. Without one, silent loggers drop calls into the shared b_2.a, and the
		// others record them.
		return delegate != null ? delegate : (silent ? b_2.a : recordingLogger());
	}

	@Override
	public void b(String message) {
		effectiveLogger().b(message);
	}

	@Override
	public void c(String message) {
		effectiveLogger().c(message);
	}

	public boolean c() {
		// The first answer is kept, so the reflective lookup runs at most once per outcome.
		if (delegateTakesEvents != null) {
			return delegateTakesEvents;
		}

		try {
			delegateLogMethod = delegate.getClass().getMethod("log", org.c.a.c_2.class);

			delegateTakesEvents = Boolean.TRUE;
		} catch (NoSuchMethodException e) {
			delegateTakesEvents = Boolean.FALSE;
		}
		return delegateTakesEvents;
	}

	public boolean d() {
		return delegate == null;
	}

	public boolean e() {
		return delegate instanceof b_2;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		e_2 that = (e_2) o;

		if (!name.equals(that.name))
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

}
