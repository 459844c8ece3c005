package com.garverix.baidu;

/**
 * Actions the mark info screen can request.
 */
enum MarkInfoAction
{
    CLOSE_ACTIVITY,         // 关闭Activity
    TOOLBAR_SAVE,           // 保存
    PREV_MARK,              // 上一个航点
    NEXT_MARK,              // 下一个航点
    READONLY_ON,            // 设置为只读
    RETURN_MAP,             // 进入地图
}
