/*
 * One-step task: isEndTask is true, so its first execute ends it, requests a render and returns
 * its next task.
 */
package jp.elbeza.pocketcolony.utility.task;

public class AvatarStopMoveTask extends AbstractTask {

    public AvatarStopMoveTask(int userid)
	{
		super(userid);
	}
	
	public AvatarStopMoveTask(String userkey)
	{
		super(userkey);
	}

    public void postTaskLogic()
	{
		render();
    }

    public void initTaskLogic()
	{
    }

    public boolean isEndTask()
	{
		return true;
	}

    public void taskLogic()
	{
    }
}
