/*
 * Enumerates information pages: base info and statistics, plus a trailing MAX_REGISTER_COUNT
 * constant.
 */
package com.garverix.baidu;

public enum InfoPage
{
    BaseInfo,
    Statistics,
    MAX_REGISTER_COUNT
}
