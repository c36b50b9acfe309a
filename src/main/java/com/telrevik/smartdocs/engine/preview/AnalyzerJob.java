package com.telrevik.smartdocs.engine.preview;

import com.telrevik.sd.core.type.ResourceAnalyzerMessageInfo;
import com.telrevik.smartdocs.engine.errors.AnalyzerException;

/*
 * Contract to be implemented by the Analyzer(Format publishers) to extract preview + textual content
 */

public interface AnalyzerJob {
    /**
     * Returns a status: negative on failure, 0 when only content indexing is needed, positive as
     * the page count of the generated preview.
     */
    int run(String extension, ResourceAnalyzerMessageInfo obj, String container) throws AnalyzerException;

}
