/*
 * Waits with no per-step work until setFlagYes sets _isEnd, then requests a render and hands on to
 * its next task.
 */
package jp.elbeza.pocketcolony.utility.task;

public class AvatarStandUpTask extends AbstractTask {
	
	public int	_destIsoX;
	public int	_destIsoY;
	public int   _destIsoZ;
	
	public boolean _isEnd;
		
	public AvatarStandUpTask(int userid)
	{
		super(userid);
	}
	
    public void setFlagYes(Object sender, Object arg)
    {
		this._isEnd = true;
    }
    
	public void postTaskLogic()
    {
		render();
    }
	
	public boolean isEndTask()
	{
		return _isEnd;
    }
    
	public void clear()
	{
    }
	
	public void initTaskLogic()
	{
    }
	
	public void taskLogic()
	{
    }
}
