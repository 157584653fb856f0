/*
 * Checks the launcher menu and the screens it opens. Each test builds the launcher activity from
 * the package's launch intent, clicks its buttons, reads the intents they start and then builds
 * those activities itself. Files in the app's files directory, the one-byte sound setting and the
 * eight-byte stats, are written or read directly to set up and check what each screen loads and
 * saves. GameTest also uses the static helpers here to reach a game from the menu and to read the
 * stats file.
 */
package com.galdetix.android.funmancalaoware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Main menu, sound switch, rules page and stats page, each reached from the launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest {

    static final int SOUND_ON_COLOUR = Color.rgb(140, 230, 140);
    static final int SOUND_OFF_COLOUR = Color.rgb(170, 170, 170);

    static ActivityController<FunMancalaOwareActivity> launch() {
        // Uses the manifest's launcher intent rather than naming an activity, and setup() then
        // brings the menu to resumed.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.galdetix.android.funmancalaoware");
        return Robolectric.buildActivity(FunMancalaOwareActivity.class, intent).setup();
    }

    /** Taps a menu button and returns the intent that it started. */
    static Intent tap(Activity menu, int button) {
        // performClick returns true only when a click listener ran, so a button with no handler
        // fails here; the intent is then taken from the shadow's record of started activities.
        assertTrue(menu.findViewById(button).performClick());
        return shadowOf(menu).getNextStartedActivity();
    }

    static File file(int name) {
        // The file name comes from a string resource and resolves under the app's private files
        // directory.
        return new File(RuntimeEnvironment.getApplication().getFilesDir(),
                RuntimeEnvironment.getApplication().getString(name));
    }

    static int colour(Activity menu, int button) {
        // Samples pixel (1, 1) of the button's bitmap background, which carries the sound
        // setting's colour.
        return ((BitmapDrawable) menu.findViewById(button).getBackground()).getBitmap().getPixel(1, 1);
    }

    @Test
    public void menuShowsScaledButtonsAndStartsEachScreen() {
        Activity menu = launch().get();
        // 400x110 images on the 1280x800 reference screen, scaled by the display's size.
        int height = (int) (110 * (menu.getResources().getDisplayMetrics().heightPixels / 800f));
        for (int id : new int[] {R.id.oneplayer_game, R.id.twoplayers_game, R.id.sound, R.id.rules, R.id.stats}) {
            Button button = menu.findViewById(id);
            assertTrue(button.getText().length() > 0);
            assertEquals(400, button.getBackground().getIntrinsicWidth());
            assertEquals(height, button.getBackground().getIntrinsicHeight());
        }
        Intent one = tap(menu, R.id.oneplayer_game);
        assertEquals(FunMancalaGame.class.getName(), one.getComponent().getClassName());
        // The game screen gets its player count from the PLAYERS extra; a missing extra would read
        // as 0 here.
        assertEquals(1, one.getIntExtra("PLAYERS", 0));
        assertEquals(2, tap(menu, R.id.twoplayers_game).getIntExtra("PLAYERS", 0));
        assertEquals(FunMancalaRules.class.getName(), tap(menu, R.id.rules).getComponent().getClassName());
        assertEquals(FunMancalaStats.class.getName(), tap(menu, R.id.stats).getComponent().getClassName());
    }

    @Test
    public void soundStartsOnAndEachTapFlipsItAndSavesIt() throws Exception {
        File settings = file(R.string.filename_sound_parameters);
        // No saved setting exists yet when the test begins.
        assertTrue(!settings.exists());
        Activity menu = launch().get();
        // Launching alone writes the default, sound on, as a single byte 1.
        assertArrayEquals(new byte[] {1}, Files.readAllBytes(settings.toPath()));
        assertEquals(SOUND_ON_COLOUR, colour(menu, R.id.sound));

        menu.findViewById(R.id.sound).performClick();
        assertArrayEquals(new byte[] {0}, Files.readAllBytes(settings.toPath()));
        assertEquals(SOUND_OFF_COLOUR, colour(menu, R.id.sound));

        menu.findViewById(R.id.sound).performClick();
        assertArrayEquals(new byte[] {1}, Files.readAllBytes(settings.toPath()));
        assertEquals(SOUND_ON_COLOUR, colour(menu, R.id.sound));
    }

    @Test
    public void savedSoundOffIsShownAndReloadedOnResume() throws Exception {
        File settings = file(R.string.filename_sound_parameters);
        Files.write(settings.toPath(), new byte[] {0});
        ActivityController<FunMancalaOwareActivity> menu = launch();
        assertEquals(SOUND_OFF_COLOUR, colour(menu.get(), R.id.sound));

        // The file changes while the menu is paused, so the new colour can only come from reading
        // it again on resume.
        menu.pause();
        Files.write(settings.toPath(), new byte[] {1});
        menu.resume();
        assertEquals(SOUND_ON_COLOUR, colour(menu.get(), R.id.sound));
    }

    @Test
    public void rulesPageLoadsThePackagedRules() throws Exception {
        Intent rules = tap(launch().get(), R.id.rules);
        WebView page = Robolectric.buildActivity(FunMancalaRules.class, rules).setup().get()
                .findViewById(R.id.webview);
        assertEquals("file:///android_asset/rules.htm", shadowOf(page).getLastLoadedUrl());
        String text = new String(RuntimeEnvironment.getApplication().getAssets().open("rules.htm").readAllBytes());
        // The packaged rules text must mention 25, the score GameTest's games end past.
        assertTrue(text.contains("25"));
    }

    static String[] stats(Intent intent) {
        // Builds the stats activity from the intent and reads its four counters in the order won,
        // lost, player 1, player 2; each one must be a FunMancalaFont view.
        Activity page = Robolectric.buildActivity(FunMancalaStats.class, intent).setup().get();
        String[] shown = new String[4];
        int[] ids = {R.id.number_won, R.id.number_lost, R.id.number_player1, R.id.number_player2};
        for (int i = 0; i < 4; i++) {
            TextView number = page.findViewById(ids[i]);
            assertTrue(number instanceof FunMancalaFont);
            shown[i] = number.getText().toString();
        }
        return shown;
    }

    @Test
    public void statsPageDecodesTheStatsFile() throws Exception {
        Files.write(file(R.string.filename_stats).toPath(), new byte[] {2, 5, 0, 3, 0, 0, 1, 0});
        // Each count pairs two bytes, the first weighing 128: 2*128+5 = 261, 0*128+3 = 3, 0*128+0
        // = 0 and 1*128+0 = 128.
        assertArrayEquals(new String[] {"261", "3", "0", "128"}, stats(tap(launch().get(), R.id.stats)));
    }

    @Test
    public void statsPageWithNoFileShowsZerosAndCreatesIt() throws Exception {
        assertArrayEquals(new String[] {"0", "0", "0", "0"}, stats(tap(launch().get(), R.id.stats)));
        // Opening the page with no file present writes eight zero bytes.
        assertArrayEquals(new byte[8], Files.readAllBytes(file(R.string.filename_stats).toPath()));
    }
}
