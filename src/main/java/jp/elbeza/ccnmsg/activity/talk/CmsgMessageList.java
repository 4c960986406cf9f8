/*
 * Keeps a talk's message models in an ArrayList whose add, addAll, clear, get, remove and size
 * calls each lock on the list instance, so single calls from different threads do not interleave.
 * Each call takes the lock on its own, so a caller that checks size and then calls get, or that
 * iterates, must synchronize on the list itself to keep those steps together.
 */
package jp.elbeza.ccnmsg.activity.talk;

import java.util.ArrayList;
import java.util.Collection;

import jp.elbeza.ccnmsg.service.talk.TalkModels;

/**
 * リスト
 */
@SuppressWarnings("serial")
public class CmsgMessageList extends ArrayList<TalkModels.TalkMessageModel>
{
	@Override
	public synchronized void add(int index, TalkModels.TalkMessageModel object)
	{
		super.add(index, object);
	}

	@Override
	public synchronized boolean add(TalkModels.TalkMessageModel object)
	{
		return super.add(object);
	}

	@Override
	public synchronized boolean addAll(Collection<? extends TalkModels.TalkMessageModel> collection)
	{
		return super.addAll(collection);
	}

	@Override
	public synchronized boolean addAll(int index, Collection<? extends TalkModels.TalkMessageModel> collection)
	{
		return super.addAll(index, collection);
	}

	@Override
	public synchronized void clear()
	{
		super.clear();
	}

	@Override
	public synchronized TalkModels.TalkMessageModel get(int index)
	{
		return super.get(index);
	}

	@Override
	public synchronized TalkModels.TalkMessageModel remove(int index)
	{
		return super.remove(index);
	}

	@Override
	public synchronized boolean remove(Object object)
	{
		return super.remove(object);
	}

	@Override
	public synchronized int size()
	{
		return super.size();
	}
}
