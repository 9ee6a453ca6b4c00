package com.t4l.action;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import com.t4l.error.ErrorManager;

/**
 * The undo and redo stacks of one document, and work run on a timer.
 */
public class ActionManager {
	private Vector undoStack = new Vector();
	private Vector redoStack = new Vector();
	private Vector listeners = new Vector();

	/**
	 * Does the action and puts it on the undo stack. When the last step there has the same class
	 * and the action absorbs it, the action takes its place. Listeners hear an ActionEvent whose
	 * source is the action.
	 */
	public void perform(Action a) throws LockedException {
		try {
			a.doAction();
		} catch (LockedException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		redoStack.clear();
		Action last = undoStack.isEmpty() ? null : (Action) undoStack.lastElement();
		if (last != null && last.getClass() == a.getClass() && a.concatenateAfter(last))
			undoStack.set(undoStack.size() - 1, a);
		else
			undoStack.add(a);
		fire(a, "perform");
	}

	/** Undoes the last step; false when there is none. */
	public boolean undo() throws Exception {
		return move(undoStack, redoStack, "undo");
	}

	/** Does again the last undone step; false when there is none. */
	public boolean redo() throws Exception {
		return move(redoStack, undoStack, "redo");
	}

	private boolean move(Vector from, Vector to, String command) throws Exception {
		if (from.isEmpty()) return false;
		Action a = (Action) from.lastElement();
		if (command.equals("undo")) a.undoAction();
		else a.doAction();
		from.remove(from.size() - 1);
		to.add(a);
		fire(a, command);
		return true;
	}

	public void addActionListener(ActionListener l) {
		listeners.add(l);
	}

	private void fire(Action a, String command) {
		ActionEvent e = new ActionEvent(a, ActionEvent.ACTION_PERFORMED, command);
		for (int i = 0; i < listeners.size(); i++) {
			((ActionListener) listeners.get(i)).actionPerformed(e);
		}
	}

	/** A daemon thread, so scheduled work never keeps the JVM alive. */
	private static Timer timer = new Timer("ActionManager", true);

	/** The scheduled runnables and their tasks. */
	private static Hashtable tasks = new Hashtable();

	/**
	 * Runs r every periodMs milliseconds until it is stopped; a failing run is logged and the
	 * next still runs. A runnable already scheduled is not scheduled twice.
	 */
	public static synchronized void scheduleTimedRunnable(final Runnable r, int periodMs) {
		if (tasks.containsKey(r)) return;
		TimerTask task = new TimerTask() {
			public void run() {
				try {
					r.run();
				} catch (Throwable t) {
					ErrorManager.println(t);
				}
			}
		};
		tasks.put(r, task);
		timer.schedule(task, periodMs, periodMs);
	}

	/** Unschedules r; it may be called from inside r. */
	public static synchronized void stopRunnable(Runnable r) {
		TimerTask task = (TimerTask) tasks.remove(r);
		if (task != null) task.cancel();
	}
}
