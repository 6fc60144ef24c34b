/*
 * Stand-in for an ad network's interstitial: no ads library is served here. A plain full-screen
 * dialog that says it is an ad, with a control that closes it.
 */
package ads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class InterstitialAd extends Dialog {
	public InterstitialAd(Context context) {
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setBackgroundColor(Color.rgb(0x20, 0x20, 0x50));

		TextView text = new TextView(context);
		text.setText("Advertisement (stand-in interstitial)");
		text.setTextColor(Color.WHITE);
		text.setTextSize(22);
		layout.addView(text);

		Button close = new Button(context);
		close.setText("Close");
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dismiss();
			}
		});
		layout.addView(close);

		setContentView(layout);
	}
}
