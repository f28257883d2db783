/*
 * Stand-in for yanzm's QuickAction library (yanzm.products.quickaction.lib), which no reachable
 * registry serves: a popup at an anchor view, inflated from layoutId, with one row (icon and
 * title) per ActionItem that calls the item's listener.
 */
package yanzm.products.quickaction.lib;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class QuickAction {
	private final View mAnchor;
	private final ViewGroup mContent;
	private final PopupWindow mPopup;

	public QuickAction(View anchor, int layoutId, int style) {
		mAnchor = anchor;
		mContent = (ViewGroup)LayoutInflater.from(anchor.getContext()).inflate(layoutId, null);
		mPopup = new PopupWindow(mContent, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
	}

	public void addActionItem(ActionItem item) {
		TextView row = new TextView(mAnchor.getContext());
		row.setText(item.mTitle);
		row.setCompoundDrawablesWithIntrinsicBounds(item.mIcon, null, null, null);
		row.setOnClickListener(item.mListener);
		mContent.addView(row);
	}

	public void show() {
		mPopup.showAsDropDown(mAnchor);
	}

	public void dismiss() {
		mPopup.dismiss();
	}
}
