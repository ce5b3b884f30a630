package se.norlefen.aclient;

import java.util.TimerTask;
import java.util.Vector;

/**
 * Enqueues tasks to be taken care of by a {@link Controller}.
 */
public class MessageScheduler
	extends TimerTask
{
	protected Controller controller = null;
	protected Vector pending = new Vector();
	protected Vector done = new Vector();
	protected boolean running = false;

	/**
	 * Schedule a task.
	 * 
	 * @param task  a Task object
	 */
	public void schedule(Task task)
	{
		task.queued = true;
		task.cancelled = false;
		if (task.ticks <= 0)
			task.ticks = task.period;

		synchronized (pending) {
			if (pending.indexOf(task) == -1)
				pending.addElement(task);
		}
	}
	
	public void setController(Controller controller)
	{
		this.controller = controller;
	}
	
	/**
	 * Marks a task as cancelled to prevent it from being called.
	 * 
	 * @param task  a Task object
	 */
	public void markCancelled(Task task)
	{
		task.cancelled = true;
	}
	
	/**
	 * Starts the scheduler so that timer alarms cause tasks to be processed.
	 */
	public void start()
	{
		running = true;
	}

	/**
	 * Stops the scheduler so that the timer alarm will stop causing tasks to be processed.
	 */
	public void stop()
	{
		running = false;
	}
	
	//go through the pending message vector, wherein the order of items will remain the same: any
	// entries that have been cancelled are not rescheduled
	public void run()
	{
		if (!running)
			return;

		boolean stop = false;
		done.removeAllElements();
		while (!stop) {
			Task entry = null;
			synchronized (pending) {
				if (!pending.isEmpty()) {
					entry = (Task) pending.firstElement();
					pending.removeElement(entry);
				}
			}
			if (entry == null) {
				stop = true;
				break;
			}

			entry.ticks --;
			if (entry.ticks <= 0 && !entry.cancelled) {
				if (entry.kind < 0) { //dispatch local task
					controller.listener.deliver(0, entry);
				}
				else { //enqueue controller task
					controller.enqueue(entry);
				}

				if (entry.repeat)
					entry.ticks = entry.period;
				else
					entry.ticks = Integer.MAX_VALUE;
			}

			done.addElement(entry);
		}

		for (int i = 0; i < done.size(); i ++) {
			Task entry = (Task) done.elementAt(i);
			if (!entry.cancelled)
				schedule(entry);
		}
	}
}
