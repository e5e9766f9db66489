/*
 * Transparent surface that turns touches into lightning. onTouchEvent records up to two pointer
 * positions, and whether a finger is down, in volatile fields; a LightningDrawTask thread started
 * in surfaceCreated reads them to draw. Pressing starts a looping sound and a vibration that stop
 * on release or cancel, and lifting the finger also broadcasts an onTouchUp intent with the
 * position. The bolt painter is static, so every view shares the one built by the newest instance.
 */
package electric.screen.prank.blackmamba;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ralnoren.R;

import java.util.Random;

public class TouchSurfaceView extends SurfaceView implements SurfaceHolder.Callback{	
	
	// Written on the UI thread and read by LightningDrawTask's thread
	volatile boolean touching=false;
	volatile float touchX;
	volatile float touchY;
	volatile float secondTouchX;
	volatile float secondTouchY;
	private boolean running = false;
	volatile boolean multiTouch = false;	
	Random random=new Random();
	Context context;
	private Vibrator vibrator;
	SurfaceHolder holder;
	private MediaPlayer player;
	private Paint paint;
	/**
	 * Replaced by each new view; ColorPickListener and Bolt.draw reach the painter through this
	 * field.
	 */
	public static BoltPainter bolt;

	public TouchSurfaceView(Context context) {
		super(context);
		this.context=context;
		this.setBackgroundColor(Color.TRANSPARENT);	    
	    holder=this.getHolder();	    
	    holder.setFormat(PixelFormat.TRANSPARENT);
	    holder.addCallback(this);
	    paint=new Paint();
	    paint.setColor(Color.BLUE);
	    bolt=new BoltPainter(Color.argb(235, 74, 138, 255));
		// Starts in random-color mode until a color is picked.
		bolt.randomColor=true;
		vibrator=(Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	  @Override
	  public boolean onTouchEvent(MotionEvent event) {
	    int action = event.getAction();	    
	    int pointCount=event.getPointerCount();
	    // Masking strips the pointer index bits, so a second or later finger still matches
	    // ACTION_POINTER_DOWN and ACTION_POINTER_UP.
	    switch (action & MotionEvent.ACTION_MASK) {
	    case MotionEvent.ACTION_DOWN:
	      touching=true;
	      touchX=event.getX();
	      touchY=event.getY();	
	      
	      // Loop the sound and vibrate while the finger is down
	      // The last press's player is let go first
	      if(player!=null){
	    	  player.release();
	      }
	      player=MediaPlayer.create(context, R.raw.touch);
	      player.seekTo(0);
	      player.setLooping(true);
	      player.start();
	      
	      // Repeat index 0 loops the pattern, a 1 ms pause then 80 ms of vibration, until cancel
	      // is called.
	      long[] pattern={1,80};
	      vibrator.vibrate(pattern,0);
	      break;
	    case MotionEvent.ACTION_POINTER_DOWN: 
	      multiTouch=true;
	      // Index 1 is the second pointer in the event.
	      secondTouchX=event.getX(1);
	      secondTouchY=event.getY(1);
	      break;
	    case MotionEvent.ACTION_CANCEL:
	    	// A cancelled gesture ends the touch as well, then goes on as a pointer up
	    	touching=false;
	    	player.stop();
	    	vibrator.cancel();
	    case MotionEvent.ACTION_OUTSIDE:
	    case MotionEvent.ACTION_POINTER_UP: 
	    	multiTouch=false;
	    	 // The tracked position is reset to pointer 0 of this event.
	    	 touchX=event.getX();
		     touchY=event.getY();
	    	break;
	    case MotionEvent.ACTION_UP: 
	      touching=false;
	      player.stop();
	      // The position is broadcast as float extras named x and y.
	      Intent touchIntent=new Intent("onTouchUp");
	      touchIntent.putExtra("x", event.getX());
	      touchIntent.putExtra("y", event.getY());
	      System.out.println(event.getX()+"---"+event.getY());
	      context.sendBroadcast(touchIntent);
	      vibrator.cancel();
	      break;      
	    case MotionEvent.ACTION_MOVE:
	    	touchX=event.getX();
	        touchY=event.getY();
	        if(pointCount>=2){
	        	 secondTouchX=event.getX(1);
	 	         secondTouchY=event.getY(1);
	        }	        
	      break;
	    }
	    return true;
	  }

	  @Override
	  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}
        
      @Override
      public void surfaceCreated(SurfaceHolder holder) {
    	  // A new drawing thread is started each time the surface is created.
    	  new Thread(new LightningDrawTask(this)).start();
      }

      @Override
      public void surfaceDestroyed(SurfaceHolder holder) {
    	if(player!=null&&player.isPlaying()){
    		player.stop();
    	}  
      }

      // The painter's drawBolt as LightningDrawTask calls it
      static class Bolt {
    	  static void draw(float x1, float y1, float x2, float y2, int offset, Canvas canvas, boolean thickCore, boolean leftside) {
    		  bolt.drawBolt(x1, y1, x2, y2, offset, canvas, thickCore, leftside);
    	  }
      }
}
