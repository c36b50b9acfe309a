/*
 * Sets up, once when the class loads, a log4j logger whose ERROR events go to a log file that
 * rolls over daily, in a logs directory under the working directory. Other classes write to it
 * through the public errorMonitorLogger field.
 */
package com.telrevik.smartdocs.engine.preview.modules.microsoft;

import java.io.File;

import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class FailureMonitorLogManager {

	  private final static String ERROR_MONITOR_LOGGER = "MS-PREVIEW-J-FAILURE";
	    
	    public final static Logger errorMonitorLogger = Logger.getLogger(ERROR_MONITOR_LOGGER);
	    
	    /**
	     * Holds the logs directory once checkLogDir has set it; checkLogDir reuses it when it is
	     * already non-null.
	     */
	    public static File file = null;
	    
	    /**
	     * Runs once on class load. The appender goes on this class's own logger, so only the ERROR
	     * events logged here land in logs/MS-PREVIEW-J-FAILURE.log under the working directory.
	     */
	    static
	    {
	         // Must run before fileName is built, because the log path is derived from the
	         // directory this returns.
	         file = checkLogDir();
	        String fileName = file.getAbsolutePath() + File.separator+ ERROR_MONITOR_LOGGER+".log";
	         
	    	DailyRollingFileAppender drFileAppender = new DailyRollingFileAppender();
	   	    drFileAppender.setName(ERROR_MONITOR_LOGGER);
	   	    drFileAppender.setFile(fileName);
	   	    // Rolls the file over once a day; the rolled file keeps the base name with the date
	   	    // appended.
	   	    drFileAppender.setDatePattern("yyyy-MM-dd");
	   	    drFileAppender.setLayout(new PatternLayout("%d %-5p [%c{1}] %m%n"));
	   	    drFileAppender.setThreshold(Level.ERROR);
	   	    drFileAppender.setAppend(true);
	   	    // Applies the settings above and opens the file, so it must come after them and before
	   	    // the appender is attached.
	   	    drFileAppender.activateOptions();
	   	    errorMonitorLogger.addAppender(drFileAppender);
	    }
	    
	    private static File checkLogDir(){
	        
	        if(file==null){
	                       
	            
	        	String currentDir = System.getProperty("user.dir");          
	            
	            String basePath = currentDir+File.separator+"logs";
	            file = new File(basePath);
	            // mkdir creates only the final logs level, under a working directory that already
	            // exists.
	            if(!file.exists())
	            file.mkdir(); 
	        }
	        
	        return file;
	    }
}
