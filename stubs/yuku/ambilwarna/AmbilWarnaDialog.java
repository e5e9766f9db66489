package yuku.ambilwarna;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Stand-in for the AmbilWarna colour picker library, which no registry serves: a small working
 * picker. A hue slider over a swatch of the picked colour; OK hands the colour to onOk, Cancel
 * (or back) calls onCancel.
 */
public class AmbilWarnaDialog {

	public interface OnAmbilWarnaListener {
		void onCancel(AmbilWarnaDialog dialog);

		void onOk(AmbilWarnaDialog dialog, int color);
	}

	private final AlertDialog dialog;
	private final float[] hsv = new float[3];
	private final int alpha;

	public AmbilWarnaDialog(Context context, int color, final OnAmbilWarnaListener listener) {
		Color.colorToHSV(color, hsv);
		alpha = Color.alpha(color);
		final View swatch = new View(context);
		swatch.setBackgroundColor(getColor());
		// Only hue can be changed; saturation, value and alpha stay as in the given colour,
		// whereas the real picker also offers a saturation and value square.
		SeekBar hue = new SeekBar(context);
		hue.setMax(359);
		hue.setProgress((int) hsv[0]);
		hue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				hsv[0] = progress;
				swatch.setBackgroundColor(getColor());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(swatch, LinearLayout.LayoutParams.MATCH_PARENT, 120);
		layout.addView(hue);
		dialog = new AlertDialog.Builder(context).setView(layout)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						listener.onOk(AmbilWarnaDialog.this, getColor());
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						listener.onCancel(AmbilWarnaDialog.this);
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface d) {
						listener.onCancel(AmbilWarnaDialog.this);
					}
				}).create();
	}

	private int getColor() {
		return Color.HSVToColor(alpha, hsv);
	}

	public void show() {
		dialog.show();
	}
}
