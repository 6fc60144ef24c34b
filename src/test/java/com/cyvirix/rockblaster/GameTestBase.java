package com.cyvirix.rockblaster;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts Game as the host does, on a 480x320 screen whose surface the real GameThread draws on,
 * and plays it through touches and dialogs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land", shadows = GameSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class GameTestBase {
	final Context context = RuntimeEnvironment.getApplication();
	ActivityController<Game> controller;
	Game game;
	GamePanel panel;
	GameSurface.Screen screen;

	void launch() {
		controller = Robolectric.buildActivity(Game.class).setup();
		game = controller.get();
		ViewGroup content = game.findViewById(android.R.id.content);
		panel = (GamePanel) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		screen = (GameSurface.Screen) panel.getHolder();
		screen.create();
	}

	// Launches the game and dismisses its level message, as a player would
	void play() {
		launch();
		dismissLevelMessage();
	}

	void dismissLevelMessage() {
		CustomDialog message = (CustomDialog) awaitDialog(CustomDialog.class);
		message.findViewById(R.id.custom_dialog_ok_button).performClick();
		await(() -> panel.message == null && rocks().size() > 0);
	}

	@After
	public void stopGame() {
		if (screen != null) {
			screen.destroy();
		}
		Utils.stopMusic();
	}

	void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 5000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			sleep(5);
		}
	}

	void frames(int count) {
		int target = screen.frames + count;
		await(() -> screen.frames >= target);
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	// The last dialog of that type that is showing
	Dialog awaitDialog(Class<? extends Dialog> type) {
		Dialog[] found = new Dialog[1];
		await(() -> {
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				if (type.isInstance(dialog) && dialog.isShowing()) {
					found[0] = dialog;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	// The prompt showing the given text
	CustomPrompt awaitPrompt(int text) {
		CustomPrompt prompt = (CustomPrompt) awaitDialog(CustomPrompt.class);
		TextView message = prompt.findViewById(R.id.custom_msg);
		await(() -> context.getString(text).equals(message.getText().toString()));
		return prompt;
	}

	void touch(int action, float x, float y) {
		panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	// Moves every rock to the middle of the screen, clear of the top left corner and the button
	// row, where a rock would take the touch
	void clearCorner() {
		for (Graphic rock : rocks()) {
			rock.locationX = 300;
			rock.locationY = 120;
		}
	}

	// Taps the centre of one of the panel's buttons
	void tapButton(String name) {
		Graphic button = field(name);
		synchronized (screen) {
			clearCorner();
			tap(button.locationX + button.width / 2f, button.locationY + button.height / 2f);
		}
	}

	<T> T field(String name) {
		return ReflectionHelpers.getField(panel, name);
	}

	List<Graphic> rocks() {
		return field("rocks");
	}

	// Sends one rock off the left edge seven times: seven misses
	void missSevenTimes() {
		for (int miss = 1; miss <= 7; miss++) {
			synchronized (screen) {
				rocks().get(0).locationX = -1000;
			}
			int expected = miss;
			if (miss < 7) {
				await(() -> ReflectionHelpers.<Integer>getStaticField(GamePanel.class, "missed_targets") == expected);
			}
		}
	}
}
