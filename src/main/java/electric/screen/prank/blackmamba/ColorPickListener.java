/*
 * Applies the color chosen in the picker dialog to the shared bolt painter and turns off
 * per-segment random coloring; cancelling leaves the bolt unchanged.
 */
package electric.screen.prank.blackmamba;

import yuku.ambilwarna.AmbilWarnaDialog;

class ColorPickListener implements AmbilWarnaDialog.OnAmbilWarnaListener {
	 final MainActivity activity;
    ColorPickListener(MainActivity activity){
    	this.activity=activity;
    }
	@Override
	public void onCancel(AmbilWarnaDialog dialog) {
						
	}
	@Override
	public void onOk(AmbilWarnaDialog dialog, int color) {		
		TouchSurfaceView.bolt.randomColor=false;
        TouchSurfaceView.bolt.setColor(color);
	}

 }
