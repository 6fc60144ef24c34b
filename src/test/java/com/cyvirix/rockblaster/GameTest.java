/*
 * Plays the real game end to end under Robolectric, with GameTestBase launching Game and driving
 * touches and dialogs. The game loop runs on its own thread. Test-thread changes to sprites and
 * taps are therefore wrapped in synchronized(screen), the holder the loop locks for each frame, so
 * they never land mid-frame. Private panel state is read or set by reflection to force cases such
 * as a level's last target or a due ad time.
 */
package com.cyvirix.rockblaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ads.InterstitialAd;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class GameTest extends GameTestBase {

	@Before
	public void musicCanPlay() {
		// Registers the music resource with ShadowMediaPlayer (2000 ms long, no preparation delay)
		// so the player can be created and started.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + R.raw.drifted),
				new ShadowMediaPlayer.MediaInfo(2000, 0));
	}

	SharedPreferences prefs() {
		return context.getSharedPreferences(Constants.PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	MediaPlayer music() {
		// Null whenever Utils has stopped the music.
		return ReflectionHelpers.getStaticField(Utils.class, "player");
	}

	View banner() {
		ViewGroup content = game.findViewById(android.R.id.content);
		// The banner is the FrameLayout's second child because Game adds the panel first.
		return ((ViewGroup) content.getChildAt(0)).getChildAt(1);
	}

	// Puts a rock of the given size at (x, y) and taps its centre
	void hitRock(int size, float x, float y) {
		Bitmap[] sizes = field("bmRocks");
		Graphic rock = rocks().get(0);
		rock.bitmap = sizes[size];
		rock.locationX = x;
		rock.locationY = y;
		tap(x + rock.width / 2f, y + rock.height / 2f);
	}

	@Test
	public void startsAtTheSavedLevelAndPlaysOnceItsMessageIsDismissed() {
		prefs().edit().putInt(Constants.LEVEL, 4).commit();
		launch();

		CustomDialog message = (CustomDialog) awaitDialog(CustomDialog.class);
		assertEquals("Level 4", ((TextView) message.findViewById(R.id.custom_dialog_text)).getText().toString());
		// Frames keep coming while the message is up, yet no rocks appear until OK is pressed.
		frames(3);
		assertTrue(rocks().isEmpty());

		message.findViewById(R.id.custom_dialog_ok_button).performClick();
		// Dismissing the level message releases three rocks.
		await(() -> rocks().size() == 3);
		assertEquals(4, panel.gameLevel);
	}

	@Test
	public void rocksMoveAndSpinAndSevenMissesEndTheGame() {
		prefs().edit().putInt(Constants.LEVEL, 2).commit();
		play();
		Graphic rock = rocks().get(0);
		float x;
		float y;
		// Both coordinates are read under the lock so they come from the same frame.
		synchronized (screen) {
			x = rock.locationX;
			y = rock.locationY;
		}
		frames(5);
		synchronized (screen) {
			assertTrue(rock.locationX != x || rock.locationY != y);
			float[] centre = {rock.width / 2f, rock.height / 2f};
			// Spin rotates about the bitmap centre and then translates to the location, so the
			// centre always maps to location plus half size; with a 40x40 rock at (100, 50) it
			// lands on (120, 70) at any angle.
			rock.matrix.mapPoints(centre);
			assertEquals(rock.locationX + rock.width / 2f, centre[0], 0.01);
			assertEquals(rock.locationY + rock.height / 2f, centre[1], 0.01);
			assertFalse(rock.matrix.isIdentity());
		}

		missSevenTimes();
		CustomPrompt gameOver = awaitPrompt(R.string.game_over_text);
		// Waits 200 ms to show the loop, still checking each frame, raises the game-over prompt
		// only once.
		sleep(200);
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof CustomPrompt).count());

		// Yes starts over from level 1.
		gameOver.findViewById(R.id.custom_prompt_yes_btn).performClick();
		CustomDialog message = (CustomDialog) awaitDialog(CustomDialog.class);
		assertEquals("Level 1", ((TextView) message.findViewById(R.id.custom_dialog_text)).getText().toString());
		dismissLevelMessage();

		missSevenTimes();
		// No ends the game and leads to the upsell.
		awaitPrompt(R.string.game_over_text).findViewById(R.id.custom_prompt_no_btn).performClick();
		awaitDialog(EndOfGameUpSell.class);
	}

	@Test
	public void aHitExplodesSplitsAndScoresTheRock() {
		play();
		SoundPool sounds = field("_soundPool");
		Bitmap[] sizes = field("bmRocks");
		synchronized (screen) {
			hitRock(3, 200, 120);
			// One tap fires one laser, taking the strip from 12 to 11. The largest-index rock
			// splits into two of the next size at the same x and scores 1 point.
			assertEquals(11, this.<List<Graphic>>field("lasers").size());
			assertEquals(1, this.<List<Graphic>>field("laserfire").size());
			assertEquals(4, this.<List<Graphic>>field("explosions").size());
			assertEquals(2, rocks().stream().filter(r -> r.bitmap == sizes[2] && r.locationX == 200).count());
			List<Graphic> popups = field("scores");
			assertSame(field("bmOneText"), popups.get(0).bitmap);
			assertEquals(1, panel.score);
			assertEquals("Score: 1", field("scoreMessage").toString());
		}
		assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.gun));
		assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.explode));
		// Awaited rather than asserted under the lock, as the high score and its text change on a
		// later pass.
		await(() -> panel.highscore == 1 && "High Score: 1".equals(field("highScoreMessage").toString()));
	}

	@Test
	public void eachRockSizeScoresThePointsOfItsPopup() {
		play();
		String[] popups = {"bmFourText", "bmThreeText", "bmTwoText", "bmOneText"};
		for (int size = 0; size < 4; size++) {
			// Each hit can empty the field, so the next pass must bring a rock first.
			await(() -> !rocks().isEmpty());
			synchronized (screen) {
				int before = panel.score;
				hitRock(size, 20, 20);
				// Points are 4 minus the size index: size 0 scores 4 and size 3 scores 1, matching
				// the popup bitmap at the same index.
				assertEquals(before + 4 - size, panel.score);
				List<Graphic> scores = field("scores");
				assertSame(field(popups[size]), scores.get(scores.size() - 1).bitmap);
			}
		}
	}

	@Test
	public void anEmptyStripShowsTheSmallReloadIconUntilTheReloadButtonRefillsIt() {
		play();
		SoundPool sounds = field("_soundPool");
		List<Graphic> lasers = field("lasers");
		// Twelve taps on the empty top-left corner use up the whole strip.
		for (int shot = 0; shot < 12; shot++) {
			synchronized (screen) {
				clearCorner();
				tap(40, 40);
			}
		}
		assertTrue(lasers.isEmpty());

		Graphic reload = field("reloadBtn");
		synchronized (screen) {
			clearCorner();
			// With the strip empty, pressing the corner turns the reload icon yellow and plays the
			// reload sound but adds no lasers; release restores the plain icon.
			touch(MotionEvent.ACTION_DOWN, 40, 40);
		}
		assertSame(field("bmReloadYellow"), reload.bitmap);
		assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.reload));
		assertTrue(lasers.isEmpty());
		touch(MotionEvent.ACTION_UP, 40, 40);
		assertSame(field("bmReload"), reload.bitmap);

		synchronized (screen) {
			clearCorner();
			tapButton("reloadBtn");
		}
		// Only the reload button refills the strip to 12.
		assertEquals(12, lasers.size());
	}

	@Test
	public void enoughHitsMoveToTheNextLevelAndEveryThirdShowsTheInterstitial() {
		prefs().edit().putInt(Constants.LEVEL, 2).commit();
		play();
		// One target left, so the next hit ends the level.
		ReflectionHelpers.setField(panel, "targetsRemainingInRound", 1);
		synchronized (screen) {
			hitRock(3, 20, 20);
		}
		// The hit sets the next level's message, level and its 30 targets synchronously, within
		// the same touch.
		assertEquals("Level 3", panel.message);
		CustomDialog message = (CustomDialog) ShadowDialog.getLatestDialog();
		assertEquals(3, panel.gameLevel);
		assertEquals(30, (int) field("targetsRemainingInRound"));

		// Level 3 brings the interstitial, and the banner is hidden while it is up.
		InterstitialAd interstitial = (InterstitialAd) awaitDialog(InterstitialAd.class);
		assertTrue(game.interAdIsVisible);
		assertEquals(View.GONE, banner().getVisibility());
		interstitial.dismiss();
		await(() -> !game.interAdIsVisible);

		// After both dialogs close, the new level plays with three rocks.
		message.findViewById(R.id.custom_dialog_ok_button).performClick();
		await(() -> rocks().size() == 3);
	}

	@Test
	public void exitAsksFirstAndNoGoesOnPlaying() {
		play();
		tapButton("imgExit");
		CustomPrompt exit = awaitPrompt(R.string.exit_game_text);
		// Waits 50 ms for any frame in flight, then expects no new frames for 150 ms while the
		// prompt is up.
		sleep(50);
		int frames = screen.frames;
		sleep(150);
		assertEquals(frames, screen.frames);

		exit.findViewById(R.id.custom_prompt_no_btn).performClick();
		// No resumes drawing.
		frames(3);

		tapButton("imgExit");
		awaitPrompt(R.string.exit_game_text).findViewById(R.id.custom_prompt_yes_btn).performClick();
		awaitDialog(EndOfGameUpSell.class);
	}

	@Test
	public void theUpsellOpensEachGamesStorePageAndCloseEndsTheGame() {
		play();
		tapButton("imgExit");
		awaitPrompt(R.string.exit_game_text).findViewById(R.id.custom_prompt_yes_btn).performClick();
		EndOfGameUpSell upsell = (EndOfGameUpSell) awaitDialog(EndOfGameUpSell.class);

		int[] buttons = {R.id.target_shooter, R.id.rock_blaster, R.id.brick_buster, R.id.square_drop, R.id.cannon_wars, R.id.bunny_blaster};
		int[] pages = {R.string.play_store_target_shooter, R.string.play_store_air_defense, R.string.play_store_brick_buster,
				R.string.play_store_square_drop, R.string.play_store_cannon_wars, R.string.play_store_bunny_blaster};
		// The button and page arrays pair by index: each button starts an ACTION_VIEW intent for
		// its store page.
		for (int i = 0; i < buttons.length; i++) {
			upsell.findViewById(buttons[i]).performClick();
			Intent store = shadowOf(game).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, store.getAction());
			assertEquals(context.getString(pages[i]), store.getDataString());
		}

		upsell.findViewById(R.id.custom_prompt_no_btn).performClick();
		// Close finishes the activity.
		assertTrue(game.isFinishing());
	}

	@Test
	public void theSoundAndMusicButtonsToggle() {
		play();
		MediaPlayer first = music();
		assertTrue(first.isPlaying());

		tapButton("imgMute");
		assertSame(field("bmUnMute"), this.<Graphic>field("imgMute").bitmap);
		SoundPool sounds = field("_soundPool");
		synchronized (screen) {
			clearCorner();
			tap(40, 40);
		}
		// With sound off a shot still fires, but no gun sound plays.
		assertEquals(11, this.<List<Graphic>>field("lasers").size());
		assertFalse(shadowOf(sounds).wasResourcePlayed(R.raw.gun));

		tapButton("imgMusic");
		assertSame(field("bmUnMuteMusic"), this.<Graphic>field("imgMusic").bitmap);
		// Turning music off releases the player, leaving it in END, and clears the field; turning
		// it on again makes a new player.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertNull(music());

		tapButton("imgMusic");
		assertSame(field("bmMuteMusic"), this.<Graphic>field("imgMusic").bitmap);
		assertTrue(music().isPlaying());
	}

	@Test
	public void pauseStopsTheRocksUntilPressedAgain() {
		play();
		tapButton("imgPause");
		assertSame(field("bmResume"), this.<Graphic>field("imgPause").bitmap);
		Graphic rock = rocks().get(0);
		// Two frames let the pause take hold before the position is sampled.
		frames(2);
		float x = rock.locationX;
		float y = rock.locationY;
		frames(5);
		assertTrue(rock.locationX == x && rock.locationY == y);

		tapButton("imgPause");
		assertSame(field("bmPause"), this.<Graphic>field("imgPause").bitmap);
		float pausedX = rock.locationX;
		float pausedY = rock.locationY;
		frames(5);
		assertTrue(rock.locationX != pausedX || rock.locationY != pausedY);
	}

	@Test
	public void leavingPausesAndReturningAsksToResume() {
		play();
		// onPause prompts to resume, which sets pausePhysics, and the music stops.
		controller.pause();
		assertTrue((boolean) field("pausePhysics"));
		assertNull(music());

		controller.resume();
		// Yes clears the pause and restarts the music.
		awaitPrompt(R.string.resume_game_text).findViewById(R.id.custom_prompt_yes_btn).performClick();
		assertFalse((boolean) field("pausePhysics"));
		assertTrue(music().isPlaying());

		controller.pause();
		controller.resume();
		// No ends the game.
		awaitPrompt(R.string.resume_game_text).findViewById(R.id.custom_prompt_no_btn).performClick();
		awaitDialog(EndOfGameUpSell.class);
	}

	@Test
	public void returningWithTheInterstitialUpResumesAtOnce() {
		play();
		// With the interstitial up, leaving and returning shows no resume prompt: physics keeps
		// running and the interstitial stays the latest dialog.
		panel.ShowInterstitialAd();
		awaitDialog(InterstitialAd.class);
		controller.pause();
		controller.resume();
		frames(2);
		assertFalse((boolean) field("pausePhysics"));
		assertTrue(ShadowDialog.getLatestDialog() instanceof InterstitialAd);
	}

	@Test
	public void whenTheSurfaceGoesTheLoopEndsAndTheMusicStops() {
		play();
		Thread loop = field("_thread");
		screen.destroy();
		// Asserted straight after destroy() with no wait, so the loop thread must have ended
		// before the callback returned.
		assertFalse(loop.isAlive());
		assertNull(music());
	}

	@Test
	public void theBannerIsHiddenAndShownAsScheduled() {
		play();
		assertEquals(View.VISIBLE, banner().getVisibility());
		// Zeroing nextAdTime makes the next ad change due at once; the first change hides the
		// banner and the second shows it.
		ReflectionHelpers.setField(panel, "nextAdTime", 0L);
		await(() -> banner().getVisibility() == View.GONE);
		ReflectionHelpers.setField(panel, "nextAdTime", 0L);
		await(() -> banner().getVisibility() == View.VISIBLE);
	}

	@Test
	public void progressAndChoicesComeBackAtTheNextStart() {
		play();
		tapButton("imgMute");
		tapButton("imgMusic");
		ReflectionHelpers.setField(panel, "targetsRemainingInRound", 1);
		synchronized (screen) {
			// A size-0 hit on the level's last target scores 4 and moves to level 2, after both
			// sound and music were turned off.
			hitRock(0, 20, 20);
		}
		dismissLevelMessage();
		await(() -> panel.highscore == 4);
		// The full teardown runs onPause, which saves the values; destroying the surface stops the
		// old loop before the relaunch.
		controller.pause().stop().destroy();
		screen.destroy();

		launch();
		CustomDialog message = (CustomDialog) awaitDialog(CustomDialog.class);
		assertEquals("Level 2", ((TextView) message.findViewById(R.id.custom_dialog_text)).getText().toString());
		assertEquals(4, panel.highscore);
		assertFalse(panel.playSound);
		assertFalse(panel.playMusic);
	}
}
