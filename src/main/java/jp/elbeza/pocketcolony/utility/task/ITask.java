/*
 * Task chain node run by TaskEngine; its constructor and abstract methods have package access, so
 * direct subclasses must sit in this package.
 */
package jp.elbeza.pocketcolony.utility.task;

abstract public class ITask
{
	// 次やるべきタスク
	public ITask nextTask;
	
	public String userkey;
	public int userid;
	
	// status flag
	public boolean isStarted;
	public boolean isFinished;	
	
    ITask()
	{
		this.nextTask		= null;
		this.userkey		= null;
		this.userid			= 0;
		this.isStarted 		= false;
		this.isFinished		= false;
    }
	abstract ITask execute();
	abstract void stop();
	abstract void skip();
}
