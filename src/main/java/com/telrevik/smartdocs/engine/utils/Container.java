/*
 * An enum of five container kinds, each tied to a fixed integer id, with a static map that turns
 * an id back into its constant.
 */
package com.telrevik.smartdocs.engine.utils;

import java.util.HashMap;
import java.util.Map;

public enum Container {
	BACKUP(1), PROJECT(2), SHARE(3), DEPARTMENT(4), MYFILES(5);
	private int id;
	private static final Map<Integer, Container> lookup = new HashMap<Integer, Container>();
	
	static {
		for(Container c : Container.values()) {
			lookup.put(c.getContainerValue(), c);
		}
	}

	private Container(int id) {
		this.id = id;
	}
	
	public int getContainerValue() { return id; }
	
	/**
	 * Returns null for any id outside 1 to 5.
	 */
	public static Container get(int value) { 
		return lookup.get(value);
	}
};
