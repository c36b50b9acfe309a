package com.telrevik.smartdocs.engine.preview;

import com.telrevik.sd.core.type.ResourceAnalyzerMessageInfo;

/*
 * A thumbnail provider is responsible for extracting preview
 * off from various file formats
 *
 * This enum lists wrapper classes implementing the ModuleProvider.
 * As the engine grows, add the new implementors as enum value.
 */
public enum ModuleProvider implements AnalyzerProvider {
    /**
     * No provider does any work yet, so every constant reports ERROR.
     */
    microsoft(1){
        @Override
        public int start(String extension, ResourceAnalyzerMessageInfo resourceAnalyzerMessageInfo){
            return ERROR;
        }
    },
    aspose(2){
        @Override
        public int start(String extension, ResourceAnalyzerMessageInfo resourceAnalyzerMessageInfo){
            return ERROR;
        }
        /*
            Sample publisher providers. No provider is implemented yet,
            so every request is reported as failed.
         */
    };

    private int id;
    /**
     * -1 matches the negative failure status the worker checks for.
     */
    final int ERROR = -1;

    /**
     * Constants are shared across the JVM, so changing an id here affects every user of that
     * constant.
     */
    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    ModuleProvider(int id){
        this.id = id ;
    }
}
