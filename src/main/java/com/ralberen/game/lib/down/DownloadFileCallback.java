package com.ralberen.game.lib.down;

/**
 * Callbacks may arrive on the download thread. InitDialog casts the success property to a Long
 * byte count.
 */
public interface DownloadFileCallback
{

	/**
	 * 下载成功
	 * 
	 * @param property
	 *            下载文件的属性
	 */
	public void downloadSuccess(Object property);

	/**
	 * 下载出错
	 * 
	 * @param e
	 * @param errorMessage
	 */
	public void downloadError(Exception e, String errorMessage);

}
