/*
 * Declares an empty, deprecated interface with no methods or constants.
 */
package com.telrevik.smartdocs.engine.core;

@Deprecated
public interface Command {
}
