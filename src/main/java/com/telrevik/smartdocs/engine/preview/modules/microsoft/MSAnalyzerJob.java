/*
 * Runs an external analyzer program for one document. It picks a command from MemCache by
 * extension and database, appends shell-quoted arguments taken from the message info, and runs the
 * whole line through BatchRunner's shell. If the process exits with 0, that code is replaced by a
 * number read from a <docId>.out file, whose location comes from the database's XML config.
 * Command lines are logged only after maskPasswords has hidden the passwords, and quoteArg chooses
 * Windows or POSIX quoting for the current OS. Failures to start or wait for the process are
 * logged, and run then returns -1.
 */
package com.telrevik.smartdocs.engine.preview.modules.microsoft;

import com.telrevik.sd.core.type.ResourceAnalyzerMessageInfo;
import com.telrevik.smartdocs.engine.core.MemCache;
import com.telrevik.smartdocs.engine.errors.AnalyzerException;
import com.telrevik.smartdocs.engine.preview.AnalyzerJob;
import com.telrevik.smartdocs.engine.utils.OsCheck;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MSAnalyzerJob implements AnalyzerJob {
    
    /**
     * Instance state, set by each run call from the extension's MemCache entry.
     */
    private String strBatchCommand;
    
  	  /**
  	   * When true, run builds the image argument layout instead of the general one.
  	   */
  	  boolean imgAnalyzer = false;
  	  
    @Override
    public int run(String extension, ResourceAnalyzerMessageInfo resourceAnalyzerMessageInfo, String container) throws AnalyzerException {

  	    String dbName = resourceAnalyzerMessageInfo.getDbName();
        
        // Lowercasing lets "PDF" and "pdf" match the same case; a null extension throws
        // NullPointerException here.
        switch (extension.toLowerCase()) {
           case "docx": 
           case "doc":
           case "rtf":
           case "txt":
           case "email":
           case "odt":           	
        	   strBatchCommand = MemCache.getInstance().give(dbName, "word.command");
            break; 
            
           case "xls":
           case "xlsx":
           case "ods":
        	   strBatchCommand = MemCache.getInstance().give(dbName, "excel.command");
            break;
            
           case "ppt":
           case "pptx":
           case "odp":
        	   strBatchCommand = MemCache.getInstance().give(dbName, "powerpoint.command");
            break;
            
           case "pdf":
        	   strBatchCommand = MemCache.getInstance().give(dbName, "pdf.command");
            break;
            
           case "dwg":
           case "dxf":
        	   strBatchCommand = MemCache.getInstance().give(dbName, "cad.command");
            break;
          case "jpg":
          case "jpeg":
          case "png":
          case "gif":
          case "bmp":
          imgAnalyzer = true;
          strBatchCommand = MemCache.getInstance().give(dbName, "image.command");
           break;
          case "tif":
          case "tiff": 
              System.out.println("File type in tif|tiff");
              strBatchCommand = MemCache.getInstance().give(dbName, "tif.command");
              break;
          // Unknown extensions fall back to the word command, so "csv" runs word.command.
          default:
              strBatchCommand = MemCache.getInstance().give(dbName, "word.command");
        }
        
        
        // For example, publisher.path "/opt/pub" and database "acme" give "/opt/pub/conf/acme.xml"
        // on Unix.
        String configXml = MemCache.getInstance().give(dbName, "publisher.path")+File.separator+"conf"+File.separator+resourceAnalyzerMessageInfo.getDbName()+".xml";
        
        StringBuilder sbCmdToRun = new StringBuilder("");
        // Kept so getExitCode can find the <docId>.out file after the process ends.
        long docId = resourceAnalyzerMessageInfo.getDocumentId();

        // Checked after the switch, so every branch, including the default, is covered, and
        // nothing is started when the command is missing.
        if(null == strBatchCommand) {
        	throw new AnalyzerException("Batch command is null in MSAnalyzer");
        }
        if(imgAnalyzer) {
            // The image layout uses double-dash long options, a fixed "-l NOT_REQUIRED" and -f for
            // the extension, and it leaves the command itself unquoted.
            sbCmdToRun.append(strBatchCommand).append(" -c ")
            		  .append(quoteArg(configXml))
            		  .append(" -m ")
            		  .append(quoteArg(container))
            		  .append(" -doPub ")
            		  .append(resourceAnalyzerMessageInfo.isPublishRequired() ? 1 : 0)
            		  .append(" -d ")
            		  .append(resourceAnalyzerMessageInfo.getDocumentId())
            		  .append(" -l ")
            		  .append("NOT_REQUIRED")
            		  .append(" -f ")
            		  .append(quoteArg(extension.toLowerCase()))
            		  .append(" -s ")
            		  .append(quoteArg(resourceAnalyzerMessageInfo.getServerPath()))
            		  .append(" -doIndex ")
            		  .append(resourceAnalyzerMessageInfo.isContentIndexRequired() ? 1 : 0)
            		  .append(" --key ")
            		  .append(quoteArg(resourceAnalyzerMessageInfo.getStorageKey()))
            		  .append(" --storagetype ")
            		  .append(quoteArg(resourceAnalyzerMessageInfo.getStorageType()))
            		  .append(" --storagebasepath ")
            		  .append(quoteArg(resourceAnalyzerMessageInfo.getStorageUrl()))
            		  .append(" --storagecred1 ")
            		  .append(quoteArg(resourceAnalyzerMessageInfo.getStorageUserName()))
            		  .append(" --storagecred2 ")
            		  .append(quoteArg(resourceAnalyzerMessageInfo.getStoragePassword()))
            		  .append(" --t_s_type ")
            		  .append(quoteArg(resourceAnalyzerMessageInfo.getThumbnailStorageType()))
            		  .append(" --t_s_url ")
            		  .append(quoteArg(resourceAnalyzerMessageInfo.getThumbnailStorageUrl()))
            		  .append(" --t_s_u_name ")
            		  .append(quoteArg(resourceAnalyzerMessageInfo.getThumbnailStorageUserName()))
            		  .append(" --t_s_u_pass ")
            		  .append(quoteArg(resourceAnalyzerMessageInfo.getThumbnailStoragePassword()));

            // Logged at ERROR so the line passes the failure file's ERROR threshold; passwords are
            // masked first.
            FailureMonitorLogManager.errorMonitorLogger.error(maskPasswords(sbCmdToRun.toString(), resourceAnalyzerMessageInfo));

        }else {    
        	// On Windows the program path is quoted, so a path containing spaces stays one word.
        	if(OsCheck.getOperatingSystemType() == OsCheck.OSType.Windows) {
        		sbCmdToRun.append("\"").append(strBatchCommand).append("\"");
        	}else {
        		sbCmdToRun.append(strBatchCommand);
        	}
        	// The general layout uses single-dash options and passes the extension as -type and
        	// the storage key as -key.
        	sbCmdToRun.append(" -c ")
        	.append(quoteArg(configXml))
        	.append(" -m ")
        	.append(quoteArg(container))
        	.append(" -doPub ")
        	.append(resourceAnalyzerMessageInfo.isPublishRequired() ? 1 : 0)
        	.append(" -key ")
        	.append(quoteArg(resourceAnalyzerMessageInfo.getStorageKey()))
        	.append(" -type ")
        	.append(quoteArg(extension.toLowerCase()))
        	.append(" -d ")
        	.append(resourceAnalyzerMessageInfo.getDocumentId())
        	.append(" -s ")
        	.append(quoteArg(resourceAnalyzerMessageInfo.getServerPath())) 
        	.append(" -doIndex ")
        	.append(resourceAnalyzerMessageInfo.isContentIndexRequired() ? 1 : 0)
        	.append(" -storagetype ")
        	.append(quoteArg(resourceAnalyzerMessageInfo.getStorageType()))
        	.append(" -storagebasepath ")
        	.append(quoteArg(resourceAnalyzerMessageInfo.getStorageUrl()))
        	.append(" -storagecred1 ")
        	.append(quoteArg(resourceAnalyzerMessageInfo.getStorageUserName()))
        	.append(" -storagecred2 ")
        	.append(quoteArg(resourceAnalyzerMessageInfo.getStoragePassword()))
        	.append(" -t_s_type ")
        	.append(quoteArg(resourceAnalyzerMessageInfo.getThumbnailStorageType()))
        	.append(" -t_s_url ")
        	.append(quoteArg(resourceAnalyzerMessageInfo.getThumbnailStorageUrl()))
        	.append(" -t_s_u_name ")
        	.append(quoteArg(resourceAnalyzerMessageInfo.getThumbnailStorageUserName()))
        	.append(" -t_s_u_pass ")
        	.append(quoteArg(resourceAnalyzerMessageInfo.getThumbnailStoragePassword()));
        	
            FailureMonitorLogManager.errorMonitorLogger.error(maskPasswords(sbCmdToRun.toString(), resourceAnalyzerMessageInfo));

        }
		
        BatchRunner runner = new BatchRunner();
        // Stays -1 when runBatch throws, which leads to the negative-code log below.
        int exitCode = -1;
        try {
            System.out.println("Invoking analyzer exe with parameters..."+maskPasswords(sbCmdToRun.toString(), resourceAnalyzerMessageInfo));
         
		  try {
			String commandLine = sbCmdToRun.toString();
			// For example, "C:\x.exe" -c "a.xml" is sent as ""C:\x.exe" -c "a.xml"", so the inner
			// quotes survive after cmd strips the outer pair.
			if (OsCheck.getOperatingSystemType() == OsCheck.OSType.Windows) {
				// cmd /C removes the first and the last quote of the line
				commandLine = "\"" + commandLine + "\"";
			}
			exitCode = runner.runBatch(commandLine);
		            // Only a zero process exit is replaced by the .out value; nonzero codes are
		            // returned as the process gave them.
		            if(exitCode == 0) {
			             FailureMonitorLogManager.errorMonitorLogger.error("Exit Code is 0");
			             exitCode = getExitCode(configXml, docId,container);
			             FailureMonitorLogManager.errorMonitorLogger.error(String.format("ExitCode from file is %d",exitCode));
		            }
		  } catch (InterruptedException ex) {
	                // Interruption is logged and not rethrown; BatchRunner has already destroyed
	                // the process, and exitCode stays -1.
	                Logger.getLogger(MSAnalyzerJob.class.getName()).log(Level.SEVERE, null, ex);
		  }
            
            System.out.println("Finished running analyzer(EXE) with exit code - "+exitCode);

            // A negative code is either the -1 left by a failed run or a negative number read from
            // the .out file.
            if(exitCode < 0){
                   FailureMonitorLogManager.errorMonitorLogger.error("MS-PREVIEW-FAILURE (Exit code is negative) Message received: "+resourceAnalyzerMessageInfo.toString());
            }
        } catch (IOException ex) {
            // A failure to start the process is logged, not rethrown, so run returns -1.
            FailureMonitorLogManager.errorMonitorLogger.error("MS-PREVIEW-FAILURE  Unable to run the analyzer(EXE) "+ex.getMessage());
        }
		
		return exitCode;
		
	}

    // hides the storage passwords in a command line before it is logged
    private static String maskPasswords(String command, ResourceAnalyzerMessageInfo info) {
    	String masked = command;
    	// Both the storage and thumbnail passwords are masked. Null or empty ones are skipped,
    	// because replacing "" would insert "****" between every character.
    	for (Object secret : new Object[] { info.getStoragePassword(), info.getThumbnailStoragePassword() }) {
    		String text = secret == null ? "" : secret.toString();
    		if (!text.isEmpty()) {
    			// The quoted form is replaced first, so its quotes vanish with it: on Unix 'pw'
    			// becomes **** rather than '****'. The raw replace then catches any other
    			// occurrence.
    			masked = masked.replace(quoteArg(text), "****");
    			masked = masked.replace(text, "****");
    		}
    	}
    	return masked;
    }

    // quotes one argument so that the shell passes it on as a single literal word
    private static String quoteArg(Object value) {
    	// String.valueOf turns null into the word "null", which is then passed as that literal
    	// text.
    	String text = String.valueOf(value);
    	// The Windows form wraps the text in double quotes and doubles each embedded quote. A run
    	// of backslashes is doubled only when a quote or the closing quote follows it.
    	if (OsCheck.getOperatingSystemType() == OsCheck.OSType.Windows) {
    		StringBuilder sb = new StringBuilder("\"");
    		int backslashes = 0;
    		for (char c : text.toCharArray()) {
    			if (c == '\\') {
    				backslashes++;
    				continue;
    			}
    			// For example, a\"b becomes "a\\""b": the single backslash before the quote is
    			// doubled, and the quote itself becomes "".
    			int count = (c == '"') ? backslashes * 2 : backslashes;
    			for (int i = 0; i < count; i++) {
    				sb.append('\\');
    			}
    			sb.append(c == '"' ? "\"\"" : String.valueOf(c));
    			backslashes = 0;
    		}
    		// Trailing backslashes are doubled so the closing quote is not escaped: C:\dir\
    		// becomes "C:\dir\\".
    		for (int i = 0; i < backslashes * 2; i++) {
    			sb.append('\\');
    		}
    		return sb.append('"').toString();
    	}
    	// Each ' closes the quoting, adds an escaped quote and reopens it, so it's becomes
    	// 'it'\''s'.
    	return "'" + text.replace("'", "'\\''") + "'";
    }

    /**
     * Returns 0 when the .out file is missing or any step throws. The file holds the number,
     * possibly with surrounding whitespace such as a closing newline.
     */
    private int getExitCode(String configXml, long docId, String mode) {
    	final String sOut = String.format("Inside getExitCode with %s  %d  %s", configXml,docId,mode);
    	FailureMonitorLogManager.errorMonitorLogger.error(sOut);
    	System.out.println(sOut);
		int exitCode = 0;
		// mode is run's container argument; lowercasing lets "Backup" match. An unlisted mode
		// keeps property as the empty string.
		mode = mode.toLowerCase();
		FileInputStream in = null;
		try {
			String property = "";
			switch (mode) {
				case "backup":
					property = "document.text.path";
					break;
				case "myfiles":
				case "myfile":
					property = "myfiles.text.path";
					break;
				case "project":
					property = "project.document.path";
					break;
					
				case "share":
					property = "share.document.path";
					break;
				case "department":
					property = "department.document.path";
					break;
			}
			FailureMonitorLogManager.errorMonitorLogger.error("property = "+property);
			// Reloads this thread's PropertyLoader state on every call, replacing whatever an
			// earlier call loaded.
			PropertyLoader.init(configXml);
			// The config is reloaded on every call from configXml, so each database's own text
			// path is used.
			String textPath = PropertyLoader.get(property);
			// The separator is always "/": textPath "/data/text" with docId 42 gives
			// "/data/text/42.out".
			String outFile = String.format("%s/%d.out", textPath, docId);
			FailureMonitorLogManager.errorMonitorLogger.info(outFile);
			File f = new File(outFile);
			if (f.exists()) {
				in = new FileInputStream(f);
				// The buffer is sized from the file length, so a file holding "3\n" is read whole,
				// trimmed to "3" and parsed as 3.
				long n = f.length();
				byte[] b = new byte[(int) n];
				in.read(b);
				String str = new String(b, StandardCharsets.UTF_8);
				// Text that is not an integer, such as "ok", throws NumberFormatException, which
				// the catch below absorbs.
				exitCode = Integer.parseInt(str.trim());
			}
		} catch (Exception ex) {
			// This also absorbs IOException from PropertyLoader.init and the RuntimeException that
			// get throws when no properties are loaded.
			System.out.println("Exception in getExitCode "+ex.getMessage());
		} finally {
			try {
				// Closing in finally releases the stream even when parsing fails.
				if (in != null) in.close();
			} catch (IOException ex) {
				System.out.println("Exception in getExitCode "+ex.getMessage());
			}
		}
		return exitCode;
	}
}
