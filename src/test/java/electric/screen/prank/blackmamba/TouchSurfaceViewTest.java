/*
 * Drives the God activity's TouchSurfaceView with built touch events and checks sound, vibration,
 * the onTouchUp broadcast and the bolts drawn for one or two fingers. setUp swaps the static
 * painter for one that records each top-level bolt into bolts. drawFrame clears that list and runs
 * one frame, and the count and edge helpers read it in drawing order, so each check on bolts must
 * follow the drawFrame that comes after its touches.
 */
package electric.screen.prank.blackmamba;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;

@RunWith(RobolectricTestRunner.class)
public class TouchSurfaceViewTest {

	private TouchSurfaceView view;
	/** Each bolt drawn, as {x1, y1, x2, y2}. */
	private final List<float[]> bolts = new ArrayList<float[]>();
	private Canvas canvas;

	@Before
	public void setUp() {
		// Every data source gets 400 ms of media with no preparation delay, so the touch sound can
		// play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
		view = Robolectric.buildActivity(God.class).setup().get().colorView;
		TouchSurfaceView.bolt = new BoltPainter(Color.BLUE) {
			private int depth;

			@Override
			public void drawBolt(float x1, float y1, float x2, float y2, int m, Canvas c, boolean flag, boolean leftside) {
				// Calls made while super.drawBolt is still running are nested ones; depth keeps
				// them out, so only the bolts the view itself asks for are recorded.
				if (depth == 0) {
					bolts.add(new float[] { x1, y1, x2, y2 });
				}
				depth++;
				super.drawBolt(x1, y1, x2, y2, m, c, flag, leftside);
				depth--;
			}
		};
	}

	/** Runs the drawing loop for one frame on the surface's own thread, recording the top-level bolts. */
	private void drawFrame() throws InterruptedException {
		bolts.clear();
		canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
		final CountDownLatch done = new CountDownLatch(1);
		// The first lockCanvas gets the canvas and the second gets null and opens the latch, so
		// exactly one frame is drawn before the test reads bolts.
		view.holder = new FakeSurfaceHolder() {
			private boolean given;

			@Override
			public Canvas lockCanvas(Rect dirty) {
				if (given) {
					done.countDown();
					return null;
				}
				given = true;
				return canvas;
			}
		};
		view.surfaceCreated(view.holder);
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}

	private static MotionEvent event(int action, float... xy) {
		// Coordinates come as x, y pairs, one pointer each, with ids 0, 1 and so on; (100, 300,
		// 200, 100) makes two pointers.
		int count = xy.length / 2;
		PointerProperties[] props = new PointerProperties[count];
		PointerCoords[] coords = new PointerCoords[count];
		for (int i = 0; i < count; i++) {
			props[i] = new PointerProperties();
			props[i].id = i;
			coords[i] = new PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private int boltsTo(float x, float y) {
		int n = 0;
		for (float[] b : bolts) {
			if (b[2] == x && b[3] == y) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void oneFingerStrikesFromTheEdgesWithSoundAndVibrationUntilReleased() throws Exception {
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		Vibrator vibrator = (Vibrator) view.context.getSystemService(Context.VIBRATOR_SERVICE);

		view.onTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 200));

		MediaPlayer player = players.get(0);
		assertTrue(player.isPlaying());
		assertTrue(player.isLooping());
		assertTrue(shadowOf(vibrator).isVibrating());
		assertArrayEquals(new long[] { 1, 80 }, shadowOf(vibrator).getPattern());

		drawFrame();
		// Eight bolts, two from each edge in the order top, right, bottom, left, all ending at the
		// finger.
		assertEquals(8, bolts.size());
		assertEquals(8, boltsTo(100, 200));
		assertFromEdges("TTRRBBLL", 0);
		assertTrue(shadowOf(canvas).getLinePaintHistoryCount() >= 16);

		view.onTouchEvent(event(MotionEvent.ACTION_UP, 110, 210));

		assertFalse(player.isPlaying());
		assertFalse(shadowOf(vibrator).isVibrating());
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent up = broadcasts.get(broadcasts.size() - 1);
		assertEquals("onTouchUp", up.getAction());
		assertEquals(110f, up.getFloatExtra("x", 0), 0);
		assertEquals(210f, up.getFloatExtra("y", 0), 0);

		// A second press must release the first player, leaving it in END, and make a new one,
		// which ACTION_CANCEL stops as a lift would.
		view.onTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 200));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		view.onTouchEvent(event(MotionEvent.ACTION_CANCEL, 100, 200));
		assertFalse(view.touching || players.get(1).isPlaying() || shadowOf(vibrator).isVibrating());
	}

	private int boltsFrom(float x1, float y1, float x2, float y2) {
		int n = 0;
		for (float[] b : bolts) {
			if (b[0] == x1 && b[1] == y1 && b[2] == x2 && b[3] == y2) {
				n++;
			}
		}
		return n;
	}

	/** Bolts from index first on start at the edges named: Top, Right, Bottom or Left. */
	private void assertFromEdges(String edges, int first) {
		for (int i = 0; i < edges.length(); i++) {
			float[] b = bolts.get(first + i);
			char edge = edges.charAt(i);
			// Top and bottom fix the start's y, left and right its x: on a 480 px wide view, 'R'
			// expects b[0] == 480.
			float expected = edge == 'R' ? view.getWidth() : edge == 'B' ? view.getHeight() : 0;
			assertEquals(expected, edge == 'T' || edge == 'B' ? b[1] : b[0], 0);
		}
	}

	/** After the four joining bolts, the top and right ones go to the higher point, the left and bottom ones to the lower. */
	private void assertEdgesSplitBetween(float highX, float highY, float lowX, float lowY) {
		assertFromEdges("TTRRLLBB", 4);
		for (int i = 4; i < 12; i++) {
			float[] b = bolts.get(i);
			assertArrayEquals(i < 8 ? new float[] { highX, highY } : new float[] { lowX, lowY }, new float[] { b[2], b[3] }, 0);
		}
	}

	@Test
	public void twoFingersJoinThePointsAndSplitTheEdgesUntilOneIsLifted() throws Exception {
		// Pointer index 1 is shifted into the action, so POINTER_DOWN and POINTER_UP refer to the
		// second finger.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		view.onTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 300));
		view.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | second, 100, 300, 200, 100));

		drawFrame();
		// Four joining bolts run from the first finger to the second, plus eight come from the
		// edges. The second finger (200, 100) has the smaller y, so it gets the top and right
		// bolts, 4 + 4 = 8, and (100, 300) gets the other four.
		assertEquals(12, bolts.size());
		assertEquals(4, boltsFrom(100, 300, 200, 100));
		assertEquals(8, boltsTo(200, 100));
		assertEquals(4, boltsTo(100, 300));
		assertEdgesSplitBetween(200, 100, 100, 300);

		// Moving the first finger to (150, 50) makes it the higher one: joining bolts still run
		// first to second, but the top and right bolts now go to (150, 50).
		view.onTouchEvent(event(MotionEvent.ACTION_MOVE, 150, 50, 200, 100));
		drawFrame();
		assertEquals(4, boltsFrom(150, 50, 200, 100));
		assertEdgesSplitBetween(150, 50, 200, 100);

		view.onTouchEvent(event(MotionEvent.ACTION_POINTER_UP | second, 150, 50, 200, 100));
		drawFrame();
		// Only the first finger is left, so the one-finger pattern returns.
		assertEquals(8, bolts.size());
		assertEquals(8, boltsTo(150, 50));
	}

	@Test
	public void randomColourRepaintsEveryBoltUntilAColourIsSet() {
		BoltPainter painter = new BoltPainter(Color.BLUE);
		Canvas c = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		painter.randomColor = true;
		int before = painter.getColor();
		painter.drawBolt(0, 0, 5, 5, 0, c, false, true);
		assertNotEquals(before, painter.getColor());

		painter.randomColor = false;
		painter.setColor(Color.RED);
		painter.drawBolt(0, 0, 5, 5, 0, c, false, true);
		assertEquals(Color.RED, painter.getColor());
		assertEquals(Color.RED, shadowOf(c).getDrawnLine(shadowOf(c).getLinePaintHistoryCount() - 1).paint.getColor());
	}
}
