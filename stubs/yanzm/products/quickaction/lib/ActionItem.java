/*
 * Stand-in for yanzm's QuickAction library (yanzm.products.quickaction.lib), which no reachable
 * registry serves: one entry of the popup, an icon and a title that call a listener.
 */
package yanzm.products.quickaction.lib;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ActionItem {
	String mTitle;
	Drawable mIcon;
	View.OnClickListener mListener;

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setIcon(Drawable icon) {
		mIcon = icon;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		mListener = listener;
	}
}
