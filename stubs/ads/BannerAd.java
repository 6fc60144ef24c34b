/*
 * Stand-in for an ad network's banner view: no ads library is served here. It shows a plain
 * labelled strip and loads nothing.
 */
package ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class BannerAd extends TextView {
	public BannerAd(Context context) {
		super(context);
		setText("Advertisement (stand-in banner)");
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.rgb(0xF0, 0xF0, 0xC8));
		setPadding(24, 8, 24, 8);
	}
}
