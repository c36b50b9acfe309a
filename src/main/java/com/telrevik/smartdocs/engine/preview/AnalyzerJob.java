package com.telrevik.smartdocs.engine.preview;

import com.telrevik.sd.core.type.ResourceAnalyzerMessageInfo;
import com.telrevik.smartdocs.engine.errors.AnalyzerException;

/*
 * Contract to be implemented by the Analyzer(Format publishers) to extract preview + textual content
 */

public interface AnalyzerJob {
    /**
     * Returns a status: negative on failure, 0 when only content indexing is needed, positive as
     * the page count of the generated preview. The worker passes the file extension here, not the
     * full name.
     */
    int run(String fileName, ResourceAnalyzerMessageInfo obj, String container) throws AnalyzerException;

}
