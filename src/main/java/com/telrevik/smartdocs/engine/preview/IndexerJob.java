package com.telrevik.smartdocs.engine.preview;

import com.telrevik.sd.core.type.ResourceAnalyzerMessageInfo;

/*
 * Contract to be implemented by the Indexer to index extracted textual content
 */
public interface IndexerJob {
    /**
     * Returns positive on success and negative on failure; 0 leaves the stored index status
     * unchanged.
     */
    int run(ResourceAnalyzerMessageInfo msgInfo, String containerName);
}
