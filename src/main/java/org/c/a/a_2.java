package org.c.a;

import java.util.Queue;

import org.c.b.e_2;

/** Logger that records every call as an event in a queue. 

*/
public class a_2 implements org.c.b_2 {	
	e_2 logger;
	String name;
	Queue<d_2> eventQueue;
	
	public a_2(e_2 owner, Queue<d_2> eventQueue) {
		this.logger = owner;
		this.name = owner.a();
		this.eventQueue = eventQueue;
	}

	@Override
	public String a() {
		return name;
	}

	/**
	 * Log the message at the INFO level.
	 * 
	 * @param msg
	 *            - the message string to be logged
	 */
	@Override
	public void a(String msg) {
		recordEvent(b_2.INFO, msg, null, null);
	}

	private void recordEvent(b_2 level, String msg, Object[] args, Throwable t) {
		recordEvent(level, null, msg, args, t);
	}


	private void recordEvent(b_2 level, org.c.d_2 marker, String msg, Object[] args, Throwable t) {
		d_2 event = new d_2();
		event.a(System.currentTimeMillis());
		event.a(level);
		event.a(this.logger);
		event.a(name);
		event.a(marker);
		event.b(msg);
		event.a(args);
		event.a(t);
		event.c(Thread.currentThread().getName());
		eventQueue.add(event);
	}

	
	/**
	 * Log the message and the exception at the ERROR level.
	 * 
	 * @param msg
	 *            the message string to be logged
	 * @param t
	 *            the exception (throwable) to log
	 */
	@Override
	public void a(String msg, Throwable t) {
		recordEvent(b_2.ERROR, msg, null, t);
	}

	@Override
	public void b(String msg) {
		recordEvent(b_2.WARN, msg, null, null);
	}

	@Override
	public void c(String msg) {
		recordEvent(b_2.ERROR, msg, null, null);
	}

}
