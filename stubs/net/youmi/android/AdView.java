// Stand-in for the Youmi banner (an ad service, not served here): one solid block with the word AD.
package net.youmi.android;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

	public AdView(Context context) {
		super(context);
		setText("AD");
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.rgb(0xC6, 0x28, 0x28));
		setMinimumWidth(320);
		setMinimumHeight(50);
	}
}
