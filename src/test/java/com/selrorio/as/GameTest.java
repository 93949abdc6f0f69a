/*
 * Robolectric tests that play the snake game frame by frame. Each test starts MainActivity through
 * Host and presses Start, which begins the panel's loop. Most tests then stop that loop and step
 * the game themselves with Host.frame, which runs check, then move, then render. Assertions read
 * the strings that Host's canvas recorded from drawText and the pixels of its Bitmap. texts is
 * cleared at the start of every frame, so it holds only the latest frame. Tests also change static
 * Const values such as GOAL_DOTS in place.
 */
package com.selrorio.as;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.selrorio.as.model.Car;
import com.selrorio.as.model.Const;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {
	/**
	 * This is the cell size the tests expect from the default dot size, and one move shifts the
	 * head by exactly this much.
	 */
	private static final float DOT = 40;
	private final Host host = new Host(1080, 1920);
	private MainActivity main;

	@Before
	public void start() {
		main = Host.start().get();
	}

	private static Car head(MainGamePanel panel) {
		return panel.getCars().get(0);
	}

	/**
	 * Down, move and up are sent 40 ms apart through dispatchTouchEvent, so the panel's own
	 * listeners see a whole gesture. Equal start and end points make a tap.
	 */
	private static void touch(MainGamePanel panel, float x1, float y1, float x2, float y2) {
		long t = SystemClock.uptimeMillis();
		panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
		panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x2, y2, 0));
	}

	private static void tapContinue(MainGamePanel panel) {
		// These tests tap this point to accept Continue after a level clear or a game over.
		touch(panel, 540, 945, 540, 945);
	}

	/**
	 * Lays the apple on the cell ahead of the head (moving right or down) and plays until it is
	 * eaten.
	 */
	private void eatApple(MainGamePanel panel) {
		// The offset is added only when moving right or down, so the apple lands one cell ahead of
		// the head. The first frame moves the head onto the apple, and the second frame's check
		// eats it.
		panel.setApple_x(head(panel).getX() + (panel.isRight() ? DOT : 0));
		panel.setApple_y(head(panel).getY() + (panel.isDown() ? DOT : 0));
		host.frame(panel);
		host.frame(panel);
	}

	private void playUntil(MainGamePanel panel, String text) {
		// This runs at most 60 frames and stops at the first frame that drew the wanted text, so
		// texts still holds that frame for later assertions.
		for (int i = 0; i < 60 && !host.texts.contains(text); i++)
			host.frame(panel);
		assertTrue(text, host.texts.contains(text));
	}

	@Test
	public void startGameRunsTheLoopAndDrawsTheBoard() throws Exception {
		MainGamePanel panel = host.createSurface(main);
		assertSame(panel, ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0));
		assertTrue(panel.getThread().isAlive());
		// The loop is paused and its thread joined before the board is read, so the thread cannot
		// move the snake during the assertions.
		Host.stopLoop(panel);
		assertEquals(Const.TAIL_LEN + 1, panel.getCars().size());
		float ax = panel.getApple_x(), ay = panel.getApple_y();
		// The apple stays one cell inside every edge: 1080 - 40 = 1040 and 1920 - 40 = 1880.
		assertTrue(ax >= DOT && ax <= 1040 && ay >= DOT && ay <= 1880);
		for (Car car : panel.getCars()) {
			assertEquals(Const.ARROW_RIGHT, car.getDirection());
			assertFalse(car.getX() == ax && car.getY() == ay);
		}
		panel.render(host.canvas);
		// "Dots: 6/27" is the six starting segments against level 1's goal of 27.
		for (String text : new String[] { "Lv: 1", "Speed: 4", "Dots: 6/27", "Score: 0" })
			assertTrue(text, host.texts.contains(text));
		// The apple's centre is red and 10 px behind the head's centre shows the level-1 colour. A
		// point up and ahead of the head is white, and the left edge at mid-height is grey.
		assertEquals(Color.rgb(230, 20, 20), host.bitmap.getPixel((int) ax, (int) ay));
		Car head = head(panel);
		assertEquals(Const.COLOR_LEVEL[0], host.bitmap.getPixel((int) head.getX() - 10, (int) head.getY()));
		assertEquals(Color.WHITE, host.bitmap.getPixel((int) head.getX() + 26, (int) head.getY() - 17));
		assertEquals(Color.GRAY, host.bitmap.getPixel(5, 960));
	}

	@Test
	public void swipesAndTapsSteerTheSnake() throws Exception {
		MainGamePanel panel = host.startGame(main);
		touch(panel, 500, 500, 500, 900);
		host.frame(panel);
		assertEquals(Const.ARROW_DOWN, head(panel).getDirection());
		// Swiping along the current heading keeps the direction, sets speed level 4 and shows
		// FASTER. Swiping against the heading does not reverse the snake; it sets level 5 and
		// shows SLOWER.
		touch(panel, 500, 500, 500, 900);
		assertEquals(4, panel.getSpeedLevel());
		assertEquals("FASTER", MainGamePanel.getMsgSpeed());
		touch(panel, 500, 900, 500, 500);
		assertEquals(5, panel.getSpeedLevel());
		assertEquals("SLOWER", MainGamePanel.getMsgSpeed());
		assertTrue(panel.isDown());
		host.frame(panel);
		// The speed message appears on the next rendered frame.
		assertTrue(host.texts.contains("SLOWER"));

		// The panel is resumed before a tap 200 px left of the head turns the snake left. stopLoop
		// then pauses the panel and joins its thread.
		panel.resume();
		touch(panel, head(panel).getX() - 200, 960, head(panel).getX() - 200, 960);
		assertTrue(panel.isLeft());
		Host.stopLoop(panel);
	}

	@Test
	public void eatingAnAppleGrowsTheSnakeAndScores() throws Exception {
		MainGamePanel panel = host.startGame(main);
		eatApple(panel);
		// At level 1 one apple adds 10 segments.
		assertEquals(6 + 10, panel.getCars().size());
		// (int) (10 * 6 / 80f) + (7 - 5) * 5
		assertEquals(10, panel.getScore());
		assertTrue(shadowOf(panel.soundPool).wasResourcePlayed(R.raw.coin_1));
		for (Car car : panel.getCars())
			assertFalse(car.getX() == panel.getApple_x() && car.getY() == panel.getApple_y());
		// The shown dot count rises one per frame toward the new length: 7 right after eating, 8
		// one frame later.
		assertEquals(7, panel.getShowDotsCount());
		host.frame(panel);
		assertEquals(8, panel.getShowDotsCount());
	}

	@Test
	public void clearingALevelLeadsToTheNextAndTheLastBackToTheFirst() throws Exception {
		MainGamePanel panel = host.startGame(main);
		// The snake turns down first, so eatApple puts each apple straight below the head. Three
		// apples pass level 1's goal of 27.
		panel.addKeyQue(Const.ARROW_DOWN);
		for (int i = 0; i < 3; i++)
			eatApple(panel);
		playUntil(panel, "LEVEL 1 Clear!");
		assertTrue(host.texts.contains("Continue?"));
		tapContinue(panel);
		Host.stopLoop(panel);
		assertEquals(1, panel.getGameLevel());
		// For level index 1 the goal is 20 * 3 + 6 + 2 = 68, the ball takes COLOR_LEVEL[1], and
		// the snake restarts with 7 segments.
		assertEquals(20 * 3 + 6 + 2, Const.GOAL_DOTS);
		assertEquals(Const.COLOR_LEVEL[1], Const.COLOR_BALL);
		assertEquals(7, panel.getCars().size());

		// Level index 4 with its goal cut to 7, the current length, makes the next frames clear
		// the final level. Continue then wraps to level 0 with goal 27.
		panel.setGameLevel(4);
		Const.GOAL_DOTS = 7;
		playUntil(panel, "Congratulations!!!");
		tapContinue(panel);
		Host.stopLoop(panel);
		assertEquals(0, panel.getGameLevel());
		assertEquals(27, Const.GOAL_DOTS);
	}

	@Test
	public void hittingTheWallEndsTheGameAndStoresTheScore() throws Exception {
		MainGamePanel panel = host.startGame(main);
		eatApple(panel);
		// The next apple is placed at random; off the board, it can't lie in the snake's way.
		panel.setApple_x(0);
		playUntil(panel, "Game Over");
		assertTrue(host.texts.contains("Continue?"));
		// The high score line pads the score to five characters and names the level Lv1.
		assertTrue(host.texts.contains("You got 10 point."));
		assertTrue(main.getSharedPreferences(MainActivity.GAME_PREFS, 0).getString("highScores", "")
				.endsWith(" -    10 - Lv1"));
		// Continue after Game Over starts a new game at level 0, score 0, with six segments.
		tapContinue(panel);
		Host.stopLoop(panel);
		assertTrue(panel.isInGame());
		assertEquals(0, panel.getGameLevel());
		assertEquals(0, panel.getScore());
		assertEquals(6, panel.getCars().size());
	}

	@Test
	public void infiniteModeGrowsWithLengthAndAHeartHalvesTheSnake() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("infinite", true).commit();
		MainGamePanel panel = host.startGame(main);
		// Infinite mode is set before Start, so the new game reads it.
		assertEquals(27 * 48, Const.GOAL_DOTS);
		assertTrue(host.texts.contains("Lv: ∞"));
		eatApple(panel);
		// (int) (6 / 80f * 3) + 40
		assertEquals(6 + 40, panel.getCars().size());
		// The apple is moved off the board so only the heart is met, and it cuts 46 segments to 46
		// / 2 + 1 = 24.
		panel.setApple_x(0);
		panel.setHeart(true);
		panel.setHeart_x(head(panel).getX() + DOT);
		panel.setHeart_y(head(panel).getY());
		host.frame(panel);
		host.frame(panel);
		assertEquals(46 / 2 + 1, panel.getCars().size());
	}

	@Test
	public void turnsQueueOnePerMoveAndSpeedStaysWithinTheDelays() throws Exception {
		MainGamePanel panel = host.startGame(main);
		panel.addKeyQue(Const.ARROW_UP);
		panel.addKeyQue(Const.ARROW_UP);
		panel.addKeyQue(Const.ARROW_LEFT);
		panel.addKeyQue(Const.ARROW_DOWN);
		// The repeated UP is not queued. The first frame takes UP, which moves the head up one
		// cell, and the second frame takes LEFT.
		assertEquals(3, panel.getKeyQue().size());
		float x = head(panel).getX(), y = head(panel).getY();
		host.frame(panel);
		assertEquals(Const.ARROW_UP, head(panel).getDirection());
		assertEquals(x, head(panel).getX(), 0);
		assertEquals(y - DOT, head(panel).getY(), 0);
		host.frame(panel);
		assertEquals(Const.ARROW_LEFT, head(panel).getDirection());
		// While the snake heads left, extra LEFT presses drive the speed level down to 0 and RIGHT
		// presses drive it up to DELAY.length - 1. Neither goes past the table, and no RIGHT is
		// queued.
		for (int i = 0; i < 12; i++)
			panel.addKeyQue(Const.ARROW_LEFT);
		assertEquals(0, panel.getSpeedLevel());
		for (int i = 0; i < 12; i++)
			panel.addKeyQue(Const.ARROW_RIGHT);
		assertEquals(Const.DELAY.length - 1, panel.getSpeedLevel());
		assertFalse(panel.getKeyQue().contains(Const.ARROW_RIGHT));
	}

	/**
	 * This puts the head at (x, y) heading right and returns check's verdict. inGame is set first
	 * so that an earlier failed check does not carry over.
	 */
	private static boolean alive(MainGamePanel panel, float x, float y) {
		panel.getCars().set(0, new Car(x, y, Const.ARROW_RIGHT));
		panel.setInGame(true);
		return panel.check();
	}

	@Test
	public void theSnakeDiesOnItsBodyAndOutsideTheWalls() throws Exception {
		MainGamePanel panel = host.startGame(main);
		eatApple(panel);
		// After one apple the snake has 16 segments, so turning down, left and then up steers the
		// head back into its own body.
		for (int key : new int[] { Const.ARROW_DOWN, Const.ARROW_LEFT, Const.ARROW_UP }) {
			panel.addKeyQue(key);
			host.frame(panel);
		}
		host.frame(panel);
		assertTrue(host.texts.contains("Game Over"));
		tapContinue(panel);
		Host.stopLoop(panel);
		// Cells one DOT inside each wall are alive, while the wall cells at 0 and at the far edges
		// end the game.
		assertTrue(alive(panel, 40, 960) && alive(panel, 1040, 960) && alive(panel, 540, 40) && alive(panel, 540, 1880));
		assertFalse(alive(panel, 0, 960) || alive(panel, 1080, 960) || alive(panel, 540, 0) || alive(panel, 540, 1920));
	}
}
