/*
 * Configures a named log4j logger for failures when the class loads. Messages at INFO or above go
 * both to the console and to a file that rolls over daily. Callers use the public logger directly,
 * and the static block runs once, on first use of the class.
 */
package com.telrevik.smartdocs.engine.utils;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class FailureMonitorLogManager {
	private static final String ERROR_MONITOR_LOGGER = "PUBLISHER-NG-FAILURE";
	public static final Logger errorMonitorLogger = Logger.getLogger(ERROR_MONITOR_LOGGER);
	
	static {
		ConsoleAppender console = new ConsoleAppender();
		// %C{1} prints the simple name of the calling class, while the file layout below uses
		// %c{1}, the logger name, instead.
		String PATTERN = "%d [%p|%C{1}] %m%n";
		console.setLayout(new PatternLayout(PATTERN)); 
		console.setThreshold(Level.INFO);
		console.activateOptions();
		//add appender to any Logger (here is the failure logger)
		errorMonitorLogger.addAppender(console);
		DailyRollingFileAppender drFileAppender = new DailyRollingFileAppender();
		drFileAppender.setName(ERROR_MONITOR_LOGGER);
		// The name is relative, so the file lands in the process's working directory.
		drFileAppender.setFile(ERROR_MONITOR_LOGGER+".log");
		drFileAppender.setDatePattern("yyyy-MM-dd");
		drFileAppender.setLayout(new PatternLayout("%d %-5p [%c{1}] %m%n" ));
		drFileAppender.setThreshold(Level.INFO);
		drFileAppender.setAppend(true);
		drFileAppender.activateOptions(); 
		errorMonitorLogger.addAppender(drFileAppender);
	}
}
