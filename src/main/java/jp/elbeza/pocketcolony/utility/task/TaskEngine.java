/*
 * Singleton that runs task chains keyed by userid. Each execTask call executes every queued task,
 * removes them all, and re-queues each returned next task through addTask. Before queueing,
 * addTask stops the first queued chain with the same userid. That stopped chain stays queued until
 * the following execTask, where its head runs postTaskLogic and returns null. execTask returns
 * whether any task called render during that pass.
 */
package jp.elbeza.pocketcolony.utility.task;

import java.util.ArrayList;

public class TaskEngine {
    private static volatile TaskEngine instance;

    public int count;
    public ArrayList<ITask> taskQueue = null;
    /**
     * Tasks to remove from taskQueue at the end of execTask; addTask also records replaced chain
     * heads here.
     */
    public ArrayList<ITask> executedTasks = null;
    public boolean needRender;

    public TaskEngine() {
        this.taskQueue = new ArrayList<ITask>();
        this.executedTasks = new ArrayList<ITask>();
    }

    public static TaskEngine getInstance() {
        synchronized (TaskEngine.class) {
            if (instance == null) {
                instance = new TaskEngine();
            }
        }
        return instance;
    }

    // ユーザIDをキーにタスク設定する
    public void addTask(ITask task) {
        if (task == null) {
            return;
        }


        synchronized (taskQueue) {

            final ArrayList<ITask> queue = this.taskQueue;
            final int size = queue.size();
            for (int i = 0; i < size; i++) {
                ITask job = queue.get(i);
                // Example: a chain for userid 5 is queued and a new userid 5 task arrives; every
                // task in the old chain gets stop(), the old head is marked for removal, and the
                // new task is appended.
                if (job != null && job.userid == task.userid) {
                    this.executedTasks.add(job);
                    while (true) {
                        job.stop();
                        if (job.nextTask != null) {
                            job = job.nextTask;
                        } else {
                            break;
                        }
                    }
                    break;
                }
            }
            queue.add(task);
        }
    }

    /**
     * Stops the first queued chain whose userid equals key, the same way addTask does.
     */
    public void stopTaskWithUserKey(int key) {

        final ArrayList<ITask> queue = this.taskQueue;
        final int size = queue.size();
        for (int i = 0; i < size; ++i) {
            ITask job = queue.get(i);
            if (job != null && job.userid == key) {
                this.executedTasks.add(job);
                while (true) {
                    job.stop();
                    if (job.nextTask != null) {
                        job = job.nextTask;
                    } else {
                        break;
                    }
                }
                break;
            }
        }
    }

    public boolean execTask() {
        // Cleared first so the result reflects only render calls made during this pass.
        this.needRender = false;
        synchronized (taskQueue) {

            final ArrayList<ITask> queue = this.taskQueue;
            final int taskSize = queue.size();

            // 次のタスクリスト
            ArrayList<ITask> nextTasks = new ArrayList<ITask>();

            for (int i = 0; i < taskSize; ++i) {
                ITask task = queue.get(i);
                this.executedTasks.add(task);
                ITask next = task.execute();

                if (next != null) {
                    nextTasks.add(next);
                }
            }

            // Removal waits until after the loop so indices stay valid while tasks execute.
            int size = this.executedTasks.size();
            for (int i = 0; i < size; i++) {
                ITask job = this.executedTasks.get(i);
                queue.remove(job);
            }
            this.executedTasks.clear();

            size = nextTasks.size();
            for (int i = 0; i < size; i++) {
                ITask next = nextTasks.get(i);
                // The same thread already holds the taskQueue lock, and Java locks are re-entrant,
                // so this nested addTask does not block.
                this.addTask(next);
            }
            nextTasks.clear();
        }

        return this.needRender;
    }

    /**
     * Checks only the heads of queued chains, not tasks further along each chain.
     */
    public boolean hasStandUpTask() {
        final ArrayList<ITask> queue = this.taskQueue;
        final int taskSize = queue.size();
        for (int i = 0; i < taskSize; i++) {
            ITask t = queue.get(i);
            if (t instanceof AvatarStandUpTask) {
                return true;
            }
        }
        return false;
    }

}
