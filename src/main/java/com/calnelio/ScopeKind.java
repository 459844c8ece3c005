/*
 * Declares four constants: NONE, INTERNAL, EXTERNAL and ALL.
 */
package com.calnelio;

public enum ScopeKind {
	NONE,
	INTERNAL,
	EXTERNAL,
	ALL
}
