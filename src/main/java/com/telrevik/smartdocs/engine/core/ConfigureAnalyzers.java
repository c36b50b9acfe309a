/*
 * Creates a configuration file from a template. setup copies the template byte for byte to the
 * output path, then rewrites the copy with every DB_NAME placeholder replaced by the database
 * name. Results come back as a text message rather than exceptions: file errors are logged, and
 * the message lists only the steps that finished. ReadFile and WriteFile are the whole-file byte
 * helpers that the replacement uses.
 */
package com.telrevik.smartdocs.engine.core;

import com.telrevik.smartdocs.engine.utils.FailureMonitorLogManager;
import com.telrevik.smartdocs.engine.utils.LogManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ConfigureAnalyzers {
    private String dbName;

    private String templateXml;

    private String opFileName;

    public ConfigureAnalyzers(String dbName, String templateXml, String opFileName) {
        this.dbName = dbName;
        this.templateXml = templateXml;
        this.opFileName = opFileName;
    }

    /*
     * @return string message
     */
    public String setup() {
        // Progress text; after a caught file error it is returned as built so far, so an empty
        // result means the copy did not complete.
        StringBuilder response = new StringBuilder();
        // Any null or empty argument stops here, before the file system is touched.
        if (dbName == null || dbName.equalsIgnoreCase("") || templateXml == null
                || templateXml.equalsIgnoreCase("") || opFileName == null
                || opFileName.equalsIgnoreCase("")) {
            response.append("[ERROR]:\nRequired parameters must not be null or empty");
            return response.toString();
        }

        try {
            File templateFile = new File(templateXml);
            File opFile = new File(opFileName);

            try (InputStream input = new FileInputStream(templateFile)) {
                // Opening the output creates or truncates it, so an existing file at opFileName is
                // overwritten.
                try (OutputStream output = new FileOutputStream(opFile)) {
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = input.read(buf)) > 0) {
                        output.write(buf, 0, len);
                    }
                }
            }
            response.append("Config file created from template...");

            // Runs only after both copy streams have closed, so the full copy is on disk when it
            // is read back.
            replace(opFileName, "DB_NAME", dbName);
            response.append("Place holders replaced in the config file...");
        }
        catch (FileNotFoundException ex) {
            LogManager.logger.info("File not found in specified directory[ConfigureAnalyzers]");
            LogManager.logger.error(ex);
            FailureMonitorLogManager.errorMonitorLogger.info("PUBLISHER-NG-FAILURE ",ex);
        } catch (IOException ex) {
            LogManager.logger.info("File to read the file[ConfigureAnalyzers]");
            LogManager.logger.error(ex);
        }
        return response.toString();
    }


    /**
     * Reads the whole file, replaces each non-overlapping occurrence of from left to right, and
     * writes the result back to the same path. With input xDB_NAMEyDB_NAME and to set to sales,
     * the loop copies x, appends sales, copies y, appends sales, and then appends an empty tail.
     * from must be non-empty, because an empty match would be found at nPos forever. Bytes are
     * decoded and re-encoded with the platform default charset.
     */
    private static void replace(String file, String from, String to) throws IOException {
        StringBuilder strOutput = new StringBuilder(32768);
        byte[] pInput = ReadFile(file);
        String strInput = new String(pInput);
        int nPos = 0;
        for (;;) {
            int nIndex = strInput.indexOf(from, nPos);
            if (nIndex < 0) break;
            strOutput.append( strInput.substring(nPos, nIndex));
            strOutput.append(to);
            nPos = nIndex + from.length();
        }
        strOutput.append(strInput.substring(nPos) );
        strInput = strOutput.toString();
        WriteFile(file, strInput.getBytes());
    }


    /**
     * Reads a whole file into an exactly sized array, doubling a 32768-byte buffer each time a
     * read fills it completely. For a 40000-byte file read in full chunks, the first read fills
     * 32768 bytes and the buffer grows to 65536. The next read adds 7232, and the loop stops
     * because 40000 is not 65536.
     */
    public static byte[] ReadFile(String strFile) throws IOException {
        byte[] pBuffer;
        int nSize = 32768 ;
        try(BufferedInputStream inStream = new BufferedInputStream(
                new FileInputStream(strFile), nSize)) {
            pBuffer = new byte[nSize] ;
            int nPos = 0 ;
            // read() returns -1 at end of stream, which must not be counted
            nPos += Math.max(0, inStream.read( pBuffer, nPos, nSize - nPos)) ;
            while (nPos == nSize) {
                byte pTemp[] = pBuffer ;
                nSize = nSize * 2 ;
                pBuffer = new byte[nSize];
                System.arraycopy(pTemp, 0, pBuffer, 0, nPos) ;
                nPos += Math.max(0, inStream.read( pBuffer, nPos, nSize - nPos)) ;
            }
            // A file with no bytes yields a zero-length array.
            if ( nPos == 0 ) {
                return "".getBytes();
            } else {
                byte[] pData = new byte[nPos] ;
                System.arraycopy(pBuffer, 0, pData, 0, nPos) ;
                return pData ;
            }
        }
    }

    /**
     * FileOutputStream truncates the file first, so an empty pData leaves an empty file; closing
     * the stream flushes the buffer.
     */
    public static void WriteFile(String strFile, byte[] pData) throws IOException {
        try(BufferedOutputStream outStream = new BufferedOutputStream(
                new FileOutputStream(strFile), 32768)) {
            if (pData.length > 0) {
                outStream.write(pData, 0, pData.length);
            }
        }
    }

}
