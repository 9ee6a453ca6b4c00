package de.rennotro.dsj;

import static org.junit.Assert.*;

import org.junit.Test;

public class EPGDataTest {
	@Test
	public void entryReadsTimesAndFormats() {
		EPGData data = new EPGData("xNews", "Mon 20:15:00 CET");
		assertEquals("20:15", data.getStartTimeString());
		data.setEndTime("21:45:00");
		assertEquals("21:45", data.end);
		data.setProgramName("prog");
		data.setDescription("yWeather");
		assertEquals("prog, 20:15, News - Weather", data.toString());
		data.setDescription("xNEWS");
		assertEquals("prog, 20:15, News", data.toString());
	}
}
