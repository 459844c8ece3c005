/*
 * Runs one export job off the UI thread: after a short pause it calls the TrackExporter method for
 * the task's format, and on success posts message 1 to the task's handler.
 */
package com.garverix.baidu.export;

/**
 * 一次性线程——通过发送消息启动处理任务
 */
final class ExportThread extends Thread
{
	/** 导出任务执行类 */
	private TrackExporter task;
	
	
	ExportThread(final TrackExporter task)
	{
		this.task = task;
	}
	

	@Override
	public final void run()
	{
		TrackExporter.logInfo("http thread[" + this.getId() + "] run...");
		
		// 稍作等待后再开始导出
		try
		{
			// An interruption only ends the wait early; the export still runs.
			sleep(300);
		}
		catch (InterruptedException e) {}
		
		switch (this.task.format)
		{
			case KML:
			case KMZ:
			{
				int result = this.task.exportKml(task.format, task.track, task.exportPath);
				// Only a result of 0 posts a message; any other result ends the thread without
				// one.
				if (result == 0)
				{
					this.task.handler.sendMessage(this.task.handler.obtainMessage(1));
				}
				break;
			}
			case OTF:
			{
				int result = task.exportOtf(this.task.track, this.task.exportPath);
				if (result == 0)
				{
					this.task.handler.sendMessage(this.task.handler.obtainMessage(1));
				}
				break;
			}
			default:
			{
				break;
			}
		}

		TrackExporter.logInfo("http thread exit!!!!!!!!!");
	}
}
