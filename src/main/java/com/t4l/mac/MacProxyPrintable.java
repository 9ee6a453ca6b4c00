package com.t4l.mac;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

/**
 * Passes a print job's pages to the printable it wraps.
 */
public class MacProxyPrintable implements Printable {
	private Printable printable;

	public MacProxyPrintable(Printable printable) {
		this.printable = printable;
	}

	public int print(Graphics g, PageFormat format, int pageIndex) throws PrinterException {
		return printable.print(g, format, pageIndex);
	}
}
