/*
 * Runs a grid snake game on a SurfaceView. The snake is the cars list with its head at index 0,
 * and the apple, the optional heart, the direction flags and a queue of pending turns sit beside
 * it. move, check and render are the public per-step operations, and a MainThread built in
 * resume() receives this panel and its holder. surfaceCreated reads the cell size from preferences
 * and writes the board size and font sizes into static Const fields that drawing, placement and
 * collision all read. Taps and swipes feed addKeyQue; check clears inGame on a crash, and render
 * then draws the Game Over or level-clear overlay that a later tap on continueRect acts on.
 */
package com.selrorio.as;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.selrorio.as.model.Car;
import com.selrorio.as.model.Const;
import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;

public class MainGamePanel extends SurfaceView implements SurfaceHolder.Callback {
	private static final String TAG = MainGamePanel.class.getSimpleName();

	/**
	 * Fade counters for on-screen messages: 255 when triggered, -1 when off. They are static, so
	 * every panel instance and the static accessors share them.
	 */
	private static int ALPHA_DIRECTION = -1;

	/**
	 * drawGameText fades this only in the branch where the speed message is off, so a score popup
	 * waits until any speed popup has faded. Each render lowers a shown counter by 50: 255, 205,
	 * 155, 105 and 55 are drawn, then it drops to 5 and resets to -1, so a message lasts five
	 * frames.
	 */
	private static int ALPHA_ADDSCORE = -1;

	private static int ALPHA_SPEED = -1;

	/**
	 * Text drawn next to the head by drawGameText; slower() and faster() set it.
	 */
	private static String MSG_SPEED = "";

	/**
	 * SCORE accumulates in checkApple and carries over a level clear. gameOver sets it back to
	 * zero after handing it to setHighScore. ADD_SCORE holds the last gain, which is shown as
	 * "+n".
	 */
	private int SCORE = 0;
	private int ADD_SCORE;

	/**
	 * Segment count that move, checkApple and render loop over. Every shown path that changes cars
	 * also updates this, so it equals cars.size().
	 */
	private int dots;

	/**
	 * The snake's cells and these points are compared by exact float equality, so they must sit on
	 * the same multiples of DOT_SIZE. render draws the icon centred on them, at x - DOT_SIZE/2.
	 */
	private float apple_x;
	private float apple_y;
	private float heart_x;
	private float heart_y;

	private final int RAND_POS = 29;

	/**
	 * Index into Const.DELAY. faster() lowers it and slower() raises it, within 0..DELAY.length-1,
	 * so a smaller value means faster play. Each apple or heart adds a bonus of (7 - SPEED_LEVEL)
	 * * 5 points, for example 10 at the starting value of 5.
	 */
	private int SPEED_LEVEL = 5;

	/**
	 * Zero-based row of Const.GAME_LEVEL and Const.COLOR_LEVEL. The HUD, achievements and high
	 * scores use GAME_LEVEL + 1.
	 */
	private int GAME_LEVEL = 0;

	/**
	 * render recomputes this each frame as 1 for the head plus each body segment it actually
	 * draws. It feeds the Dots HUD, the level-clear test, the infinite-mode growth factor in
	 * checkApple, and the value recorded in surfaceDestroyed.
	 */
	private int showDotsCount = 255;

	/**
	 * Snake segments, head first and tail at dots - 1.
	 */
	private ArrayList<Car> cars = new ArrayList<Car>();

	/**
	 * Pending turns, as Const.ARROW_* values. move() takes one turn from it a tick,
	 * and follows the direction flags once it is empty.
	 */
	Queue<Integer> keyQue = new LinkedList<Integer>();

	/**
	 * setDirection keeps at most one flag true, and resetDirection clears all four. move follows
	 * them when keyQue is empty, and addKeyQue compares a new direction against them to choose
	 * faster, slower or refusal.
	 */
	private boolean left = false;
	private boolean right = false;
	private boolean up = false;
	private boolean down = false;
	/**
	 * pause is read by surfaceCreated to choose between resuming the current game and starting a
	 * fresh one.
	 */
	private boolean inGame = true;
	private boolean pause = false;

	/**
	 * resume() replaces this with a new instance each time, because a Java Thread cannot be
	 * started twice.
	 */
	private MainThread thread;

	SharedPreferences SP = null;

	GestureDetector mGesDetect = null;
	/**
	 * Tap target for the Continue prompt. gameOver, gameEnding and gamePause set it when they
	 * draw, and onSingleTapUp tests taps against it while play is stopped.
	 */
	private Rect continueRect = new Rect(0, 0, 0, 0);
	/**
	 * Infinite mode sets the goal to every cell, scales growth with length, lets hearts appear and
	 * recolours the snake after each pickup.
	 */
	private boolean infinite = false;
	/**
	 * True while a heart is on the board. locateApple re-rolls it at each apple placement, so an
	 * uneaten heart vanishes when the next apple appears.
	 */
	private boolean heart = false;
	private boolean soundOn = true;

	/**
	 * The constructor casts the context, so the panel must be created from a MainActivity or
	 * construction throws ClassCastException.
	 */
	private MainActivity main;

	private Bitmap bmHeart;
	private Bitmap bmApple;

	// 安卓SDK的版本號如果大於等於21（即Android L）使用android.media.AudioAttributes類，
	// 否則使用默認的構造函數SoundPool(int maxStream, int streamType, int srcQuality)。
	// 需要通過android.os.Build.VERSION類中的SDK_INT變量來查看版本號。
	AudioAttributes.Builder attributesBuilder = null;
	AudioAttributes attributes = null;
	SoundPool.Builder soundPoolBuilder = null;
	SoundPool soundPool = null;
	/**
	 * Sample ID returned by soundPool.load; checkApple plays it for both apples and hearts.
	 */
	int soundID_coin;

	/**
	 * Loads the icons at resource size; surfaceCreated later replaces them with one-cell copies.
	 * The constructor also wires the surface callback and touch input, builds the SoundPool, and
	 * reads soundOn and infinite once. A change to either preference takes effect only on a newly
	 * built panel.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public MainGamePanel(Context context) {
		super(context);
		main = (MainActivity) context;
		bmHeart = BitmapFactory.decodeResource(getResources(), R.drawable.heart);
		bmApple = BitmapFactory.decodeResource(getResources(), R.drawable.apple184);
		// adding the callback (this) to the surface holder to intercept
		// events
		Log.i(getClass().getName(), "MainGamePanel construct start...");
		getHolder().addCallback(this);

		// make the GamePanel focusable so it can handle events
		setFocusable(true);
		mGesDetect = new GestureDetector(context, new GestureListener());

		this.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mGesDetect.onTouchEvent(event);
				return true;
			}
		});

		// Each swipe goes through addKeyQue just as a tap does. A swipe along the current
		// direction therefore speeds up, and one against it slows down instead of turning.
		this.setOnTouchListener(new OnSwipeTouchListener() {
			@Override
			public boolean onSwipeRight() {
				addKeyQue(Const.ARROW_RIGHT);
				Log.i("MainGamePanel", "addKeyQue=ARROW_RIGHT " + getSpeedLevel());

				return true;
			}

			@Override
			public boolean onSwipeLeft() {
				addKeyQue(Const.ARROW_LEFT);
				Log.i("MainGamePanel", "addKeyQue=ARROW_LEFT " + getSpeedLevel());

				return true;
			}

			public boolean onSwipeTop() {
				Log.i("MainGamePanel", "addKeyQue=ARROW_UP " + getSpeedLevel());
				addKeyQue(Const.ARROW_UP);
				return true;
			}

			public boolean onSwipeBottom() {
				addKeyQue(Const.ARROW_DOWN);
				Log.i("MainGamePanel", "addKeyQue=ARROW_DOWN " + getSpeedLevel());

				return true;
			}

		});
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			attributesBuilder = new AudioAttributes.Builder();
			attributesBuilder.setUsage(AudioAttributes.USAGE_GAME);
			attributesBuilder.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
			attributes = attributesBuilder.build();
			soundPoolBuilder = new SoundPool.Builder();
			soundPoolBuilder.setAudioAttributes(attributes);
			soundPool = soundPoolBuilder.build();
		} else {
			soundPool = new SoundPool(6, AudioManager.STREAM_MUSIC, 0);
		}
		soundID_coin = soundPool.load(getContext(), R.raw.coin_1, 1);

		SP = PreferenceManager.getDefaultSharedPreferences(this.getContext());
		soundOn = SP.getBoolean("soundOn", true);
		infinite = SP.getBoolean("infinite", false);
		Log.i(getClass().getName(), "MainGamePanel construct finished.");
	}

	/**
	 * Routes raw touches to mGesDetect, which calls back into GestureListener.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		return mGesDetect.onTouchEvent(e);
	}

	/**
	 * The apple test runs first, so a step that both eats and crashes still scores before inGame
	 * is cleared. The result is false once the head has hit a wall or its body.
	 */
	public boolean check() {
		checkApple();
		checkCollision();
		return inGame;
	}

	public int getGameLevel() {
		return GAME_LEVEL;
	}

	public void setGameLevel(int gameLevel) {
		GAME_LEVEL = gameLevel;
	}

	public void setPause(boolean pause) {
		this.pause = pause;
	}

	public boolean isHeart() {
		return heart;
	}

	public int getScore() {
		return SCORE;
	}

	public void setScore(int score) {
		this.SCORE = score;
	}

	public void setHeart(boolean heart) {
		this.heart = heart;
	}

	/**
	 * Left empty; all drawing goes through render(Canvas).
	 */
	@Override
	public void onDraw(Canvas canvas) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i(getClass().getName(), "surfaceCreated!!!");
		Log.i(getClass().getName(), "gamePaused=" + isPause());

		// The preference is stored as a string. A value that is not an integer makes parseInt
		// throw NumberFormatException.
		Const.DOT_SIZE = Integer.parseInt(SP.getString("dotSize", getContext().getString(R.string.defaultDotSize)));

		// Icons are rescaled from their resources to one cell each time the surface is created, so
		// a changed dotSize preference applies on the next creation.
		this.bmHeart = BITMAP_RESIZER(BitmapFactory.decodeResource(getResources(), R.drawable.heart), (int) Const.DOT_SIZE, (int) Const.DOT_SIZE);
		this.bmApple = BITMAP_RESIZER(BitmapFactory.decodeResource(getResources(), R.drawable.apple184), (int) Const.DOT_SIZE, (int) Const.DOT_SIZE);
		// render strokes the border at twice this width, centred on the grid edge. That exactly
		// covers the cells at coordinate 0 and at cols * DOT_SIZE, which checkCollision treats as
		// out of bounds.
		Const.WALL_THICKNESS = Const.DOT_SIZE / 2;

		Const.DOT_HEAD_SIZE = Const.DOT_SIZE;

		if (!isPause()) {
			// lockCanvas can return null. In that case the sizes from any earlier creation stay in
			// Const and only the game start below runs.
			Canvas c = holder.lockCanvas();

			if (c != null) {
				float realWidth = c.getWidth();
				float realHeight = c.getHeight();

				// The fonts below multiply WIDTH by scaleX, so they grow with the square of the
				// width ratio. For example, a canvas twice F_WIDTH gives a small font of WIDTH/130
				// * 2.
				float scaleX = (realWidth / Const.F_WIDTH);
				float scaleY = (realHeight / Const.F_HEIGHT);

				Const.WIDTH = realWidth;
				Const.HEIGHT = realHeight;

				// Whole cells across times whole cells down. For example, 1080x1920 with DOT_SIZE
				// 40 gives 27 * 48 = 1296.
				Const.ALL_DOTS = (int) (Const.WIDTH / Const.DOT_SIZE) * (int) (Const.HEIGHT / Const.DOT_SIZE);
				if (infinite) {
					Const.GOAL_DOTS = Const.ALL_DOTS;
				} else {
					// The level's goal length is ADD * GOAL_APPLES + TAIL + 2. For example, a row
					// with ADD 5, GOAL_APPLES 10 and TAIL 3 needs 55 dots. Only this branch
					// applies the level colour.
					Const.GOAL_DOTS = Const.GAME_LEVEL[GAME_LEVEL][Const.EnmGAME_LEVEL.ADD.ordinal()]
							* Const.GAME_LEVEL[GAME_LEVEL][Const.EnmGAME_LEVEL.GOAL_APPLES.ordinal()]
							+ Const.GAME_LEVEL[GAME_LEVEL][Const.EnmGAME_LEVEL.TAIL.ordinal()] + 2;
					Log.i(getClass().getName(), "ALL_DOTS=" + Const.ALL_DOTS);
					Const.COLOR_BALL = Const.COLOR_LEVEL[GAME_LEVEL];
				}

				Const.FONT_SIZE_SMALL = Const.WIDTH / 130 * scaleX;
				Const.FONT_SIZE_MEDIUM = Const.WIDTH / 84 * scaleX;
				Const.FONT_SIZE_BIG = Const.WIDTH / 36 * scaleX;
				holder.unlockCanvasAndPost(c);
			}
			// A fresh game: new snake, apple, speed 5 and a started thread.
			initGameAndStartThread();
		} else {
			resume();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i(TAG, "Surface is being destroyed");
		// we have to tell thread to shut down & wait for it to finish, or else
		// it might touch the Surface after we return and explode
		main.setHighScore(showDotsCount, GAME_LEVEL + 1, infinite);
		thread.setRunning(false);
		boolean retry = true;
		while (retry) {
			try {
				thread.join();
				retry = false;
			} catch (InterruptedException e) {
				// we will try it again and again...
			}
		}
		Log.i(TAG, "Thread was shut down cleanly");
	}

	public boolean isInGame() {
		return inGame;
	}

	/**
	 * Asks the thread to stop but does not wait for it, so it may finish the step in progress. The
	 * panel's state is kept for resume().
	 */
	public void pause() {
		Log.i(TAG, "pause...");
		pause = true;
		if (thread != null && thread.isAlive()) {
			thread.setRunning(false);
		}
	}

	public void resume() {
		Log.i(TAG, "resume...");
		pause = false;
		thread = new MainThread(getHolder(), this);
		thread.setRunning(true);
		thread.start();
	}

	public void setInGame(boolean inGame) {
		this.inGame = inGame;
	}

	public boolean isPause() {
		return pause;
	}

	/**
	 * Builds a straight snake on row y = DOT_SIZE * dots, with the head at x = DOT_SIZE * dots and
	 * each next segment one cell left, all facing right. For example, TAIL_LEN 3 and DOT_SIZE 40
	 * give dots 4, y 160 and x 160, 120, 80, 40. The tail lands on minX. resetDirection must run
	 * before addKeyQue(ARROW_RIGHT); otherwise a right flag left from the last game would make
	 * that call speed up instead of just queuing the turn.
	 */
	private synchronized void initGameAndStartThread() {
		Log.i(getClass().getName(), "initGame()");
		SPEED_LEVEL = 5;
		Const.TAIL_LEN = Const.GAME_LEVEL[GAME_LEVEL][Const.EnmGAME_LEVEL.TAIL.ordinal()];
		dots = Const.TAIL_LEN + 1;
		inGame = true;
		cars = new ArrayList<Car>();
		// 產生蛇身
		for (int i = 0; i < dots; i++)
			cars.add(new Car(Const.DOT_SIZE * dots - i * Const.DOT_SIZE, Const.DOT_SIZE * dots, Const.ARROW_RIGHT));
		// Runs after cars is filled so the apple avoids the new body.
		locateApple();
		resetDirection();
		addKeyQue(Const.ARROW_RIGHT);
		resume();
	}

	/**
	 * Installs a new queue object, so a reference taken earlier through getKeyQue no longer sees
	 * new turns.
	 */
	private void resetDirection() {
		keyQue = new LinkedList<Integer>();
		left = false;
		right = false;
		up = false;
		down = false;
	}

	// 判斷蛇吃到蘋果了沒?
	public void checkApple() {
		// Growth in infinite mode scales with the length drawn last frame. For example,
		// showDotsCount 160 gives multiple 2 and dotAdd (int)(6) + 40 = 46, then ADD_SCORE =
		// (int)(46 * 2) + (7 - 5) * 5 = 102. In level mode dotAdd comes from the level table
		// instead.
		float multiple = showDotsCount / 80f;
		int dotAdd = (infinite) ? (int) (multiple * 3) + 40 : Const.GAME_LEVEL[GAME_LEVEL][Const.EnmGAME_LEVEL.ADD
				.ordinal()];
		// 如果蛇頭的x,y座標和蘋果的x,y座標如果相同，代表已經吃到了
		if (cars.get(0).getX() == apple_x && cars.get(0).getY() == apple_y) {
			ADD_SCORE = 0;
			ALPHA_ADDSCORE = 255;
			if (soundOn)
				soundPool.play(soundID_coin, 1f, 1f, 0, 0, 1f);
			// The new segments are stacked on the tail cell. render stops at the first segment
			// equal to the one before it, so they appear only as move spreads them out one per
			// tick.
			float tailX = cars.get(dots - 1).getX();
			float tailY = cars.get(dots - 1).getY();
			int tailDirection = cars.get(dots - 1).getDirection();
			for (int i = 0; i < dotAdd; i++)
				// 把新增的小圓點加入tail
				cars.add(new Car(tailX, tailY, tailDirection));
			dots += dotAdd;
			ADD_SCORE += (int) (dotAdd * multiple);
			ADD_SCORE += (7 - SPEED_LEVEL) * 5;
			SCORE += ADD_SCORE;
			locateApple();
			if (infinite) {
				Random rnd = new Random();
				Const.COLOR_BALL = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
			}
		}
		// 吃到愛心：蛇身減半
		if (heart && cars.get(0).getX() == heart_x && cars.get(0).getY() == heart_y) {
			ADD_SCORE = 0;
			ALPHA_ADDSCORE = 255;
			if (soundOn)
				soundPool.play(soundID_coin, 1f, 1f, 0, 0, 1f);
			// Keeps indices 0..half, which is dots/2 + 1 segments; 41 dots become 21. Only the
			// speed bonus is scored.
			int half = dots / 2;
			for (int i = (cars.size() - 1); i > half; i--)
				cars.remove(i);
			dots = cars.size();
			heart = false;
			ADD_SCORE += (7 - SPEED_LEVEL) * 5;
			SCORE += ADD_SCORE;
			// Placing a new apple also re-rolls whether a heart appears.
			locateApple();
			if (infinite) {
				Random rnd = new Random();
				Const.COLOR_BALL = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
			}
		}
	}

	// 判斷蛇是否咬到自己或撞牆
	public void checkCollision() {
		// 判斷蛇有沒有咬到尾巴
		for (int i = dots - Const.TAIL_LEN; i > 0; i--)
			if (cars.get(0).getX() == cars.get(i).getX() && cars.get(0).getY() == cars.get(i).getY())
				inGame = false;
		int minX = (int) Const.DOT_SIZE;
		// The last valid centre is one cell inside the whole-cell edge. For example, width 1080
		// and DOT_SIZE 40 give cols 27, minX 40 and maxX 1040.
		int maxX = (int) ((int) (Const.WIDTH / Const.DOT_SIZE) * Const.DOT_SIZE - Const.DOT_SIZE);
		int minY = (int) Const.DOT_SIZE;
		int maxY = (int) ((int) (Const.HEIGHT / Const.DOT_SIZE) * Const.DOT_SIZE - Const.DOT_SIZE);
		if (cars.get(0).getY() > maxY)
			inGame = false;
		if (cars.get(0).getY() < minY)
			inGame = false;
		if (cars.get(0).getX() > maxX)
			inGame = false;
		if (cars.get(0).getX() < minX)
			inGame = false;
	}

	// 移動蛇：身體跟著前一節走，蛇頭依方向前進
	public void move() {
		// Each body segment takes a new copy of the segment ahead, running from the tail forward.
		// This must happen before the head moves so that segment 1 receives the head's old cell.
		// Copying also keeps the head object, which the move calls below change in place, from
		// being shared with segment 1.
		for (int i = dots - 1; i > 0; i--) {
			cars.set(i, new Car(cars.get(i - 1).getX(), cars.get(i - 1).getY(), cars.get(i - 1).getDirection()));
		}

		// 依據按鍵緩衝區來轉方向
		if (keyQue.size() > 0) {
			if (keyQue.size() > 1)
				System.out.println("KEY QUEUED");
			// Only one queued turn is used per step. Two quick inputs such as up then left
			// therefore take effect on consecutive steps instead of the second replacing the
			// first.
			final int key = keyQue.poll();
			if (key == Const.ARROW_LEFT)
				cars.get(0).moveLeft();
			if (key == Const.ARROW_RIGHT)
				cars.get(0).moveRight();
			if (key == Const.ARROW_UP)
				cars.get(0).moveUp();
			if (key == Const.ARROW_DOWN)
				cars.get(0).moveDown();
			setDirection(key);
		} else {
			// 往左走
			if (left)
				cars.get(0).moveLeft();
			// 往右走
			if (right)
				cars.get(0).moveRight();
			// 往上走
			if (up)
				cars.get(0).moveUp();
			// 往下走
			if (down)
				cars.get(0).moveDown();
		}
	}

	// 決定蘋果的位置在哪裡
	public void locateApple() {
		Log.i(getClass().getName(), "locateApple...");
		boolean check;
		float rX;
		float rY;

		// 最大的random 範圍 (屏幕的寬高/點點的尺寸)
		int RAND_MAX_X = (int) (Const.WIDTH / Const.DOT_SIZE);
		int RAND_MAX_Y = (int) (Const.HEIGHT / Const.DOT_SIZE);
		Log.i(getClass().getName(), "RAND_MAX_X=" + RAND_MAX_X);
		Log.i(getClass().getName(), "RAND_MAX_Y=" + RAND_MAX_Y);
		do {
			// 設定蘋果的 x 座標在哪裡
			rX = (int) (Math.random() * RAND_MAX_X) * Const.DOT_SIZE;
			// 設定蘋果的 y 座標在哪裡
			rY = (int) (Math.random() * RAND_MAX_Y) * Const.DOT_SIZE;

			// Index 0 lies under the wall, so it is moved to the first playable cell. That cell is
			// therefore chosen twice as often as any other.
			if (rX == 0)
				rX = Const.DOT_SIZE;
			if (rY == 0)
				rY = Const.DOT_SIZE;
			if (rX == Const.WIDTH)
				rX = rX - Const.DOT_SIZE;
			if (rY == Const.HEIGHT)
				rY = rY - Const.DOT_SIZE;
			Log.i(getClass().getName(), "rX=" + rX);
			Log.i(getClass().getName(), "rY=" + rY);
			check = false;

			// Redraws until the point misses every segment, head included.
			for (int i = 0; i < cars.size(); i++) {
				// 如果目前現有的蛇座標是和蘋果x, y一樣，就表示要重來一次
				if (cars.get(i).getX() == rX && cars.get(i).getY() == rY) {
					check = true;
					System.out.println("Apple point masked.");
					break;
				}
			}

		} while (check);
		apple_x = rX;
		apple_y = rY;
		double heartRoll = Math.random();

		// 無限模式且蛇身超過20節時，有兩成機率出現愛心
		if (dots > 20 && infinite && heartRoll < 0.2) {
			locateHeart();
			heart = true;
		} else
			heart = false;
	}

	// 決定愛心的位置在哪裡
	public void locateHeart() {
		Log.i(getClass().getName(), "locateHeart...");
		boolean check;
		float rX;
		float rY;

		// 最大的random 範圍 (屏幕的寬高/點點的尺寸)
		int RAND_MAX_X = (int) (Const.WIDTH / Const.DOT_SIZE);
		int RAND_MAX_Y = (int) (Const.HEIGHT / Const.DOT_SIZE);
		Log.i(getClass().getName(), "RAND_MAX_X=" + RAND_MAX_X);
		Log.i(getClass().getName(), "RAND_MAX_Y=" + RAND_MAX_Y);
		do {
			// 設定愛心的 x 座標在哪裡
			rX = (int) (Math.random() * RAND_MAX_X) * Const.DOT_SIZE;
			// 設定愛心的 y 座標在哪裡
			rY = (int) (Math.random() * RAND_MAX_Y) * Const.DOT_SIZE;

			if (rX == 0)
				rX = Const.DOT_SIZE;
			if (rY == 0)
				rY = Const.DOT_SIZE;
			if (rX == Const.WIDTH)
				rX = rX - Const.DOT_SIZE;
			if (rY == Const.HEIGHT)
				rY = rY - Const.DOT_SIZE;
			Log.i(getClass().getName(), "rX=" + rX);
			Log.i(getClass().getName(), "rY=" + rY);
			check = false;

			for (int i = 0; i < cars.size(); i++) {
				// 如果目前現有的蛇座標是和愛心x, y一樣，就表示要重來一次
				if (cars.get(i).getX() == rX && cars.get(i).getY() == rY) {
					check = true;
					System.out.println("Heart point masked.");
					break;
				}
			}
			// 不可與蘋果重疊
			if (apple_x == rX && apple_y == rY) {
				check = true;
			}

		} while (check);
		heart_x = rX;
		heart_y = rY;
	}

	/**
	 * 降低遊戲速度
	 */
	private void slower() {
		Log.i(getClass().getName(), "slower...");
		ALPHA_SPEED = 255;
		MSG_SPEED = "SLOWER";
		if (SPEED_LEVEL < Const.DELAY.length - 1)
			SPEED_LEVEL++;
	}

	/**
	 * 加快遊戲速度
	 */
	private void faster() {
		Log.i(getClass().getName(), "faster...");
		ALPHA_SPEED = 255;
		MSG_SPEED = "FASTER";
		if (SPEED_LEVEL > 0)
			SPEED_LEVEL--;
	}

	/**
	 * 將方向加入鍵盤緩衝區
	 * 
	 * @param direction
	 */
	public void addKeyQue(int direction) {
		Log.i(getClass().getName(), "direction key=" + direction);
		Iterator<Integer> iter = keyQue.iterator();
		boolean exist = false;
		boolean setDirection = true;
		while (iter.hasNext()) {
			// 當前緩衝區中有同方向即不動作
			if (direction == (iter.next())) {
				exist = true;
				break;
			}
		}
		// 同方向加速，反方向減速
		if (direction == Const.ARROW_RIGHT && right)
			faster();
		else if (direction == Const.ARROW_RIGHT && left)
			slower();
		if (direction == Const.ARROW_LEFT && right)
			slower();
		else if (direction == Const.ARROW_LEFT && left)
			faster();
		if (direction == Const.ARROW_UP && up)
			faster();
		else if (direction == Const.ARROW_UP && down)
			slower();
		if (direction == Const.ARROW_DOWN && up)
			slower();
		else if (direction == Const.ARROW_DOWN && down)
			faster();
		// 反方向不轉向
		if (direction == Const.ARROW_RIGHT && left)
			setDirection = false;
		if (direction == Const.ARROW_LEFT && right)
			setDirection = false;
		if (direction == Const.ARROW_UP && down)
			setDirection = false;
		if (direction == Const.ARROW_DOWN && up)
			setDirection = false;
		if (exist == false && setDirection) {
			keyQue.add(direction);
			setDirection(direction);
		}
	}

	/**
	 * 設定方向旗標 (1 = 左, 2 = 右, 3 = 上, 4 = 下)
	 * 
	 * @param direction
	 */
	private void setDirection(int direction) {
		ALPHA_DIRECTION = 255;
		if (direction == Const.ARROW_LEFT) {
			left = true;
			right = false;
			up = false;
			down = false;
		}
		if (direction == Const.ARROW_RIGHT) {
			left = false;
			right = true;
			up = false;
			down = false;
		}
		if (direction == Const.ARROW_UP) {
			left = false;
			right = false;
			up = true;
			down = false;
		}
		if (direction == Const.ARROW_DOWN) {
			left = false;
			right = false;
			up = false;
			down = true;
		}

	}

	/**
	 * Draw order is background, apple, heart, snake, walls, HUD, then any end overlay, so later
	 * items paint over earlier ones. A null canvas draws nothing.
	 */
	public void render(Canvas canvas) {
		if (canvas != null) {
			// 清除畫面使用顏色
			canvas.drawColor(Color.BLACK);
			Paint paint = new Paint();

			paint.setColor(Const.COLOR_APPLE);
			// 畫蘋果
			canvas.drawBitmap(this.bmApple, apple_x - Const.DOT_SIZE / 2,
					apple_y - Const.DOT_SIZE / 2, paint);

			if (heart)
				canvas.drawBitmap(this.bmHeart, heart_x - Const.DOT_SIZE / 2,
						heart_y - Const.DOT_SIZE / 2, paint);

			// Counting starts at 1 for the head, and each drawn body segment adds one.
			showDotsCount = 1;
			for (int z = 0; z < dots; z++) {
				// 是不是蛇頭
				if (z == 0) {
					paint.setColor(Const.COLOR_BALL);
					canvas.drawRect(cars.get(z).getX() - Const.DOT_SIZE / 2, cars.get(z).getY() - Const.DOT_SIZE / 2,
							cars.get(z).getX() + Const.DOT_SIZE / 2, cars.get(z).getY() + Const.DOT_SIZE / 2, paint);
					paint.setColor(Const.COLOR_BG);
					paint.setTypeface(Const.FONT_HEAD);
					paint.setTextSize(Const.FONT_SIZE_SMALL);
					paint.measureText(String.valueOf(7 - SPEED_LEVEL));
				} else {// 身體
					// Stacked segments added by checkApple have not moved yet. Stopping here keeps
					// them and everything behind them out of both the picture and the count.
					if (cars.get(z - 1).getX() == cars.get(z).getX()
							&& cars.get(z - 1).getY() == cars.get(z).getY())
						break;
					paint.setColor(Const.COLOR_BALL);
					paint.setStyle(Paint.Style.FILL);
					// 尾巴逐漸變細
					float vW = Const.DOT_SIZE / 8 * 1;
					float hW = Const.DOT_SIZE / 8 * 1;
					float shake = Const.DOT_SIZE / Const.TAIL_LEN;
					if (dots > Const.TAIL_LEN && (dots - Const.TAIL_LEN) < z) {
						float tailDelta = (Const.TAIL_LEN - (dots - z)) * shake;
						if (cars.get(z).getDirection() == Const.ARROW_RIGHT
								|| cars.get(z).getDirection() == Const.ARROW_LEFT) {
							vW += tailDelta;
						} else
							hW += tailDelta;
					}
					// A straight segment is one inset rectangle. At a bend, one rectangle is drawn
					// for this segment's direction and one for the direction of the segment ahead,
					// and together they form the corner.
					if (cars.get(z).getDirection() == cars.get(z - 1).getDirection()) {
						// 同方向
						canvas.drawRect(cars.get(z).getX() - Const.DOT_SIZE / 2 + hW / 2,
								cars.get(z).getY() - Const.DOT_SIZE / 2 + vW / 2,
								cars.get(z).getX() + Const.DOT_SIZE / 2 - hW / 2,
								cars.get(z).getY() + Const.DOT_SIZE / 2 - vW / 2, paint);
					} else {
						// 轉彎處
						if (cars.get(z).getDirection() == Const.ARROW_RIGHT)
							canvas.drawRect(cars.get(z).getX() - Const.DOT_SIZE / 2 + hW / 2,
									cars.get(z).getY() - Const.DOT_SIZE / 2 + vW / 2,
									cars.get(z).getX() + Const.DOT_SIZE / 2 - vW / 2,
									cars.get(z).getY() + Const.DOT_SIZE / 2 - vW / 2, paint);
						else if (cars.get(z).getDirection() == Const.ARROW_LEFT)
							canvas.drawRect(cars.get(z).getX() - Const.DOT_SIZE / 2 + vW / 2,
									cars.get(z).getY() - Const.DOT_SIZE / 2 + vW / 2,
									cars.get(z).getX() + Const.DOT_SIZE / 2 - hW / 2,
									cars.get(z).getY() + Const.DOT_SIZE / 2 - vW / 2, paint);
						else if (cars.get(z).getDirection() == Const.ARROW_UP)
							canvas.drawRect(cars.get(z).getX() - Const.DOT_SIZE / 2 + hW / 2,
									cars.get(z).getY() - Const.DOT_SIZE / 2 + hW / 2,
									cars.get(z).getX() + Const.DOT_SIZE / 2 - hW / 2,
									cars.get(z).getY() + Const.DOT_SIZE / 2 - vW / 2, paint);
						else if (cars.get(z).getDirection() == Const.ARROW_DOWN)
							canvas.drawRect(cars.get(z).getX() - Const.DOT_SIZE / 2 + hW / 2,
									cars.get(z).getY() - Const.DOT_SIZE / 2 + vW / 2,
									cars.get(z).getX() + Const.DOT_SIZE / 2 - hW / 2,
									cars.get(z).getY() + Const.DOT_SIZE / 2 - hW / 2, paint);
						if (cars.get(z - 1).getDirection() == Const.ARROW_RIGHT) {
							canvas.drawRect(cars.get(z).getX() - Const.DOT_SIZE / 2 + hW / 2,
									cars.get(z).getY() - Const.DOT_SIZE / 2 + hW / 2,
									cars.get(z).getX() + Const.DOT_SIZE / 2 - vW / 2,
									cars.get(z).getY() + Const.DOT_SIZE / 2 - hW / 2, paint);
						} else if (cars.get(z - 1).getDirection() == Const.ARROW_LEFT) {
							canvas.drawRect(cars.get(z).getX() - Const.DOT_SIZE / 2 + vW / 2,
									cars.get(z).getY() - Const.DOT_SIZE / 2 + hW / 2,
									cars.get(z).getX() + Const.DOT_SIZE / 2 - hW / 2,
									cars.get(z).getY() + Const.DOT_SIZE / 2 - hW / 2, paint);
						} else if (cars.get(z - 1).getDirection() == Const.ARROW_UP) {
							canvas.drawRect(cars.get(z).getX() - Const.DOT_SIZE / 2 + vW / 2,
									cars.get(z).getY() - Const.DOT_SIZE / 2 + hW / 2,
									cars.get(z).getX() + Const.DOT_SIZE / 2 - vW / 2,
									cars.get(z).getY() + Const.DOT_SIZE / 2 - vW / 2, paint);
						} else if (cars.get(z - 1).getDirection() == Const.ARROW_DOWN) {
							canvas.drawRect(cars.get(z).getX() - Const.DOT_SIZE / 2 + vW / 2,
									cars.get(z).getY() - Const.DOT_SIZE / 2 + vW / 2,
									cars.get(z).getX() + Const.DOT_SIZE / 2 - vW / 2,
									cars.get(z).getY() + Const.DOT_SIZE / 2 - hW / 2, paint);
						}
					}
					// 顯示目前身體的總長
					showDotsCount++;
				}
				// 眼睛畫在身體之上
				drawEyes(canvas, cars.get(0));
			}

			paint = new Paint();
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.GRAY);
			paint.setStrokeWidth(Const.WALL_THICKNESS * 2);
			// The border follows whole cells only, so a leftover strip at the right or bottom of
			// the screen lies outside it.
			float cols = (int) (Const.WIDTH / Const.DOT_SIZE);
			float rightEdge = cols * Const.DOT_SIZE;
			float rows = (int) (Const.HEIGHT / Const.DOT_SIZE);
			canvas.drawRect(0, 0, rightEdge, rows * Const.DOT_SIZE, paint);
			// 畫走出矩陣遊戲範圍的末端線
			paint.setColor(Const.COLOR_BG);
			// Both lines run half a cell beyond the grid, on the outer edge of the wall stroke.
			// The second line's end y equals its start y, so it is horizontal.
			float vLineStartX = (int) (Const.WIDTH / Const.DOT_SIZE)
					* Const.DOT_SIZE + Const.DOT_SIZE / 2;
			float vLineEndX = (int) (Const.WIDTH / Const.DOT_SIZE)
					* Const.DOT_SIZE + Const.DOT_SIZE / 2;
			float gridHeight = (int) (Const.HEIGHT / Const.DOT_SIZE)
					* Const.DOT_SIZE + Const.DOT_SIZE / 2;
			canvas.drawLine(vLineStartX, 0, vLineEndX, gridHeight, paint);
			float hLineStartY = (int) (Const.HEIGHT / Const.DOT_SIZE)
					* Const.DOT_SIZE + Const.DOT_SIZE / 2;
			float gridWidth = (int) (Const.WIDTH / Const.DOT_SIZE)
					* Const.DOT_SIZE + Const.DOT_SIZE / 2;
			canvas.drawLine(0, hLineStartY, gridWidth, gridHeight, paint);
			drawGameText(canvas);
			if (!inGame) {
				gameOver(canvas);
			} else if (!infinite && (int) (((double) showDotsCount / (double) Const.GOAL_DOTS) * 100) >= 100) {
				gameEnding(canvas);
			}
		}
	}

	/**
	 * Draws a forked tongue as two lines from the front edge of the head. Each line ends one cell
	 * ahead and half a cell to either side of the head's centre line.
	 */
	private void drawTongue(Canvas canvas, Car car) {
		Paint paint = new Paint();
		paint.setColor(Const.COLOR_APPLE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(Const.DOT_HEAD_SIZE / 20);
		float sX, e1X, e2X;
		float sY, e1Y, e2Y;
		if (Const.ARROW_RIGHT == car.getDirection()) {
			sX = car.getX() + Const.DOT_HEAD_SIZE / 2;
			sY = car.getY();
			e1Y = car.getY() - (Const.DOT_HEAD_SIZE / 2);
			e1X = car.getX() + Const.DOT_HEAD_SIZE;
			e2Y = car.getY() + (Const.DOT_HEAD_SIZE / 2);
			e2X = car.getX() + Const.DOT_HEAD_SIZE;
			canvas.drawLine(sX, sY, e1X, e1Y, paint);
			canvas.drawLine(sX, sY, e2X, e2Y, paint);
		} else if (Const.ARROW_LEFT == car.getDirection()) {
			sX = car.getX() - Const.DOT_HEAD_SIZE / 2;
			sY = car.getY();
			e1Y = car.getY() - (Const.DOT_HEAD_SIZE / 2);
			e1X = car.getX() - Const.DOT_HEAD_SIZE;
			e2Y = car.getY() + (Const.DOT_HEAD_SIZE / 2);
			e2X = car.getX() - Const.DOT_HEAD_SIZE;
			canvas.drawLine(sX, sY, e1X, e1Y, paint);
			canvas.drawLine(sX, sY, e2X, e2Y, paint);
		} else if (Const.ARROW_UP == car.getDirection()) {
			sY = car.getY() - Const.DOT_HEAD_SIZE / 2;
			sX = car.getX();
			e1Y = car.getY() - Const.DOT_HEAD_SIZE;
			e1X = car.getX() - (Const.DOT_HEAD_SIZE / 2);
			e2Y = car.getY() - Const.DOT_HEAD_SIZE;
			e2X = car.getX() + (Const.DOT_HEAD_SIZE / 2);
			canvas.drawLine(sX, sY, e1X, e1Y, paint);
			canvas.drawLine(sX, sY, e2X, e2Y, paint);
		} else if (Const.ARROW_DOWN == car.getDirection()) {
			sY = car.getY() + Const.DOT_HEAD_SIZE / 2;
			sX = car.getX();
			e1Y = car.getY() + Const.DOT_HEAD_SIZE;
			e1X = car.getX() - (Const.DOT_HEAD_SIZE / 2);
			e2Y = car.getY() + Const.DOT_HEAD_SIZE;
			e2X = car.getX() + (Const.DOT_HEAD_SIZE / 2);
			canvas.drawLine(sX, sY, e1X, e1Y, paint);
			canvas.drawLine(sX, sY, e2X, e2Y, paint);
		}
	}

	private void drawEyes(Canvas canvas, Car car) {
		Paint paint = new Paint();
		paint.setColor(Const.COLOR_WHITE);
		float e1X;
		float e1Y;
		float e2X;
		float e2Y;
		// Each eye sits three quarters of a cell ahead of the head's centre, minus a tenth, and a
		// quarter cell to each side. It is a white disc of radius DOT_HEAD_SIZE/5 with a pupil of
		// radius /8 in COLOR_BG. For example, a 40 px head puts eyes 26 px ahead, ±10 px aside,
		// with radii 8 and 5.
		float diff = Const.DOT_HEAD_SIZE / 10;
		if (Const.ARROW_RIGHT == car.getDirection()) {
			e1X = car.getX() + (Const.DOT_HEAD_SIZE / 2 + Const.DOT_HEAD_SIZE / 2 / 2)
					- diff;
			e1Y = car.getY() - Const.DOT_HEAD_SIZE / 2 / 2;
			e2X = car.getX() + (Const.DOT_HEAD_SIZE / 2 + Const.DOT_HEAD_SIZE / 2 / 2)
					- diff;
			e2Y = car.getY() + Const.DOT_HEAD_SIZE / 2 / 2;
			canvas.drawCircle(e1X, e1Y, Const.DOT_HEAD_SIZE / 5, paint);
			canvas.drawCircle(e2X, e2Y, Const.DOT_HEAD_SIZE / 5, paint);
			paint.setColor(Const.COLOR_BG);
			canvas.drawCircle(e1X, e1Y, Const.DOT_HEAD_SIZE / 8, paint);
			canvas.drawCircle(e2X, e2Y, Const.DOT_HEAD_SIZE / 8, paint);
		} else if (Const.ARROW_LEFT == car.getDirection()) {
			e1X = car.getX() - (Const.DOT_HEAD_SIZE / 2 + Const.DOT_HEAD_SIZE / 2 / 2)
					+ diff;
			e1Y = car.getY() - Const.DOT_HEAD_SIZE / 2 / 2;
			e2X = car.getX() - (Const.DOT_HEAD_SIZE / 2 + Const.DOT_HEAD_SIZE / 2 / 2)
					+ diff;
			e2Y = car.getY() + Const.DOT_HEAD_SIZE / 2 / 2;
			canvas.drawCircle(e1X, e1Y, Const.DOT_HEAD_SIZE / 5, paint);
			canvas.drawCircle(e2X, e2Y, Const.DOT_HEAD_SIZE / 5, paint);
			paint.setColor(Const.COLOR_BG);
			canvas.drawCircle(e1X, e1Y, Const.DOT_HEAD_SIZE / 8, paint);
			canvas.drawCircle(e2X, e2Y, Const.DOT_HEAD_SIZE / 8, paint);
		} else if (Const.ARROW_UP == car.getDirection()) {
			e1Y = car.getY() - (Const.DOT_HEAD_SIZE / 2 + Const.DOT_HEAD_SIZE / 2 / 2)
					+ diff;
			e1X = car.getX() - Const.DOT_HEAD_SIZE / 2 / 2;
			e2Y = car.getY() - (Const.DOT_HEAD_SIZE / 2 + Const.DOT_HEAD_SIZE / 2 / 2)
					+ diff;
			e2X = car.getX() + Const.DOT_HEAD_SIZE / 2 / 2;
			canvas.drawCircle(e1X, e1Y, Const.DOT_HEAD_SIZE / 5, paint);
			canvas.drawCircle(e2X, e2Y, Const.DOT_HEAD_SIZE / 5, paint);
			paint.setColor(Const.COLOR_BG);
			canvas.drawCircle(e1X, e1Y, Const.DOT_HEAD_SIZE / 8, paint);
			canvas.drawCircle(e2X, e2Y, Const.DOT_HEAD_SIZE / 8, paint);
		} else if (Const.ARROW_DOWN == car.getDirection()) {
			e1Y = car.getY() + (Const.DOT_HEAD_SIZE / 2 + Const.DOT_HEAD_SIZE / 2 / 2)
					- diff;
			e1X = car.getX() - Const.DOT_HEAD_SIZE / 2 / 2;
			e2Y = car.getY() + (Const.DOT_HEAD_SIZE / 2 + Const.DOT_HEAD_SIZE / 2 / 2)
					- diff;
			e2X = car.getX() + Const.DOT_HEAD_SIZE / 2 / 2;
			canvas.drawCircle(e1X, e1Y, Const.DOT_HEAD_SIZE / 5, paint);
			canvas.drawCircle(e2X, e2Y, Const.DOT_HEAD_SIZE / 5, paint);
			paint.setColor(Const.COLOR_BG);
			canvas.drawCircle(e1X, e1Y, Const.DOT_HEAD_SIZE / 8, paint);
			canvas.drawCircle(e2X, e2Y, Const.DOT_HEAD_SIZE / 8, paint);
		}
	}

	private void drawGameText(Canvas canvas) {
		// 顯示遊戲速度文字
		String msgSpeed = "Speed: " + String.valueOf(Const.DELAY.length - SPEED_LEVEL);
		Paint paint = new Paint();
		paint.setColor(Color.argb(180, 255, 255, 255));
		paint.setTypeface(Const.FONT_SETTING);
		paint.setTextSize(Const.FONT_SIZE_MEDIUM);
		String msgLevel = "Lv: " + String.valueOf(GAME_LEVEL + 1);
		if (infinite) {
			msgLevel = "Lv: " + "∞";
		}
		// Each item is placed a fixed number of medium font sizes in from the right edge: 27 for
		// level, 23 for speed, 18 for dots and 10 for score.
		canvas.drawText(msgLevel, Const.WIDTH - Const.FONT_SIZE_MEDIUM * (6 + 15 + 6), Const.FONT_SIZE_MEDIUM, paint);
		canvas.drawText(msgSpeed, Const.WIDTH - Const.FONT_SIZE_MEDIUM * (23), Const.FONT_SIZE_MEDIUM, paint);
		String msgDots = "Dots: " + String.valueOf(showDotsCount) + "/" + String.valueOf(Const.GOAL_DOTS);
		canvas.drawText(msgDots, Const.WIDTH - Const.FONT_SIZE_MEDIUM * (18), Const.FONT_SIZE_MEDIUM, paint);

		float dW;
		String msgScore = "Score: " + String.valueOf(SCORE);
		// The width of the score text plus a space places the "+n" popup just after it.
		dW = paint.measureText(msgScore + " ");
		canvas.drawText(msgScore, Const.WIDTH - Const.FONT_SIZE_MEDIUM * 10, Const.FONT_SIZE_MEDIUM, paint);

		if (ALPHA_SPEED > 50) {
			Paint paint1 = new Paint();
			paint1.setTypeface(Const.FONT_SETTING);
			paint1.setTextSize(Const.FONT_SIZE_MEDIUM);
			paint1.setColor(Color.argb(ALPHA_SPEED, 255, 255, 255));
			float tW = paint1.measureText(MSG_SPEED);
			// The head segment supplies the popup position, using the measured text width and
			// height.
			canvas.drawText(MSG_SPEED, cars.get(0).getDirectionStringPosX(tW),
					cars.get(0).getDirectionStringPosY(Const.FONT_SIZE_MEDIUM), paint1);
			ALPHA_SPEED = ALPHA_SPEED - 50;
		} else {
			ALPHA_SPEED = -1;
			if (ALPHA_ADDSCORE > 50) {
				Paint paint1 = new Paint();
				paint1.setTypeface(Const.FONT_SETTING);
				paint1.setTextSize(Const.FONT_SIZE_MEDIUM);
				paint1.setColor(Color.argb(ALPHA_ADDSCORE, 255, 255, 255));
				canvas.drawText("+" + String.valueOf(ADD_SCORE), Const.WIDTH - Const.FONT_SIZE_MEDIUM * 10 + dW,
						Const.FONT_SIZE_MEDIUM, paint1);
				ALPHA_ADDSCORE = ALPHA_ADDSCORE - 50;
			} else
				ALPHA_ADDSCORE = -1;
		}
	}

	/**
	 * Runs from render when the goal is reached. It stops the thread, unlocks the achievement for
	 * the cleared level if the games client is connected, and draws the clear message. The
	 * Continue hit box is the width of "Continue?" and runs from one line above the first message
	 * to below the prompt.
	 */
	private void gameEnding(Canvas canvas) {
		float width;
		pause();
		if (main.mGoogleApiClient.isConnected()) {
			unlockAchievement(GAME_LEVEL + 1);
		}
		if (GAME_LEVEL + 1 == Const.GAME_LEVEL.length) {
			String msg1 = "Congratulations!!!";
			String msg2 = "All stages finished.";
			String msg3 = "Continue?";
			Paint paint = new Paint();
			paint.setColor(Const.COLOR_WHITE);
			paint.setTypeface(Const.MAIN_MENU);
			paint.setTextSize(Const.FONT_SIZE_BIG);
			width = paint.measureText(msg1);
			canvas.drawText(msg1, ((Const.WIDTH - width) / 2), (Const.HEIGHT - 30) / 2, paint);
			width = paint.measureText(msg2);
			canvas.drawText(msg2, ((Const.WIDTH - width) / 2), (Const.HEIGHT - 30) / 2 + Const.FONT_SIZE_BIG, paint);
			width = paint.measureText(msg3);
			canvas.drawText(msg3, ((Const.WIDTH - width) / 2), (Const.HEIGHT - 30) / 2 + Const.FONT_SIZE_BIG * 2, paint);
			continueRect.set((int) (Const.WIDTH - width) / 2, (int) ((Const.HEIGHT - 30) / 2
					- Const.FONT_SIZE_BIG), (int) (Const.WIDTH + width) / 2, (int) ((Const.HEIGHT - 30) / 2
					+ Const.FONT_SIZE_BIG * 3));
		} else {
			String msg1 = "LEVEL " + String.valueOf(GAME_LEVEL + 1) + " Clear!";
			String msg3 = "Continue?";
			Paint paint = new Paint();
			paint.setColor(Const.COLOR_WHITE);
			paint.setTypeface(Const.MAIN_MENU);
			paint.setTextSize(Const.FONT_SIZE_BIG);
			width = paint.measureText(msg1);
			canvas.drawText(msg1, ((Const.WIDTH - width) / 2), (Const.HEIGHT - 30) / 2, paint);
			width = paint.measureText(msg3);
			canvas.drawText(msg3, ((Const.WIDTH - width) / 2), (Const.HEIGHT - 30) / 2 + Const.FONT_SIZE_BIG, paint);
			continueRect.set((int) (Const.WIDTH - width) / 2, (int) ((Const.HEIGHT - 30) / 2
					- Const.FONT_SIZE_BIG), (int) (Const.WIDTH + width) / 2, (int) ((Const.HEIGHT - 30) / 2
					+ Const.FONT_SIZE_BIG * 2));
		}
	}

	/**
	 * Levels 1 to 5 map to achievement strings; any other number unlocks nothing.
	 */
	private void unlockAchievement(int i) {
		if (i == 1) {
			Games.Achievements.unlock(main.mGoogleApiClient, main.getString(R.string.achievement_level1_clear));
		} else if (i == 2) {
			Games.Achievements.unlock(main.mGoogleApiClient, main.getString(R.string.achievement_level2_clear));
		} else if (i == 3) {
			Games.Achievements.unlock(main.mGoogleApiClient, main.getString(R.string.achievement_level3_clear));
		} else if (i == 4) {
			Games.Achievements.unlock(main.mGoogleApiClient, main.getString(R.string.achievement_level4_clear));
		} else if (i == 5) {
			Games.Achievements.unlock(main.mGoogleApiClient, main.getString(R.string.achievement_level5_clear));
		}
	}

	/**
	 * After the last row of Const.GAME_LEVEL play wraps to row 0; otherwise it moves to the next
	 * row. The goal and colour follow the new row.
	 */
	private synchronized void nextLevel() {
		if ((Const.GAME_LEVEL.length - 1) == GAME_LEVEL) {
			GAME_LEVEL = 0;
			Const.GOAL_DOTS = Const.GAME_LEVEL[GAME_LEVEL][Const.EnmGAME_LEVEL.ADD.ordinal()]
					* Const.GAME_LEVEL[GAME_LEVEL][Const.EnmGAME_LEVEL.GOAL_APPLES.ordinal()]
					+ Const.GAME_LEVEL[GAME_LEVEL][Const.EnmGAME_LEVEL.TAIL.ordinal()] + 2;
		} else {
			GAME_LEVEL++;
			Const.GOAL_DOTS = Const.GAME_LEVEL[GAME_LEVEL][Const.EnmGAME_LEVEL.ADD.ordinal()]
					* Const.GAME_LEVEL[GAME_LEVEL][Const.EnmGAME_LEVEL.GOAL_APPLES.ordinal()]
					+ Const.GAME_LEVEL[GAME_LEVEL][Const.EnmGAME_LEVEL.TAIL.ordinal()] + 2;
		}
		Const.COLOR_BALL = Const.COLOR_LEVEL[GAME_LEVEL];
	}

	/**
	 * 遊戲結束
	 * 
	 * @param canvas
	 */
	public void gameOver(Canvas canvas) {
		String rst = main.setHighScore(SCORE, GAME_LEVEL + 1, infinite);
		SCORE = 0;
		pause();
		setInGame(false);
		Log.i(getClass().getName(), "gameOver!!!");
		String msg = "Game Over";
		Paint paint = new Paint();
		paint.setColor(Const.COLOR_WHITE);
		paint.setTypeface(Const.MAIN_MENU);
		paint.setTextSize(Const.FONT_SIZE_BIG);
		float width = paint.measureText(msg);
		// line++ steps the baseline down one big font per text line. continueRect then spans from
		// one line above "Game Over" to the line after "Continue?".
		int line = 0;
		canvas.drawText(msg, ((Const.WIDTH - width) / 2), (Const.HEIGHT - 30) / 2
				+ Const.FONT_SIZE_BIG * line++, paint);

		String msgRetry = "Continue?";
		width = paint.measureText(msgRetry);
		paint.setTypeface(Const.MAIN_MENU_SMALL);
		canvas.drawText(msgRetry, ((Const.WIDTH - width) / 2), (Const.HEIGHT - 30) / 2
				+ Const.FONT_SIZE_BIG * line++, paint);
		continueRect.set((int) (Const.WIDTH - width) / 2, (int) ((Const.HEIGHT - 30) / 2
				- Const.FONT_SIZE_BIG), (int) (Const.WIDTH + width) / 2,
				(int) ((Const.HEIGHT - 30) / 2 + Const.FONT_SIZE_BIG * line++));
		// setHighScore can return a message, which is shown on an extra line when it is non-empty.
		if (rst != null && !"".equals(rst)) {
			width = paint.measureText(rst);
			paint.setTypeface(Const.MAIN_MENU_SMALL);
			canvas.drawText(rst, ((Const.WIDTH - width) / 2), (Const.HEIGHT - 30) / 2 + Const.FONT_SIZE_BIG * line++,
					paint);
		}
	}

	/**
	 * Stops the thread and draws a pause overlay whose hit box is sized from the width of the
	 * title text.
	 */
	private void gamePause(Canvas canvas) {
		pause();
		String msg = "Game Paused";
		Paint paint = new Paint();
		paint.setColor(Const.COLOR_WHITE);
		paint.setTypeface(Const.MAIN_MENU);
		paint.setTextSize(Const.FONT_SIZE_BIG);
		float width = paint.measureText(msg);
		canvas.drawText(msg, ((Const.WIDTH - width) / 2), (Const.HEIGHT - 30) / 2, paint);

		String msgRetry = "Ruseme?";
		paint.setTypeface(Const.MAIN_MENU_SMALL);
		canvas.drawText(msgRetry, ((Const.WIDTH - width) / 2),
				(Const.HEIGHT - 30) / 2 + Const.FONT_SIZE_BIG, paint);
		continueRect.set((int) (Const.WIDTH - width) / 2, (int) ((Const.HEIGHT - 30) / 2
				- Const.FONT_SIZE_BIG), (int) (Const.WIDTH + width) / 2,
				(int) ((Const.HEIGHT - 30) / 2 + Const.FONT_SIZE_BIG * 2));
	}

	/**
	 * Stretches to exactly newWidth by newHeight without keeping aspect ratio. The source is drawn
	 * centred on the target's middle and scaled about that middle. For example, 200x100 into 40x40
	 * gives ratios 0.2 and 0.4, and x from -80 to 120 maps to 20 + (x - 20) * 0.2, which is 0 to
	 * 40.
	 */
	public Bitmap BITMAP_RESIZER(Bitmap bitmap, int newWidth, int newHeight) {
		Bitmap scaledBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);

		float ratioX = newWidth / (float) bitmap.getWidth();
		float ratioY = newHeight / (float) bitmap.getHeight();
		float middleX = newWidth / 2.0f;
		float middleY = newHeight / 2.0f;

		Matrix scaleMatrix = new Matrix();
		scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

		Canvas canvas = new Canvas(scaledBitmap);
		canvas.setMatrix(scaleMatrix);
		canvas.drawBitmap(bitmap, middleX - (bitmap.getWidth() / 2), middleY - (bitmap.getHeight() / 2), new Paint(
				Paint.FILTER_BITMAP_FLAG));

		return scaledBitmap;

	}

	/**
	 * These static accessors reach the fade state shared by every panel.
	 */
	public static int getAlphaDirection() {
		return ALPHA_DIRECTION;
	}

	public static void setAlphaDirection(int alphaDirection) {
		ALPHA_DIRECTION = alphaDirection;
	}

	public static int getAlphaSpeed() {
		return ALPHA_SPEED;
	}

	public static void setAlphaSpeed(int alphaSpeed) {
		ALPHA_SPEED = alphaSpeed;
	}

	public static String getMsgSpeed() {
		return MSG_SPEED;
	}

	public static void setMsgSpeed(String msgSpeed) {
		MSG_SPEED = msgSpeed;
	}

	public int getRAND_POS() {
		return RAND_POS;
	}

	public int getShowDotsCount() {
		return showDotsCount;
	}

	public int getSpeedLevel() {
		return SPEED_LEVEL;
	}

	public void setSpeedLevel(int speedLevel) {
		this.SPEED_LEVEL = speedLevel;
	}

	public void setShowDotsCount(int showDotsCount) {
		this.showDotsCount = showDotsCount;
	}

	/**
	 * Returns the live list that move and render work on.
	 */
	public ArrayList<Car> getCars() {
		return cars;
	}

	public void setCars(ArrayList<Car> cars) {
		this.cars = cars;
	}

	public int getDots() {
		return dots;
	}

	/**
	 * move, checkApple and render index cars up to dots - 1, so a value above cars.size() makes
	 * them throw.
	 */
	public void setDots(int dots) {
		this.dots = dots;
	}

	public float getApple_x() {
		return apple_x;
	}

	public void setApple_x(float apple_x) {
		this.apple_x = apple_x;
	}

	public float getApple_y() {
		return apple_y;
	}

	public float getHeart_x() {
		return heart_x;
	}

	public void setHeart_x(float heart_x) {
		this.heart_x = heart_x;
	}

	public float getHeart_y() {
		return heart_y;
	}

	public void setHeart_y(float heart_y) {
		this.heart_y = heart_y;
	}

	public void setApple_y(float apple_y) {
		this.apple_y = apple_y;
	}

	public Queue<Integer> getKeyQue() {
		return keyQue;
	}

	public void setKeyQue(Queue<Integer> keyQue) {
		this.keyQue = keyQue;
	}

	public boolean isLeft() {
		return left;
	}

	public void setLeft(boolean left) {
		this.left = left;
	}

	public boolean isRight() {
		return right;
	}

	public void setRight(boolean right) {
		this.right = right;
	}

	public boolean isUp() {
		return up;
	}

	public void setUp(boolean up) {
		this.up = up;
	}

	public boolean isDown() {
		return down;
	}

	public void setDown(boolean down) {
		this.down = down;
	}

	public GestureDetector getmGesDetect() {
		return mGesDetect;
	}

	public void setmGesDetect(GestureDetector mGesDetect) {
		this.mGesDetect = mGesDetect;
	}

	public MainThread getThread() {
		return thread;
	}

	public void setThread(MainThread thread) {
		this.thread = thread;
	}

	/**
	 * ALLOWED_DIFF is 0, so any non-zero distance from the head picks a turn.
	 */
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {

		float ALLOWED_DIFF = 0;

		/**
		 * Returning true here lets the detector report the rest of the gesture.
		 */
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		/**
		 * The second tap of a double tap is handled as one more single tap.
		 */
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			Log.i(getClass().getName(), "onDoubleTap!!!");
			onSingleTapUp(e);
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// While play is stopped (game over, level clear or pause), taps only act inside
			// continueRect.
			if (!inGame || !thread.isAlive()) {

				Log.i(getClass().getName(), " e.x=" + e.getX());
				Log.i(getClass().getName(), " e.y=" + e.getY());
				Log.i(getClass().getName(), " continueRect.left=" + continueRect.left);
				Log.i(getClass().getName(), " continueRect.right=" + continueRect.right);
				Log.i(getClass().getName(), " continueRect.top=" + continueRect.top);
				Log.i(getClass().getName(), " continueRect.bottom=" + continueRect.bottom);

				// 點到 Continue 區域：遊戲結束則重新開始，過關則進入下一關
				if (e.getX() >= continueRect.left && e.getX() <= continueRect.right && e.getY() >= continueRect.top
						&& e.getY() <= continueRect.bottom) {
					// After a crash the game restarts at level 0; after a clear it advances with
					// nextLevel. SCORE is not reset here, so a level clear keeps it.
					if (!inGame) {
						GAME_LEVEL = 0;
						if (infinite) {
							Const.GOAL_DOTS = Const.ALL_DOTS;
						} else {
							Const.GOAL_DOTS = Const.GAME_LEVEL[GAME_LEVEL][Const.EnmGAME_LEVEL.ADD.ordinal()]
									* Const.GAME_LEVEL[GAME_LEVEL][Const.EnmGAME_LEVEL.GOAL_APPLES.ordinal()]
									+ Const.GAME_LEVEL[GAME_LEVEL][Const.EnmGAME_LEVEL.TAIL.ordinal()] + 2;
							Log.i(getClass().getName(), "ALL_DOTS=" + Const.ALL_DOTS);
							Const.COLOR_BALL = Const.COLOR_LEVEL[GAME_LEVEL];
						}
					} else {
						nextLevel();
					}
					// Rebuilds the snake, resets speed to 5 and starts a new thread.
					initGameAndStartThread();
				}
			} else {
				Log.i(getClass().getName(), "thread=" + thread.getState());
				// A tap turns perpendicular to the current motion. When moving up or down, or when
				// no flag is set yet, the tap's side of the head chooses left or right. Otherwise
				// its height chooses up or down. For example, moving right, a tap above the head
				// queues UP, and a tap level with the head is ignored.
				float X_DISTANCE = Math.abs(e.getX() - cars.get(0).getX());
				float Y_DISTANCE = Math.abs(e.getY() - cars.get(0).getY());
				if (!left && !right) {
					if (X_DISTANCE > ALLOWED_DIFF)
						if (e.getX() < cars.get(0).getX())
							addKeyQue(Const.ARROW_LEFT);
						else
							addKeyQue(Const.ARROW_RIGHT);
				} else {
					if (Y_DISTANCE > ALLOWED_DIFF)
						if (e.getY() < cars.get(0).getY())
							addKeyQue(Const.ARROW_UP);
						else
							addKeyQue(Const.ARROW_DOWN);
				}
			}
			return true;
		}
	}
}
