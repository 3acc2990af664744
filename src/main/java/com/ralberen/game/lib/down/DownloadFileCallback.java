package com.ralberen.game.lib.down;

public interface DownloadFileCallback
{

	/**
	 * 下载成功
	 * 
	 * @param Property
	 *            下载文件的属性
	 */
	public void downloadSuccess(Object Property);

	/**
	 * 下载出错
	 * 
	 * @param e
	 * @param errorMessage
	 */
	public void downloadError(Exception e, String errorMessage);

}
