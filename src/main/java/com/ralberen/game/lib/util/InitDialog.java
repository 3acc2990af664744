/*
 * Shows a non-cancellable prompt that either offers to download an update APK or only lets the
 * user quit, and then drives that download. create picks the two-button row or the one-button row
 * from isdown. The confirm button opens a DownDialog, starts DownloadFileUtils on a new thread,
 * and starts a timer that posts a progress message every 500 ms. A Handler turns the progress,
 * success and error messages into UI updates, and on success it launches the package installer and
 * finishes the Activity.
 */
package com.ralberen.game.lib.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralberen.game.lib.down.DownloadFileCallback;
import com.ralberen.game.lib.down.DownloadFileUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class InitDialog extends Dialog {

	public InitDialog(Context context) {
		super(context, android.R.style.Theme);
		setOwnerActivity((Activity)context);
	}

	public InitDialog(Context context, int theme) {
		super(context, theme);
	}
	
	/**
	 * setConfig must be called before create, because create reads title, content and isdown, and
	 * the confirm button later reads apkUrl.
	 */
	public static class Builder 
	{
		Context context;
		private String content;
		private String title;
		private boolean isdown;
		
		public Builder(Context context)
		{
			this.context = context;
		}
		
		/**
		 * Returns the same builder so calls can be chained, and apkUrl stays the empty string if
		 * this is never called.
		 */
		public Builder setConfig(boolean isdown, String title, String content, String apkUrl)
		{
			this.isdown = isdown;
			this.title = title;
			this.content = content;
			this.apkUrl = apkUrl;
			return this;
		}
		
		public InitDialog create()
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final InitDialog dialog = new InitDialog(context,ResourceUtil.getStyleId(context, "fuse19_style_Dialog"));
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			View layout = inflater.inflate(ResourceUtil.getLayoutId(context, "fuse19_init_dialog"), null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// Cancel, like the single-button OK below, dismisses the dialog and then ends the
			// whole process with System.exit(0).
			layout.findViewById(ResourceUtil.getId(context, "fuse19_btn_cancel")).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					System.exit(0);
				}
			});
			layout.findViewById(ResourceUtil.getId(context, "fuse19_btn_ok")).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// The progress views are copied out of the DownDialog builder right after
					// create, because the builder assigns them only inside create.
					DownDialog.Builder builder = new DownDialog.Builder(context);
					downloadDialog = builder.create();
					mProgress = builder.mProgress;
					mProgressText = builder.mProgressText;
					downloadDialog.show();

					// 下载路径和文件名须在下载线程启动前准备好
					init();

					// 进度定时器读取 downloadFileUtils，须在线程和定时器启动前创建
					downloadFileUtils = new DownloadFileUtils(apkUrl,
							filePath, fileName, 3, callback);
					// The download runs on a plain background thread, and its callback only posts
					// to handler, so view updates happen on the thread that built this Builder.
					new Thread(new Runnable() {
						public void run() {
							downloadFileUtils.downloadFile();
						}
					}).start();

					// The first tick comes after 500 ms and then one every 500 ms, and each tick
					// only posts updateProgress, leaving all view access to handleMessage.
					timer.schedule(task, 500, 500);
				}
			});
			layout.findViewById(ResourceUtil.getId(context, "fuse19_btn_oneok")).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					System.exit(0);
				}
			});
			
			TextView fuse19title = layout.findViewById(ResourceUtil.getId(context, "fuse19_title"));
			fuse19title.setText(title);
			TextView fuse19_msg = layout.findViewById(ResourceUtil.getId(context, "fuse19_msg"));
			fuse19_msg.setText(content);
			
			// true shows the two-button row with cancel and download, while false shows only the
			// button that quits.
			if(isdown)
			{
				layout.findViewById(ResourceUtil.getId(context, "fuse19_double_btn")).setVisibility(View.VISIBLE);
				layout.findViewById(ResourceUtil.getId(context, "fuse19_single_btn")).setVisibility(View.GONE);
			}else
			{
				layout.findViewById(ResourceUtil.getId(context, "fuse19_single_btn")).setVisibility(View.VISIBLE);
				layout.findViewById(ResourceUtil.getId(context, "fuse19_double_btn")).setVisibility(View.GONE);
			}
			
			return dialog;
		}

		String filePath;
		ProgressBar mProgress;
		TextView mProgressText;
		String tmpFileSize;//临时文件大小
		String apkFileSize;//apk总共大小
		String fileName;
		Timer timer;
		TimerTask task;
		DownloadFileUtils downloadFileUtils;
		String apkUrl = "";
		DownDialog downloadDialog;

		/**
		 * These message codes are shared by the timer task, the download callback and
		 * handleMessage.
		 */
		private final int updateProgress = 1;
		private final int downloadSuccess = 2;
		private final int downloadError = 3;

		/**
		 * A new Timer is made on each call because a cancelled Timer cannot schedule again; for an
		 * apkUrl ending in /game.apk, the file goes to external storage under Update as game.apk.
		 */
		protected void init() {
			filePath = Environment.getExternalStorageDirectory() + "/Update";
			fileName = getFileName(this.apkUrl);
			timer = new Timer();
			task = new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(updateProgress);
				}
			};
		}

		/**
		 * Returns everything after the last slash, so "a/b/c.apk" gives "c.apk", and with no slash
		 * lastIndexOf is -1 and the whole string comes back.
		 */
		public String getFileName(String url) {
			int index = url.lastIndexOf("/");
			return url.substring(index + 1);
		}

		/**
		 * Called from the download thread, this only posts messages, and on success the property
		 * travels in msg.obj, which handleMessage reads as a Long byte count.
		 */
		DownloadFileCallback callback = new DownloadFileCallback() {
			@Override
			public void downloadSuccess(Object property) {
				Message msg = new Message();
				msg.what = downloadSuccess;
				msg.obj = property;
				handler.sendMessage(msg);
			}

			@Override
			public void downloadError(Exception e, String errorMessage) {
				handler.sendEmptyMessage(downloadError);
			}
		};
		
		@SuppressLint("HandlerLeak")
		Handler handler = new Handler() {
			@SuppressLint({ "SdCardPath", "NewApi" })
			public void handleMessage(Message msg) {
				if (msg.what == updateProgress) {
					long fileSize = downloadFileUtils.getFileSize();
					long totalReadSize = downloadFileUtils.getTotalReadSize();
					// Updates are skipped until some bytes have been read; for example, fileSize
					// 10485760 and totalReadSize 5242880 give num 50.0, progress 50 and the text
					// 5.00MB/10.00MB.
					if (totalReadSize > 0) {
						float num = (float) totalReadSize * 100 / (float) fileSize;
						DecimalFormat df = new DecimalFormat("0.00");

						int progress = (int) num;
						mProgress.setProgress(progress);
						apkFileSize = df.format((float) fileSize / 1024 / 1024)
								+ "MB";
						tmpFileSize = df.format((float) totalReadSize / 1024 / 1024)
								+ "MB";

						mProgressText.setText(tmpFileSize + "/" + apkFileSize);

					}
				} else if (msg.what == downloadSuccess) {
					mProgress.setProgress(100);
					try {
						DecimalFormat df = new DecimalFormat("0.00");
						// The cast sits inside the try, so a non-Long property only skips the size
						// text while installation and cleanup still run.
						long end = (Long) msg.obj;
						String apkFileSize = df.format((float) end / 1024 / 1024)+ "MB";
						
						 mProgressText.setText(apkFileSize+"/"+apkFileSize);
					} catch (Exception e) {
						e.printStackTrace();
					}
					installApk();

					// Cancelling and nulling the timer and task stops further progress ticks, and
					// the error branch does the same.
					if (timer != null && task != null) {
						timer.cancel();
						task.cancel();
						timer = null;
						task = null;
					}
					if (downloadDialog != null) {
						downloadDialog.dismiss();
						downloadDialog = null;
					}
					
					((Activity) context).finish();
				} else if (msg.what == downloadError) {
					if (timer != null && task != null) {
						timer.cancel();
						task.cancel();
						timer = null;
						task = null;
					}
					Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
				}
			}

			// Does nothing if the file is missing; otherwise it opens the APK by file Uri with the
			// package-archive MIME type in a new task so that the system installer handles it.
			private void installApk() {
				File apkfile = new File(filePath +"/"+ fileName);
				if (!apkfile.exists()) {
					return;
				}
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setDataAndType(Uri.fromFile(apkfile),
						"application/vnd.android.package-archive");
				context.startActivity(i);
			}
		};
		
	}

	
}
