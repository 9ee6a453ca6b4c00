/*
 * Checks that DefaultAction prints a notice to standard output when it has no listener, and passes
 * the same event on once a listener is set. Its string is its name, or its short description once
 * one is set.
 */
package com.t4l.util;

import static org.junit.Assert.*;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class DefaultActionTest {
	@Test
	public void forwardsToItsListenerOrSaysItHasNone() {
		DefaultAction action = new DefaultAction("Open");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// System.out is swapped for a buffer and restored in finally, so a failing call cannot
		// leave output redirected.
		System.setOut(new PrintStream(bytes));
		try {
			action.actionPerformed(new ActionEvent(this, 0, "x"));
		} finally {
			System.setOut(out);
		}
		assertTrue(bytes.toString().startsWith("The action \"Open\" was selected, but no ActionListener"));
		final ActionEvent[] got = new ActionEvent[1];
		action.setActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { got[0] = e; }
		});
		ActionEvent e = new ActionEvent(this, 0, "x");
		action.actionPerformed(e);
		assertSame(e, got[0]);
		assertEquals("Open", action.toString());
		action.putValue("ShortDescription", "Opens");
		assertEquals("Opens", action.toString());
	}
}
