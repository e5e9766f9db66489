/*
 * Draws a lightning bolt on a canvas as a jagged line. drawBolt splits a segment at a randomly
 * displaced midpoint and recurses on both halves until a random test stops it. It then strokes
 * each piece twice: a white core, then a blurred colored glow over it. The glow paints share the
 * color set by setColor, which ColorPickListener calls, and which drawBolt calls on every segment
 * while randomColor is on.
 */
package electric.screen.prank.blackmamba;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

public class BoltPainter{
	
	Paint whitePaint=new Paint();
	Paint colorGlowPaint;
	Paint whiteCorePaint;
	Paint colorWideGlowPaint;
	int[] boltColors=new int[7];
	boolean randomColor=false;
	Random random=new Random();
	int color=Color.argb(235, 74, 138, 255);
	
	public BoltPainter(int color){
		this.color=color;
		whitePaint.setAntiAlias(true);  
		whitePaint.setDither(true); 
		whitePaint.setColor(Color.argb(248, 255, 255, 255));  
		whitePaint.setStrokeWidth(1);  
		whitePaint.setStyle(Paint.Style.STROKE);  
		whitePaint.setStrokeJoin(Paint.Join.ROUND);  
		whitePaint.setStrokeCap(Paint.Cap.ROUND); 		
		
		colorGlowPaint=new Paint();
		// Copying whitePaint first gives the glow the same antialiasing, stroke style, joins and
		// caps; the setters after it override color, alpha and width, so this order matters.
		colorGlowPaint.set(whitePaint);
		colorGlowPaint.setColor(color);
		colorGlowPaint.setAlpha(235);
		colorGlowPaint.setStrokeWidth(7);  
		colorGlowPaint.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL));
		
		whiteCorePaint=new Paint();
        whiteCorePaint.setAntiAlias(true);  
        whiteCorePaint.setDither(true);  
        whiteCorePaint.setColor(Color.argb(248, 255, 255, 255));  
        whiteCorePaint.setStrokeWidth(3);  
        whiteCorePaint.setStyle(Paint.Style.STROKE);  
        whiteCorePaint.setStrokeJoin(Paint.Join.ROUND);  
        whiteCorePaint.setStrokeCap(Paint.Cap.ROUND);
        
        colorWideGlowPaint=new Paint();
        colorWideGlowPaint.set(whiteCorePaint);
        colorWideGlowPaint.setColor(color);
        colorWideGlowPaint.setAlpha(235);
        colorWideGlowPaint.setStrokeWidth(10);  
        colorWideGlowPaint.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL));
        
        boltColors[0]=Color.rgb(255, 0, 0);
        boltColors[1]=Color.rgb(255, 165, 0);
        boltColors[2]=Color.rgb(255, 255, 0);
        boltColors[3]=Color.rgb(0, 255, 0);
        boltColors[4]=Color.rgb(0, 127, 255);
        boltColors[5]=Color.rgb(0, 0, 255);
        boltColors[6]=Color.rgb(139, 0, 255);
	}

	public int getColor(){
		return color;
	}	

	// Draws a bolt by recursively displacing the segment midpoint until the detail level runs out
	public void drawBolt(float x1, float y1, float x2, float y2, int offset, Canvas canvas, boolean thickCore, boolean leftside){		
 	    float mx;
 	    float my;
		if(randomColor){
	        setColor(Color.rgb(random.nextInt(255), random.nextInt(255), random.nextInt(255)));
		}
 	    // nextInt(7) yields 0 to 6, so an offset of 6 or more always splits again. Smaller offsets
 	    // stop with rising odds: 5 stops only on a 6 (1 in 7), and 0 stops on anything but 0 (6 in
 	    // 7).
 	    if(offset<random.nextInt(7)){
 	        canvas.drawLine(x1, y1, x2, y2, thickCore?whiteCorePaint:whitePaint);  
 	        canvas.drawLine(x1, y1, x2, y2, colorGlowPaint);  
 	    }
 	    else{ 
	        	mx=(x2+x1)/2; 
	        	my=(y2+y1)/2; 
	        	
	        	float newx;
	        	float newy;
	        	if(leftside){
	        		// The shift is (k - 0.5) * offset for k in 0..4, so with offset 40 it is one
	        		// of -20, 20, 60, 100 or 140 pixels; negating both axes moves the point mostly
	        		// left and up.
	        		newx=(float)(mx+(-1)*((random.nextInt(5)-0.5)*offset));
	        		newy=(float)(my+(-1)*((random.nextInt(5)-0.5)*offset));	           
	        	}
	        	else{
	        		// The right side flips only the x sign, so the bend leans right while y still
	        		// moves mostly up.
	        		newx=(float)(mx+(1)*((random.nextInt(5)-0.5)*offset)); 
	        		newy=(float)(my+(-1)*((random.nextInt(5)-0.5)*offset));
	        	}
	        	// Both halves end at the displaced point and halve the offset, so the detail
	        	// shrinks at each level: 40, 20, 10, 5, 2, 1, 0.
	        	drawBolt(x1, y1, newx, newy, offset/2,canvas, thickCore, leftside); 
	        	drawBolt(x2, y2, newx, newy, offset/2,canvas, thickCore, leftside);
        } 
 	} 
	
	/**
	 * A color built with Color.rgb, as drawBolt's random ones are, has full alpha, so it replaces
	 * the 235 alpha set in the constructor.
	 */
	public void setColor(int color){
		this.color=color;
		System.out.println(this.color+"----"+color);
        colorGlowPaint.setColor(color);
        colorWideGlowPaint.setColor(color);
	}
}
