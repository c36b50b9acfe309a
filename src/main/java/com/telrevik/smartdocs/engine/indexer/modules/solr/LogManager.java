/*
 * When the class is first loaded, it configures the log4j root logger. It creates a logs directory
 * under the working directory and attaches a daily rolling appender that writes SolrIndexer.log
 * there at INFO and above. It then deletes old files from that directory.
 */
package com.telrevik.smartdocs.engine.indexer.modules.solr;

import java.io.File;

import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class LogManager {
    private static final String INDEX_MONITOR_LOGGER = "SolrIndexer";

    public static final Logger logger = Logger.getRootLogger();

    /**
     * checkLogDir sets this during class initialization, so it is already set before deleteFiles,
     * which lists it, can run.
     */
    public static File file = null;
    

    static {

        File currentDirectory = checkLogDir();
        String logFileGeneration = currentDirectory.getAbsolutePath()+ File.separator + INDEX_MONITOR_LOGGER + ".log";

        DailyRollingFileAppender drFileAppender = new DailyRollingFileAppender();
        drFileAppender.setName(INDEX_MONITOR_LOGGER);
        drFileAppender.setFile(logFileGeneration);
        // The file rolls once a day. At each roll, the previous file is renamed with a date suffix
        // after ".log", so it no longer ends in .log and deleteFiles can remove it later.
        drFileAppender.setDatePattern("yyyy-MM-dd");

        drFileAppender.setLayout(new PatternLayout("%d %-5p [%c{1}] %m%n"));
        drFileAppender.setThreshold(Level.INFO);
        drFileAppender.setAppend(true);
        drFileAppender.activateOptions();

        logger.addAppender(drFileAppender);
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
        // 864000000 ms is 10 days; any file in logs last modified earlier is deleted, but the
        // active .log files, which the appenders hold open.
        double olderTenDays = timenow - 864000000 ;

        for(int i = 0; i < fileArray.length; i++) { //length is the number of files in directory
            if(fileArray[i].lastModified() < olderTenDays && !fileArray[i].getName().endsWith(".log")){
                fileArray[i].delete(); //here we delete files
            }
        }
    }
}
