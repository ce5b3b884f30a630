package se.norlefen.aclient;

/**
 * Interface for receiving the result of a task started by the controller.
 */
public interface ResultListener
{
	/**
	 * Handles the result of a task that was run by the controller.
	 * The speficied task object is the same one that was passed to {@link Controller#enqueue}.
	 * 
	 * @param result  a result value, normally returned from {@link Controller#process}
	 * @param task  the task that was run
	 */
	public void deliver(int result, Task task);
}
