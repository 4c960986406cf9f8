/*
 * Checks TaskEngine's queue: each execTask call runs every queued task and puts a finished task's
 * next task in its place, unstarted. Adding a task whose constructor number is already queued sets
 * stop on that number's whole chain, and the stopped tasks are dropped on the next tick while
 * tasks with other numbers run on.
 */
package jp.elbeza.pocketcolony.utility.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A plain Application, so the manifest's own Application class is not created for these tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TaskEngineTest {

    @Test
    public void chainedTasksRunInOrderOneStepPerTick() {
        TaskEngine engine = new TaskEngine();
        AbstractTask first = new AbstractTask(7);
        AbstractTask second = new AbstractTask(7);
        first.addNextTask(second);
        engine.addTask(first);

        // First tick: first runs to the end, and second takes its place in the queue without
        // starting.
        engine.execTask();
        assertTrue(first.isFinished);
        assertFalse(second.isStarted);
        assertEquals(1, engine.taskQueue.size());
        assertEquals(second, engine.taskQueue.get(0));

        // The second tick finishes second, which has no next task, so the queue empties.
        engine.execTask();
        assertTrue(second.isFinished);
        assertTrue(engine.taskQueue.isEmpty());
    }

    @Test
    public void newTaskForSameUserStopsTheOldChain() {
        TaskEngine engine = new TaskEngine();
        AbstractTask old = new AbstractTask(3);
        AbstractTask oldNext = new AbstractTask(3);
        old.addNextTask(oldNext);
        AbstractTask other = new AbstractTask(4);
        engine.addTask(old);
        engine.addTask(other);

        AbstractTask replacement = new AbstractTask(3);
        // A new task numbered 3 sets stop on the queued 3 and on its chained task; task 4 is
        // untouched.
        engine.addTask(replacement);
        assertTrue(old.stop);
        assertTrue(oldNext.stop);
        assertFalse(other.stop);

        // The stopped tasks are removed rather than run, and the replacement and task 4 both
        // finish in this same tick.
        engine.execTask();
        assertFalse(engine.taskQueue.contains(old));
        assertFalse(engine.taskQueue.contains(oldNext));
        assertTrue(replacement.isFinished);
        assertTrue(other.isFinished);
    }
}
