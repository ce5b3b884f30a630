package se.norlefen.aclient;

import java.util.Timer;
import java.util.Vector;

/**
 * Processing back-end with an associated listener and a {@link MessageScheduler} object.
 * The scheduler is a timer task with a period that defaults to 100 ms; the scheduler
 * will enqueue a task with this controller if the task has not been cancelled
 * and its tick count has reached zero. After the controller has processed the task,
 * the result is delivered to the active listener for further processing.
 * 
 * This class should be overridden by a specific controller implementation which is used by an {@link AppMidlet}.
 */
public abstract class Controller
	implements Runnable
{
	/**
	 * Set by the constructor; the last controller constructed is the one returned.
	 */
	private static Controller instance = null;

	/** The task listener that is notified for a task result */
	public ResultListener listener = null;
	public MessageScheduler scheduler = null;
	protected Vector queue = null;
	protected Timer timer = null;

	/**
	 * Instantiates a new controller with a task scheduler that ticks 500 ms after having been
	 * started and ticks once every 100 ms until it is shut down.
	 */
	public Controller()
	{
		// First tick after 500 ms, then one every 100 ms.
		this(new MessageScheduler(), 500, 100);
	}

	/**
	 * Instantiates a new controller.
	 * 
	 * @param scheduler  a scheduler object
	 * @param delay  the initial delay given to the timer object, in milliseconds
	 * @param interval  the interval between successive timer alarms, in milliseconds
	 */
	public Controller(MessageScheduler scheduler, int delay, int interval)
	{
		instance = this;

		this.scheduler = scheduler;
		queue = new Vector();

		// With a null scheduler no timer exists; schedule and cancel then require a scheduler set
		// later.
		if (scheduler != null) {
			timer = new Timer();		
			scheduler.setController(this);
			timer.schedule(scheduler, delay, interval);
		}
	}

	/**
	 * Processes a task and returns its result.
	 * 
	 * @param task  a task object
	 */
	protected abstract int process(Task task);

	/**
	 * Gets the active controller instance. This will normally be set by the constructor
	 * of a Controller object.
	 */
	public static Controller getInstance()
	{
		return instance;
	}

	/**
	 * Stops the timer object that is used to enqueue this object, disposes the scheduler and
	 * clears the request queue.
	 */
	public void shutdown()
	{
		if (timer != null)
			timer.cancel();

		if (scheduler != null) {
			scheduler.stop();
			scheduler.done.removeAllElements();
			scheduler.pending.removeAllElements();
			scheduler = null;
		}

		if (queue != null)
			queue.removeAllElements();
	}

	/**
	 * Puts a task in this controller's queue.
	 * 
	 * @param task  a task object
	 */
	public void enqueue(Task task)
	{
		synchronized (queue) {
			queue.addElement(task);
		}
		// One thread per enqueue. Each thread takes the head task, so tasks start in FIFO order
		// but may run concurrently.
		new Thread(this).start();
	}
	
	/**
	 * Puts a task to be scheduled and run later.
	 * 
	 * @param task  a task object
	 */
	public void schedule(Task task)
	{
		scheduler.schedule(task);
	}

	public void cancel(Task task)
	{
		scheduler.markCancelled(task);
	}

	public void startScheduler()
	{
		if (scheduler != null)
			scheduler.start();
	}

	/**
	 * Removes a task object from this controller's queue and runs it immediately.
	 */
	public void run()
	{
		Task task = null;
		synchronized (queue) {
			if (!queue.isEmpty()) {
				task = (Task) queue.firstElement();
				queue.removeElement(task);
			}
		}

		if (task == null)
			return;

		// Only tasks with kind > 0 are processed; other tasks are delivered with result 0.
		if (task.kind > 0) {
			if (task.state == null)
				task.state = new CommandBar();
			int result = process(task);
			// For period 10, a failure sets ticks to 50, which is about 5 s at the default 100 ms
			// interval.
			if (result != 0 && task.queued && !task.repeat) //a failed non-repeating scheduled task waits longer
				task.ticks = task.period * 5;
			// A listener must already be set, normally by AppMidlet.setView or
			// AppMidlet.setController.
			listener.deliver(result, task);
		}
		else
			listener.deliver(0, task);
	}
}
