package com.garverix.baidu.view;

/**
 * Compares two objects of any type and returns an int result.
 */
public interface ObjectComparator {
	public int compare(Object leftObject, Object rightObject);
}
