/*
 * Shows a full-screen splash dialog whose background is a logo image read from the app's assets.
 * The across flag chooses the landscape or the portrait image. show builds the content view itself
 * before calling the superclass, and then widens the window to fill the screen.
 */
package com.ralberen.game.lib.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.app.miyu.game.LogUtil;

import java.io.IOException;
import java.io.InputStream;

public class SplashDialog extends Dialog
{
	Context mContext;
	boolean across;

	/**
	 * This constructor leaves across false, so show uses the portrait image and the default dialog
	 * theme.
	 */
	public SplashDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
	{
		super(context, cancelable, cancelListener);
		mContext = context;
	}
	
	public SplashDialog(Context context, boolean across)
	{
		super(context, ResourceUtil.getStyleId(context, "fuse19_style_Dialog"));
		mContext = context;
		this.across = across;
	}
	
	@Override
	public void show()
	{
		LinearLayout layout = new LinearLayout(mContext);
	    ViewGroup.LayoutParams lp =
	        new ViewGroup.LayoutParams(1280,
	        		720);
	    layout.setLayoutParams(lp);
	    // If an asset cannot be opened, the IOException is printed and the dialog still shows,
	    // just without a background image.
	    try
	    {
	    	if (across)
	    	{
		    	InputStream is = mContext.getAssets().open("fuse19_img_logo_l.png");
		    	// The stream is needed only while the drawable is decoded, so it is closed right
		    	// after createFromStream returns.
		    	layout.setBackgroundDrawable(Drawable.createFromStream(is,  
		                null));
		    	is.close();
		    	LogUtil.showLog("SplashActivity - Landscape");
	    	}
	    	else
	    	{
		    	InputStream is = mContext.getAssets().open("fuse19_img_logo_p.png");
		    	layout.setBackgroundDrawable(Drawable.createFromStream(is,  
		                null));
		    	is.close();
		    	LogUtil.showLog("SplashActivity - Portrait");
	    	}
	    } catch (IOException e)
	    {
	        e.printStackTrace();
	    }
	    setContentView(layout);
		super.show();
		// The window attributes are changed after super.show, once the window exists, so that it
		// fills its parent in both directions.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.FILL_PARENT;
		params.height = WindowManager.LayoutParams.FILL_PARENT;
		getWindow().setAttributes(params);
	}
}
