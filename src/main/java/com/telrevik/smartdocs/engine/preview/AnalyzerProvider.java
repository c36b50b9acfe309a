/*
 * Declares one start call taking a file extension and message, returning an int status.
 */
package com.telrevik.smartdocs.engine.preview;

import com.telrevik.sd.core.type.ResourceAnalyzerMessageInfo;

public interface AnalyzerProvider {
     int start(String extension, ResourceAnalyzerMessageInfo resourceAnalyzerMessageInfo);
}
