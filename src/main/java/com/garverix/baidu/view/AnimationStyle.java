package com.garverix.baidu.view;

/**
 * 
 * <p>Description: used to identify the animation style </p>
 */

public enum AnimationStyle  
{
    /**
     * Tells the popup which end of the menu axis the show animation grows from.
     */
    ANTICLOCKWISE/* TOP or LEFT */, 
    CLOCKWISE /* BOTTOM or RIGHT */, 
    CENTER, //the V_center or H_center
    ANIM_AUTO,
}
