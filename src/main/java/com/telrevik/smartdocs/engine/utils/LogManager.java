/*
 * Attaches a daily rolling file appender to the log4j root logger, writing to a logs folder under
 * the working directory, and then prunes old rolled files there. All of it runs in the static
 * block on first use, so the folder is created before the appender opens its file.
 */
package com.telrevik.smartdocs.engine.utils;

import java.io.File;

import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class LogManager {
	private static final String PREVIEW_MONITOR_LOGGER = "Publisher-NG";
	public static final Logger logger = Logger.getRootLogger();
	public static File file = null;
	
	static {
		// checkLogDir must run first, because it sets the static file field that deleteFiles later
		// lists.
		String fileName = checkLogDir().getAbsolutePath() +File.separator+PREVIEW_MONITOR_LOGGER+".log";
		DailyRollingFileAppender drFileAppender = new DailyRollingFileAppender();
		drFileAppender.setName(PREVIEW_MONITOR_LOGGER);
		drFileAppender.setFile(fileName);
		drFileAppender.setDatePattern("yyyy-MM-dd");
		drFileAppender.setLayout(new PatternLayout("%d %-5p [%c{1}] %m%n" ));
		drFileAppender.setThreshold(Level.INFO);
		drFileAppender.setAppend(true);
		drFileAppender.activateOptions(); 
		logger.addAppender(drFileAppender);
		deleteFiles();
	}

	private static File checkLogDir() {
		if(file == null){
			// The folder is resolved only once; later calls reuse the cached File.
			String currentDir = System.getProperty("user.dir") + File.separator + "logs";
			file = new File(currentDir);
			// create the logs folder if it doesn't exist.
			if (!(file.exists())) {
				file.mkdir();
			}
		}
		return file;
	}

	public static void deleteFiles() {
		File[] fileArray = file.listFiles();
		// Delete files older than 10 days (in milliseconds), but the active .log files.
		double timenow = System.currentTimeMillis();
		// 864000000 ms is 10 days × 24 h × 3600 s × 1000 ms.
		double olderTenDays = timenow - 864000000;
		for (int i = 0; i < fileArray.length; i++) {
			// Rolled files carry a date suffix after ".log", so this test spares only the live
			// file while old rolled ones can be deleted.
			if (fileArray[i].lastModified() < olderTenDays && !fileArray[i].getName().endsWith(".log")) {
				fileArray[i].delete();
			}
		}
	}
}
