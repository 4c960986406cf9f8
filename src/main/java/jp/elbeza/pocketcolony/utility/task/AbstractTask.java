/*
 * Base task for TaskEngine. Each execute call runs one step and returns this to keep running,
 * nextTask once the task ends or is skipped, or null when stopped. Subclasses override
 * initTaskLogic for the first step, taskLogic for every step, isEndTask, and postTaskLogic, which
 * runs once at the end, on stop or on skip.
 */
package jp.elbeza.pocketcolony.utility.task;

public class AbstractTask extends ITask
{
	public enum WALK_TYPES {
		WALK_TYPE_NORMAL,
		WALK_TYPE_COOKING
	}

	public int		id;
	public int		execMemberId;

	/**
	 * Shared counter behind each id; it resets to 0 once it reaches Integer.MAX_VALUE.
	 */
	public static int _ID = 0;

	public int loopNum = 0;
	public boolean stop = false;
	public boolean skip = false;

	public int loop_limit = 100;

	public AbstractTask(int userid)
	{
		this.isStarted 		= false;
		this.isFinished		= false;
		this.stop = false;
		this.skip = false;
		this.loop_limit = 100;
		if (_ID >= Integer.MAX_VALUE) {_ID = 0;}
		this.id = (_ID++);
		this.userid			= userid;
		this.execMemberId	= userid;
	}
	/**
	 * userid keeps ITask's 0 here, so TaskEngine, which matches by userid, treats every task built
	 * from a userkey as the same user.
	 */
	public AbstractTask(String userkey)
	{
		this.isStarted 		= false;
		this.isFinished		= false;
		this.stop = false;
		this.skip = false;
		this.loop_limit = 100;
		if (_ID >= Integer.MAX_VALUE) {_ID = 0;}
		this.id = (_ID++);
		this.userkey		= userkey;
	}

	@Override
	public void stop() {
		this.stop = true;
	}
	@Override
	public void skip() {
		this.skip = true;
	}

	@Override
	public ITask execute()
	{
		this.isStarted = true;

		// Stop returns null, so the engine drops this task and its whole chain; skip ends only
		// this task and hands on to nextTask.
		if (this.stop == true) {
			this.postTaskLogic();
			this.isFinished = true;
			return null;
		} else if (this.skip == true) {
			this.postTaskLogic();
			this.isFinished = true;
			return this.nextTask;
		}

		if(this.loopNum == 0) {this.initTaskLogic();}

		this.taskLogic();

		this.loopNum++;

		if(this.isEndTask()) {
			this.isFinished = true;

			this.postTaskLogic();

			return this.nextTask;
		}

		return this;
	}

	public void addNextTask(ITask nextTask)
	{
		if (this.nextTask != null) {
			ITask ptr = this.nextTask;
			while (ptr.nextTask != null) {ptr = ptr.nextTask;}
			ptr.nextTask = nextTask;
		} else {
			this.nextTask = nextTask;
		}
	}
	/**
	 * Puts nextTask in front by pointing it at this, replacing whatever it pointed to before.
	 */
	public void addTopTask(ITask nextTask)
	{
		nextTask.nextTask = this;
	}

	public void render()
	{
		TaskEngine.getInstance().needRender = true;
	}

	public boolean isEndTask() {return true;}

	public void clear() {}
	public void initTaskLogic() {}
	public void taskLogic() {}
	public void postTaskLogic() {}

}
