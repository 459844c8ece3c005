package com.garverix.baidu.view;

/**
 * 
 * <p>Description: used to identify the direction</p>
 */

public enum Direction  
{
    /**
     * Picks which side of the anchor the popup opens on; AUTO picks whichever side has room.
     */
    ANTICLOCKWISE,
    CLOCKWISE,
    AUTO,
}
