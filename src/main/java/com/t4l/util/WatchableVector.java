package com.t4l.util;

import java.util.Vector;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * A Vector that tells its listeners, on the caller's thread, of each element added with add
 * and removed with remove.
 */
public class WatchableVector extends Vector {
	private Vector listeners = new Vector();

	public void addListDataListener(ListDataListener l) {
		listeners.add(l);
	}

	public boolean add(Object o) {
		super.add(o);
		fire(ListDataEvent.INTERVAL_ADDED, size() - 1);
		return true;
	}

	public Object remove(int i) {
		Object o = super.remove(i);
		fire(ListDataEvent.INTERVAL_REMOVED, i);
		return o;
	}

	public boolean remove(Object o) {
		int i = indexOf(o);
		if (i == -1) return false;
		remove(i);
		return true;
	}

	private void fire(int type, int i) {
		ListDataEvent e = new ListDataEvent(this, type, i, i);
		for (int j = 0; j < listeners.size(); j++) {
			ListDataListener l = (ListDataListener) listeners.get(j);
			if (type == ListDataEvent.INTERVAL_ADDED) l.intervalAdded(e);
			else l.intervalRemoved(e);
		}
	}
}
