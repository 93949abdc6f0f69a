/*
 * Runs the game loop on its own thread. Each pass locks the surface canvas and, while the panel is
 * not paused, advances the panel with check and move and draws it. It then sleeps out the rest of
 * the frame period, or runs extra updates without drawing to catch up. The frame period is
 * recomputed every pass from the panel's speed level, and the loop runs only while
 * setRunning(true) has been called and stops once it is set false.
 */
package com.selrorio.as;

import android.graphics.Canvas;
import android.util.Log;
import android.view.SurfaceHolder;

import com.selrorio.as.model.Const;

public class MainThread extends Thread {
	
	private static final String TAG = MainThread.class.getSimpleName();
	
  private static final int MAX_FRAME_SKIPS = 5;	// 描画省略の最大フレーム数

	
  /**
   * Starts at 1000 / MAX_FPS = 1000 / 8 = 125 ms, but run overwrites it on every pass.
   */
  private static int FRAME_PERIOD = 1000 / Const.MAX_FPS;	// フレームの描画間隔(ミリ秒)

  private SurfaceHolder surfaceHolder;
  private MainGamePanel gamePanel;
	
  /**
   * Volatile so that a setRunning call from another thread is seen by the loop condition.
   */
  private volatile boolean running;
  public void setRunning(boolean running) {
  	Log.i(this.getClass().getName(),"setRunning=" + running );
  	this.running = running;
  }
 
  public MainThread(SurfaceHolder surfaceHolder, MainGamePanel gamePanel) {
  	super();
  	this.surfaceHolder = surfaceHolder;
  	this.gamePanel = gamePanel;
  }
 
  @Override
  public void run() {
  	Canvas canvas;
    Log.i(TAG, "Starting game loop");
  	while (running) {
    	canvas = null;
  		try {
  			// Integer division by the level's delay, e.g. speed level 0 gives 1000 / 24 = 41 ms
  			// and level 8 gives 1000 ms; the level must index within the nine DELAY entries.
  			FRAME_PERIOD = 1000 / Const.DELAY[gamePanel.getSpeedLevel()] ;
  			
  			canvas = this.surfaceHolder.lockCanvas();
	    	synchronized (surfaceHolder) {
	        	long beginTime = System.currentTimeMillis();
	        	int framesSkipped = 0;
	        	if( !gamePanel.isPause() ){
	        		if( gamePanel.check() )
	        			gamePanel.move();
	        		
		        	gamePanel.render( canvas );

		            long timeDiff = System.currentTimeMillis() - beginTime;
		            int sleepTime = (int) (FRAME_PERIOD - timeDiff);
	
		            if( sleepTime > 0 ) {
		                try {
		                    Thread.sleep( sleepTime );
		                } catch ( InterruptedException e ) {
		            	    Log.i(this.getClass().getName(),"InterruptedException=" + e.getMessage() );
		                }
		            }

		            // 描画省略に入る前に再計算
		            while ( sleepTime < 0 && framesSkipped < MAX_FRAME_SKIPS ) {
		            	if( gamePanel.check() )
		            		gamePanel.move();
		                sleepTime += FRAME_PERIOD;
		                framesSkipped++;
		            }
	        	}
	    	}
  		} finally {
  			// in case of an exception the surface is not left in
  			// an inconsistent state
  			if (canvas != null) {
  				surfaceHolder.unlockCanvasAndPost(canvas);
  			}
  		}
  	} 
  }
  
  
}
