package com.garverix.baidu.data;

/**
 * 记录状态
 */
public enum RecordState {

    /** 正在记录数据 */
    RECORDING,
    /** 记录数据结束 */
    RECORD_END,
    /** 记录数据暂停中 */
    RECORD_PAUSE,
    /** 正在等待手动恢复记录 */
    RECORD_WAITRESUMING;
}
