package com.telrevik.smartdocs.engine.preview.modules.microsoft;

import com.telrevik.smartdocs.engine.utils.OsCheck;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BatchRunner {

    
    public static final String SHELL_WINNT = "cmd";
    public static final String SHELL_WIN98 = "command";
    public static final String SHELL_UNIX = "bash";
    
    
    /**
     * Resolved once when the class loads, so every run in this JVM uses the same shell choice.
     */
    private static OsCheck.OSType _osType = OsCheck.getOperatingSystemType(); 
    
    
    // prepare the command to execute based on the OS-type on the runtime
    // currently supports Unix, Windows
    
    public int runBatch(String batchCommand) throws IOException, InterruptedException {
        
        
        String[] cmd = prepareCommand(batchCommand);                                          
        
        ProcessBuilder pb;
        // The argument count must match prepareCommand: three parts for bash -c, four for cmd /Q
        // /C.
        if( _osType == OsCheck.OSType.Linux ){
            pb = new ProcessBuilder(cmd[0], cmd[1], cmd[2]);
        }else{
            pb = new ProcessBuilder(cmd[0], cmd[1], cmd[2], cmd[3]);
        }
        
        
        Process proc = pb.start();
        
        // Both output pipes are read on their own threads so the child never blocks on a full pipe
        // buffer while waitFor is pending.
        Thread thOut = drainStream(proc.getInputStream());
        Thread thErr = drainStream(proc.getErrorStream());
        
        try{
            proc.waitFor();
        }catch(InterruptedException ex){
            // the caller handles the interrupt; the process is not waited for
            proc.destroy();
            throw ex;
        }
        
        // wait for each thread to finish its overdue work
        try{ thOut.join(); }catch(InterruptedException ex){}
        try{ thErr.join(); }catch(InterruptedException ex){}
        
        // Read only after both drain threads have joined, so the child's output has been fully
        // consumed.
        return proc.exitValue();
        
    }//end runBatch
    
    private String[] prepareCommand(String batchCommand) {
        String[] cmd = null;
                
        System.out.println("Detected OS Type is :"+_osType.toString());
        switch( _osType ){
        	case Windows:
        		 cmd = new String[4]; 
                 cmd[0] = SHELL_WINNT; 
                 // option to terminate in the end and quiet echoing
                 cmd[1] = "/Q";
                 // /C must come last: cmd runs the rest of the line as the command and then exits.
                 cmd[2] = "/C";
                 cmd[3] = batchCommand;
                 // The command line itself is left out: it holds the storage passwords.
                 System.out.println("cmd: "+cmd[0] +" "+ cmd[1]+" "+ cmd[2]);
                 
                break;
                
            case Linux:
                cmd = new String[3];
                cmd[0] = SHELL_UNIX;
                // bash -c takes the whole command as one argument, so batchCommand must carry its
                // own quoting.
                cmd[1] = "-c";
                cmd[2] = batchCommand;
                break;
                
            default:
                break;
        }
        
        return cmd;
    }

    
    
    /**
     * Reads and discards the stream until end of input; a read error ends the thread quietly.
     */
    private Thread drainStream(InputStream in) {
        // will read stream consuming bytes return one at a time
        
        final BufferedInputStream bin = new BufferedInputStream (in);
        
        Thread drainer = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while( bin.read() != -1){
                    }
                }catch (final IOException e) { }
            }
        });
        drainer.start();

        return drainer;
    }// end drainStream
}
