package se.norlefen.aclient;

import java.util.Vector;

import javax.microedition.lcdui.Command;

/**
 * Represents a task which is handled by a {@link Controller}.
 * 
 * The result of a task that has been let to run is delivered to a {@link ResultListener} object.
 * What a result means is defined by the listener.
 */
public class Task
{
	/** Kind of task */
	public int kind = 0;
	/** Arguments that are needed to run the task, string objects are preferred to avoid type ambiguity */
	public Vector args = null;
	/** Result value */
	public int result = 0;
	/** An optional key; this can be used when the same argument format refers to different things by a differing key */
	public String key = null;
	/** A command associated with the task */
	public Command command = null;
	/** This object represents the task's UI command bar state */
	public CommandBar state = null;
	/** Set to true by {@link MessageScheduler} whenever the task is put into the scheduler queue */
	public boolean queued = false;
	/** The number of timer alarms until the task is taken care of */
	public int ticks = 0;
	/** The number of ticks between two runs by the controller */
	public int period = 1;
	/** If true, the {@link MessageScheduler} object will recycle the task before letting it be
	 * processed again. If false, it will be removed for good after having been processed. */
	public boolean repeat = true;
	/** Set when the task has been cancelled */
	public boolean cancelled = false;

	/**
	 * Instantiates a new task.
	 */
	public Task()
	{
		this(0);
	}

	/**
	 * Instantiates a new task.
	 * 
	 * @param kind  a task kind
	 */
	public Task(int kind)
	{
		this(kind, new Vector());
	}

	/**
	 * Instantiates a new task.
	 * 
	 * @param kind  a positive task kind, or less than zero to hint the scheduler to deliver directly to the
	 * active listener (use {@link ResultListener#deliver} to implement receiving the local task)
	 * @param args  arguments that need to be passed to the task (this will become this Task object's
	 * internal Vector object)
	 */
	public Task(int kind, Vector args)
	{
		this.kind = kind;
		this.args = args;
	}

	/**
	 * Instantiates a new task with a command bar of the specified kind.
	 * 
	 * @param kind  a positive task kind, or less than zero to hint the scheduler to deliver directly to the
	 * active listener (use {@link ResultListener#deliver} to implement receiving the local task)
	 * @param args  arguments that need to be passed to the task (this will become this Task object's
	 * internal Vector object)
	 * @param barKind  a command bar kind
	 */
	public Task(int kind, Vector args, int barKind)
	{
		this.kind = kind;
		this.args = args;
		this.state = new CommandBar(barKind);
	}

	/**
	 * Instantiates a new task.
	 * 
	 * @param kind  a positive task kind, or less than zero to hint the scheduler to deliver directly to the
	 * active listener (use {@link ResultListener#deliver} to implement receiving the local task)
	 * @param args  arguments that need to be passed to the task (this will become this Task object's
	 * internal Vector object)
	 * @param state  an existing state object
	 */
	public Task(int kind, Vector args, CommandBar state)
	{
		this.kind = kind;
		this.args = args;
		this.state = state;
	}

	/**
	 * Instantiates a new task with an existing {@link CommandBar}.
	 * 
	 * @param state  a command bar
	 */
	public Task(CommandBar state)
	{
		this.state = state;
	}

	/**
	 * Instantiates a new task for a command.
	 * 
	 * @param command  a command object
	 */
	public Task(Command command)
	{
		this.command = command;
	}

	/**
	 * Instantiates a new task that has an existing command.
	 * 
	 * @param command  a command object
	 * @param kind  a positive task kind, or less than zero to have the scheduler run the task directly
	 * @param args  arguments that need to be passed to the task
	 */
	public Task(Command command, int kind, Vector args)
	{
		this.command = command;
		this.kind = kind;
		this.args = args;
	}
}
