package com.telrevik.smartdocs.engine.indexer.modules.solr;

import java.io.File;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * This log manager is only for failed!!!
 */
public class FailureMonitorLogManager {
    private static final String INDEXER_FAILURE = "INDEXER-FAILURE";
    /**
     * A logger of its own, so only the failures logged here reach its file and the console; they
     * also reach the root logger's files.
     */
    public static final Logger errorMonitorLogger = Logger.getLogger(INDEXER_FAILURE);
    public static File file = null;
  
    
    static {

        // create the console appender
        ConsoleAppender console = new ConsoleAppender(); //create appender
        // configure the appender
        String PATTERN = "%d [%p|%C{1}] %m%n";
        console.setLayout(new PatternLayout(PATTERN));
        console.setThreshold(Level.INFO);
        console.activateOptions();
        //add appender to any Logger (here is the failure logger)
        errorMonitorLogger.addAppender(console);

        // The log directory is user.dir/logs, resolved once and cached in file; mkdir creates only
        // the last level.
        File currentDirectory = checkLogDir();
        String logFileGeneration = currentDirectory.getAbsolutePath() + File.separator + INDEXER_FAILURE + ".log";


        DailyRollingFileAppender drFileAppender = new DailyRollingFileAppender();
        drFileAppender.setName(INDEXER_FAILURE);
        drFileAppender.setFile(logFileGeneration);
        // Rolls daily: the current file is renamed with a yyyy-MM-dd suffix when the date changes.
        drFileAppender.setDatePattern("yyyy-MM-dd");

        drFileAppender.setLayout(new PatternLayout("%d %-5p [%c{1}] %m%n"));
        drFileAppender.setThreshold(Level.INFO);
        drFileAppender.setAppend(true);
        drFileAppender.activateOptions();

        errorMonitorLogger.addAppender(drFileAppender);

        deleteFiles(); // clean-up the old file
    }
    
    private static File checkLogDir(){
        if (null == file){
            String currentDir = System.getProperty("user.dir") + File.separator + "logs";
            file = new File(currentDir);
            if (!file.exists()) {
                file.mkdir();
            }
        }
        return file;
    }
    
    public static void deleteFiles(){
        File[] fileArray = file.listFiles(); 
        double timenow = System.currentTimeMillis();
        // 864000000 ms is 10 days (10 × 24 × 3600 × 1000).
        double olderTenDays = timenow - 864000000 ;

        // This deletes every file in the shared logs directory older than that, including files
        // written by other loggers, but the active .log files, which the appenders hold open.
        for(int i = 0; i < fileArray.length; i++) { //length is the number of files in directory
            if(fileArray[i].lastModified() < olderTenDays && !fileArray[i].getName().endsWith(".log")){
                fileArray[i].delete(); //here we delete files
            }
        }
    }
}
