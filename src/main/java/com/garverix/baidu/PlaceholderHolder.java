package com.garverix.baidu;

/**
 * Holds no members.
 */
final class PlaceholderHolder
{
}
