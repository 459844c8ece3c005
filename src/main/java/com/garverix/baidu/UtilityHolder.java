/*
 * Declares an empty final class with no fields or methods.
 */
package com.garverix.baidu;

public final class UtilityHolder
{
}
