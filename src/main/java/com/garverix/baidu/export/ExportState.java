package com.garverix.baidu.export;

/**
 * 导出对话框状态
 */
enum ExportState
{
	// 格式选择界面
	FORMAT_SELECT,
	
	// 导出中
	EXPORIING,
	
	// 导出结果
	EXPORT_SUCCESS,
	/**
	 * EXPORT_SUCCESS and EXPORT_FAILED both let the OK button dismiss the dialog.
	 */
	EXPORT_FAILED
}
