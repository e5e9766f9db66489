/*
 * Runs a render loop that locks the view's surface, clears it to transparent, draws randomized
 * lightning bolts while the view reports a touch, and posts each frame. Touch coordinates, the
 * touch flags and a shared Random are all read from the TouchSurfaceView, so each frame uses
 * whatever values that view last stored. With one touch, eight bolts run from random points on the
 * four screen edges to that point. With two touches, four bolts join the points and eight more run
 * from the edges to them.
 */
package electric.screen.prank.blackmamba;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;

import electric.screen.prank.blackmamba.TouchSurfaceView.Bolt;

class LightningDrawTask implements Runnable {

	// upper bound (exclusive) of the random offset passed to each bolt
	private static final int MAXOFFSET = 70;

	final TouchSurfaceView view;

	LightningDrawTask(TouchSurfaceView view) {
		this.view = view;
	}

	@Override
	public void run() {
		// The loop has no other exit; it stops only when lockCanvas returns null, as it does when
		// the surface is not available.
		while (true) {
			Canvas canvas = view.holder.lockCanvas(null);

			if (canvas == null) {
				break;
			}

			// Clearing every frame keeps earlier bolts from piling up, and when no touch is active
			// the posted frame is simply empty.
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

			if (view.touching)
				drawBolts(canvas);

			view.holder.unlockCanvasAndPost(canvas);
		}
	}

	private void drawBolts(Canvas canvas) {

		// point to point bolts
		if (view.multiTouch) {

			// nextInt(MAXOFFSET) yields 0 to 69, so each bolt gets its own random offset.
			int rnd = view.random.nextInt(MAXOFFSET);
			Bolt.draw(
					view.touchX,
					view.touchY,
					view.secondTouchX,
					view.secondTouchY,
					rnd,
					canvas,
					true, true);
			rnd = view.random.nextInt(MAXOFFSET);
			Bolt.draw(
					view.touchX,
					view.touchY,
					view.secondTouchX,
					view.secondTouchY,
					rnd,
					canvas,
					false, true);
			rnd = view.random.nextInt(MAXOFFSET);
			Bolt.draw(
					view.touchX,
					view.touchY,
					view.secondTouchX,
					view.secondTouchY,
					rnd,
					canvas,
					true, true);
			rnd = view.random.nextInt(MAXOFFSET);
			Bolt.draw(
					view.touchX,
					view.touchY,
					view.secondTouchX,
					view.secondTouchY,
					rnd,
					canvas,
					false, true);

			float startX, startY, endX, endY;

			// Orders the two points by height so the start is the one nearer the top; e.g. touch
			// at y=500 and second touch at y=200 makes the second touch the start.
			if (view.touchY < view.secondTouchY) {
				startX = view.touchX;
				startY = view.touchY;
				endX = view.secondTouchX;
				endY = view.secondTouchY;
			} else {
				startX = view.secondTouchX;
				startY = view.secondTouchY;
				endX = view.touchX;
				endY = view.touchY;
			}

			drawEdgeBolts(canvas, startX, startY, endX, endY);
		} else {
			// edge to point bolts
			int rnd = view.random.nextInt(MAXOFFSET);
			// nextInt(getWidth()) throws if the width is zero, so this path expects the view to
			// have already been laid out with a positive size.
			Bolt.draw(view.random.nextInt(view.getWidth()), 0, view.touchX,
					view.touchY, rnd, canvas, false, true);
			rnd = view.random.nextInt(MAXOFFSET);
			Bolt.draw(view.random.nextInt(view.getWidth()), 0, view.touchX,
					view.touchY, rnd, canvas, false, false);
			rnd = view.random.nextInt(MAXOFFSET);
			Bolt.draw(view.getWidth(), view.random.nextInt(view.getHeight()),
					view.touchX, view.touchY,
					rnd, canvas, false, true);
			rnd = view.random.nextInt(MAXOFFSET);
			Bolt.draw(view.getWidth(), view.random.nextInt(view.getHeight()),
					view.touchX, view.touchY,
					rnd, canvas, false, true);
			rnd = view.random.nextInt(MAXOFFSET);
			Bolt.draw(view.random.nextInt(view.getWidth()), view.getHeight(),
					view.touchX, view.touchY,
					rnd, canvas, false, true);
			rnd = view.random.nextInt(MAXOFFSET);
			Bolt.draw(view.random.nextInt(view.getWidth()), view.getHeight(),
					view.touchX, view.touchY,
					rnd, canvas, false, false);
			rnd = view.random.nextInt(MAXOFFSET);
			Bolt.draw(0, view.random.nextInt(view.getHeight()), view.touchX,
					view.touchY,
					rnd, canvas, false, true);
			rnd = view.random.nextInt(MAXOFFSET);
			Bolt.draw(0, view.random.nextInt(view.getHeight()), view.touchX,
					view.touchY,
					rnd, canvas, false, false);
		}
	}

	/**
	 * Bolts from the top and right edges end at the start point, while bolts from the left and
	 * bottom edges end at the end point, two bolts from each edge.
	 */
	private void drawEdgeBolts(
			Canvas canvas,
			float startX,
			float startY,
			float endX,
			float endY) {
		int rnd = view.random.nextInt(MAXOFFSET);
		Bolt.draw(view.random.nextInt(view.getWidth()), 0, startX,
				startY, rnd, canvas, false, true);
		rnd = view.random.nextInt(MAXOFFSET);
		Bolt.draw(view.random.nextInt(view.getWidth()), 0, startX,
				startY, rnd, canvas, false, true);
		rnd = view.random.nextInt(MAXOFFSET);
		Bolt.draw(view.getWidth(), view.random.nextInt(view.getHeight()),
				startX, startY,
				rnd, canvas, false, true);
		rnd = view.random.nextInt(MAXOFFSET);
		Bolt.draw(view.getWidth(), view.random.nextInt(view.getHeight()),
				startX, startY,
				rnd, canvas, false, true);
		rnd = view.random.nextInt(MAXOFFSET);
		Bolt.draw(0, view.random.nextInt(view.getHeight()),
				endX, endY,
				rnd, canvas, false, true);
		rnd = view.random.nextInt(MAXOFFSET);
		Bolt.draw(0, view.random.nextInt(view.getHeight()),
				endX, endY,
				rnd, canvas, false, true);
		rnd = view.random.nextInt(MAXOFFSET);
		Bolt.draw(view.random.nextInt(view.getWidth()), view.getHeight(),
				endX, endY,
				rnd, canvas, false, true);
		rnd = view.random.nextInt(MAXOFFSET);
		Bolt.draw(view.random.nextInt(view.getWidth()), view.getHeight(),
				endX, endY,
				rnd, canvas, false, true);
	}
}
