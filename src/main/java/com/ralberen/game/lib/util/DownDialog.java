/*
 * Builds a non-cancellable download-progress dialog whose style, layout and views are looked up by
 * name at runtime through ResourceUtil. Builder.create inflates the layout and wires its single
 * button to dismiss the dialog and end the process. It also exposes the progress bar, the progress
 * text and the progress container as public fields so the caller can update them. Those fields
 * stay null until create has run.
 */
package com.ralberen.game.lib.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class DownDialog extends Dialog {

	public DownDialog(Context context) {
		super(context, android.R.style.Theme);
		// The cast throws ClassCastException unless the context passed in is an Activity.
		setOwnerActivity((Activity)context);
	}

	public DownDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public static class Builder
	{
		private Context context;
		public ProgressBar mProgress;
		public TextView mProgressText;
		public LinearLayout lv_update_progress;
		public Builder(Context context)
		{
			this.context = context;
		}
		
		public DownDialog create()
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final DownDialog dialog = new DownDialog(context,ResourceUtil.getStyleId(context, "fuse19_style_Dialog"));
			// Neither the back key nor a touch outside the dialog closes it, so the button is the
			// only way out.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			View layout = inflater.inflate(ResourceUtil.getLayoutId(context, "fuse19_down_dialog"), null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			layout.findViewById(ResourceUtil.getId(context, "fuse19_btn_oneok")).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// System.exit(0) terminates the whole process, not just this dialog.
					System.exit(0);
				}
			});
			lv_update_progress = layout.findViewById(ResourceUtil.getId(context, "lv_update_progress"));
			mProgress = layout.findViewById(ResourceUtil.getId(context, "update_progress"));
			mProgressText = layout.findViewById(ResourceUtil.getId(context, "update_progress_text"));
			return dialog;
		}

	
	}

}
