/*
 * Drives MainActivity in Robolectric through its real views and main looper. start() builds the
 * activity, play() taps the play tile, and idle() moves the paused looper clock so countdowns and
 * delayed steps run. Assertions read widget text, saved preferences, private fields by reflection,
 * and the log lines written by the ads, consent and analytics classes. The helpers must be called
 * in order: answer() needs a round started by play(), and finishText() needs a finish dialog
 * already shown.
 */
package com.ixdavel.logoquiz.football.representations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jxl.Sheet;
import jxl.Workbook;

/**
 * Each test gets a fresh application, so preferences, logs and the latest dialog start empty, and
 * a plain start() always opens on 50 coins at level 1.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Slot order that answer() scans, so its first wrong slot is the first one in this order.
     */
    private static final int[] ANSWERS = {R.id.textViewOdgovor1, R.id.textViewOdgovor2, R.id.textViewOdgovor3, R.id.textViewOdgovor4};

    private MainActivity activity;

    private void start() {
        // setup() takes the activity through create, start and resume, so the menu is laid out and
        // onCreate's consent and ads calls have run before any assertion.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void startWithPrefs(String coins, int level) {
        // Written with commit() before the activity exists, so its onCreate already reads these
        // values; calling this twice in one test builds a second activity that replaces the first.
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREFS_NAME, 0).edit()
                .putString("localCoins", coins).putInt("playerLevel", level).commit();
        start();
    }

    private void play() {
        activity.findViewById(R.id.layoutPlay).performClick();
        // Runs only the tasks already due, without moving the clock, so the countdown still reads
        // 60 afterwards.
        idle(0);
    }

    private void idle(long millis) {
        // The only place the test clock moves; everything posted with a delay of up to millis
        // runs, in due order, inside this call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private TextView text(int id) {
        return activity.findViewById(id);
    }

    private Object field(String name) throws Exception {
        Field field = MainActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(activity);
    }

    private Pitanje current() throws Exception {
        // The question currently on screen.
        return (Pitanje) field("trenutnoPitanje");
    }

    /** The answer slot showing the correct answer, or the first showing a wrong one. */
    private TextView answer(boolean correct) throws Exception {
        // Slots emptied by the 50/50 help are skipped and the match ignores case; with no match
        // the result is null, and a caller's performClick then throws.
        for (int id : ANSWERS) {
            String shown = text(id).getText().toString();
            if (!shown.isEmpty() && shown.equalsIgnoreCase(current().getTacanOdgovor()) == correct) {
                return text(id);
            }
        }
        return null;
    }

    /** Answers right and wrong, then waits out the round. */
    private void round(int right, int wrong) throws Exception {
        // Each call plays one full round; for round(16, 4) that is 16 correct out of 20 answered,
        // 80 %.
        play();
        // Correct taps need no wait, because the next question is shown at once.
        for (int i = 0; i < right; i++) {
            answer(true).performClick();
        }
        for (int i = 0; i < wrong; i++) {
            answer(false).performClick();
            // After a wrong tap, further taps are ignored until the next question appears, which
            // happens within the 2.2 s waited here.
            idle(2200);
        }
        // 61 s outlasts the 60-second countdown, so the finish dialog is open when this returns.
        idle(61000);
    }

    private String finishText() {
        // Throws NullPointerException when no dialog has been shown in this test.
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txtScoreBonus)).getText().toString();
    }

    private static boolean logged(String tag, String part) {
        // ShadowLog keeps every android.util.Log call by tag; the match is on a substring, so npa
        // also finds npa=1.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(part)) {
                return true;
            }
        }
        return false;
    }

    private int prefInt(String key) {
        // -1 stands for a key that was never saved.
        return activity.getSharedPreferences(MainActivity.PREFS_NAME, 0).getInt(key, -1);
    }

    private int levelImage() {
        // Resource id that the level badge's background was loaded from.
        return shadowOf(activity.findViewById(R.id.imageViewLevels).getBackground()).getCreatedFromResId();
    }

    @Test
    public void startShowsMenuLoadsBankInitialisesAdsAndAsksConsent() throws Exception {
        start();
        // Fresh install: 50 coins, level 1, high score 0.
        assertEquals("Coins: 50\nPlayer Level: 1 , High Score: 0", text(R.id.textViewTips).getText().toString());
        assertEquals(R.drawable.level1, levelImage());
        // The bundled sheet gives 20 questions.
        assertEquals(20, ((List<?>) field("listaPitanja")).size());
        // Consent status is UNKNOWN on a fresh install, so the form is loaded and then shown;
        // compare the last test.
        assertTrue(logged("MobileAds", "initialize"));
        assertTrue(logged("ConsentForm", "load"));
        assertTrue(logged("ConsentForm", "show"));
    }

    @Test
    public void bankLoadsEveryRowWithThreeWrongAnswersAndDefaultPoints() throws Exception {
        start();
        Sheet sheet = Workbook.getWorkbook(activity.getAssets().open("pitanja.xls")).getSheet(0);
        // Keyed by correct answer, which assumes every row's answer is distinct; otherwise the
        // row-count check below cannot hold.
        Map<String, Pitanje> byAnswer = new HashMap<>();
        for (Object p : (List<?>) field("listaPitanja")) {
            byAnswer.put(((Pitanje) p).getTacanOdgovor(), (Pitanje) p);
        }
        List<String> correctAnswers = new ArrayList<>(byAnswer.keySet());
        assertEquals(sheet.getRows(), byAnswer.size());
        for (int row = 0; row < sheet.getRows(); row++) {
            // Zero-based columns: 2 is the correct answer, 7 the crest name, 8 the points and 9
            // the level.
            Pitanje p = byAnswer.get(sheet.getCell(2, row).getContents());
            String points = sheet.getCell(8, row).getContents();
            // An empty points cell means 5, and a number means that number, so 10 gives 10.
            assertEquals(points.isEmpty() ? 5 : Integer.parseInt(points), p.getBodovi());
            assertEquals(Integer.parseInt(sheet.getCell(9, row).getContents()), p.getLevel());
            assertEquals(sheet.getCell(7, row).getContents(), p.getFotografija());
            assertEquals(3, p.getNetacniOdgovori().size());
            // Wrong answers are other rows' correct answers, never this row's answer in any letter
            // case.
            for (String wrong : p.getNetacniOdgovori()) {
                assertFalse(wrong.equalsIgnoreCase(p.getTacanOdgovor()));
                assertTrue(correctAnswers.contains(wrong));
            }
        }
    }

    @Test
    public void playShowsQuestionCrestAnswersAndCountdown() throws Exception {
        start();
        play();
        // A new round starts at 60 s with score 0 and keeps the 50 coins.
        assertEquals("Time: 60", text(R.id.textViewTimer).getText().toString());
        assertEquals("Score: 0", text(R.id.textViewScore).getText().toString());
        assertEquals("50", text(R.id.textViewCoins).getText().toString());
        assertEquals(current().getTekstPitanja(), text(R.id.textViewPitanje).getText().toString());
        assertEquals(MainActivity.getImageIDFromName(current().getFotografija()),
                shadowOf(((android.widget.ImageView) activity.findViewById(R.id.imageViewPitanje)).getDrawable()).getCreatedFromResId());
        // Exactly one slot shows the correct answer; the other three come from the question's
        // wrong list.
        int correct = 0;
        for (int id : ANSWERS) {
            String shown = text(id).getText().toString();
            assertTrue(shown.equals(current().getTacanOdgovor()) || current().getNetacniOdgovori().contains(shown));
            correct += shown.equals(current().getTacanOdgovor()) ? 1 : 0;
        }
        assertEquals(1, correct);
        assertTrue(logged("FirebaseAnalytics", "G_Started"));
        // One second on the clock takes the timer from 60 to 59.
        idle(1000);
        assertEquals("Time: 59", text(R.id.textViewTimer).getText().toString());
    }

    @Test
    public void noQuestionAboveThePlayersLevelIsShown() throws Exception {
        start();
        play();
        // Thirty correct taps, with the clock never moving, draw thirty questions, and each must
        // be at level 1 or below.
        for (int i = 0; i < 30; i++) {
            assertTrue(current().getLevel() <= 1);
            answer(true).performClick();
        }
    }

    @Test
    public void withoutNetworkTheInternetDialogOpensAndTheMenuStays() {
        start();
        // With no active network the play tap is refused.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        play();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("No internet connection"));
        // The menu is still laid out, and the game screen's timer was never inflated.
        assertNotNull(activity.findViewById(R.id.layoutPlay));
        assertNull(activity.findViewById(R.id.textViewTimer));
    }

    @Test
    public void answerScoresRightAndMarksWrongThenIgnoresTapsUntilTheNextQuestion() throws Exception {
        start();
        play();
        // A correct tap adds the question's points and moves on at once; questions are compared by
        // identity, since Pitanje has no equals.
        Pitanje first = current();
        answer(true).performClick();
        assertEquals("Score: " + first.getBodovi(), text(R.id.textViewScore).getText().toString());
        Pitanje second = current();
        assertNotEquals(first, second);

        TextView wrong = answer(false);
        TextView right = answer(true);
        // A wrong tap turns the question and the chosen slot red and marks the correct slot blue.
        wrong.performClick();
        assertEquals(Color.RED, text(R.id.textViewPitanje).getCurrentTextColor());
        assertEquals(Color.RED, wrong.getCurrentTextColor());
        assertEquals(Color.BLUE, right.getCurrentTextColor());
        // Until the next question appears, even the correct slot is ignored, so the score and the
        // question stay the same.
        right.performClick();
        assertEquals("Score: " + first.getBodovi(), text(R.id.textViewScore).getText().toString());
        assertSame(second, current());

        // 2.2 s later the next question comes and the question text is white again.
        idle(2200);
        assertNotEquals(second, current());
        assertEquals(Color.WHITE, text(R.id.textViewPitanje).getCurrentTextColor());
    }

    @Test
    public void helpsCostCoinsWorkOnceAndAreSaved() throws Exception {
        start();
        play();
        // 50/50 blanks two of the four slots, never the correct one, and then hides its button
        // with alpha 0.
        text(R.id.button5050).performClick();
        int blank = 0;
        for (int id : ANSWERS) {
            blank += text(id).getText().length() == 0 ? 1 : 0;
        }
        assertEquals(2, blank);
        assertNotNull(answer(true));
        assertEquals(0f, text(R.id.button5050).getAlpha(), 0f);

        Pitanje before = current();
        // Skip shows a different question at once and is likewise used up.
        text(R.id.buttonSkipQuestion).performClick();
        assertNotEquals(before, current());
        assertEquals(0f, text(R.id.buttonSkipQuestion).getAlpha(), 0f);

        // Five seconds in, add time is used; the three helps take the coins from 50 to 20, saved
        // as a string.
        idle(5000);
        text(R.id.buttonAddTime).performClick();
        assertEquals(0f, text(R.id.buttonAddTime).getAlpha(), 0f);
        assertEquals("20", text(R.id.textViewCoins).getText().toString());
        assertEquals("20", activity.getSharedPreferences(MainActivity.PREFS_NAME, 0).getString("localCoins", null));

        // No finish by 65 s but a finish by 95 s means the added time is more than 5 s and at most
        // 35 s.
        idle(60000);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        idle(30000);
        // With nothing answered, the rate reads 0 %.
        assertTrue(finishText().contains("Correct answers: 0 (0 %)"));
    }

    @Test
    public void helpsHideByCoins() {
        // 4 coins afford no help, so all three helps are disabled.
        startWithPrefs("4", 1);
        play();
        for (int id : new int[]{R.id.button5050, R.id.buttonSkipQuestion, R.id.buttonAddTime}) {
            assertFalse(text(id).isEnabled());
        }
        // 19 coins afford 50/50 and skip but not add time, whose row is also hidden with alpha 0.
        startWithPrefs("19", 1);
        play();
        assertTrue(text(R.id.button5050).isEnabled());
        assertTrue(text(R.id.buttonSkipQuestion).isEnabled());
        assertFalse(text(R.id.buttonAddTime).isEnabled());
        assertEquals(0f, activity.findViewById(R.id.buttonAddTimeLayout).getAlpha(), 0f);
    }

    @Test
    public void timeRunningOutWarnsThenShowsTheFinishDialogAndSaves() throws Exception {
        start();
        play();
        answer(true).performClick();
        // At 49 s, 11 s remain and the timer is still in normal style.
        idle(49000);
        assertEquals(Typeface.NORMAL, text(R.id.textViewTimer).getTypeface().getStyle());
        // from here the pulse's frames wait for the clock instead of running it on to the end
        ShadowChoreographer.setPaused(true);
        idle(1000);
        // With 10 s left, the timer turns bold and add time turns red.
        assertEquals("Time: 10", text(R.id.textViewTimer).getText().toString());
        assertEquals(Typeface.BOLD, text(R.id.textViewTimer).getTypeface().getStyle());
        assertEquals(Color.RED, text(R.id.buttonAddTime).getCurrentTextColor());
        // The last 10 s end the round: one correct answer worth 5 points, 1 of 1 answered, 100 %.
        idle(10000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(finishText().startsWith("Score: 5\n\nCorrect answers: 1 (100 %)\n\nTo unlock the next level"));
        // The score is saved as the high score, and a finish event with Score=5 is logged.
        assertEquals(5, prefInt("playerHighScore"));
        assertTrue(logged("FirebaseAnalytics", "G_Finished"));
        assertTrue(logged("FirebaseAnalytics", "Score=5"));
    }

    @Test
    public void levelUpNeedsFifteenCorrectAndEightyPercentBelowLevelFive() throws Exception {
        start();
        // 15 correct of 19 answered is 78.9 %, under 80 %, so the player stays at level 1.
        round(15, 4);
        assertEquals(1, prefInt("playerLevel"));
        // Continue closes the dialog and brings back the menu, so the next play() works.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.buttonContinue).performClick();
        // 16 of 20 is exactly 80 % with 16 correct, enough for level 2.
        round(16, 4);
        assertEquals(2, prefInt("playerLevel"));
        assertTrue(finishText().contains("Congratulations. Next level unlocked."));

        // At level 5, even 16 of 16 leaves the level at 5, the last level.
        startWithPrefs("50", 5);
        round(16, 0);
        assertEquals(5, prefInt("playerLevel"));
        assertTrue(finishText().contains("You unlocked all questions"));
    }

    @Test
    public void continueShowsTheInterstitialAndTheMenu() throws Exception {
        start();
        // A round with no answers is enough to reach the finish dialog.
        round(0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Continue shows the interstitial, closes the dialog and returns to the menu.
        dialog.findViewById(R.id.buttonContinue).performClick();
        assertTrue(logged("InterstitialAd", "show"));
        assertFalse(dialog.isShowing());
        assertNotNull(activity.findViewById(R.id.layoutPlay));
    }

    @Test
    public void getCoinsShowsTheRewardedVideoAndGivesHundredCoins() throws Exception {
        start();
        round(0, 0);
        // The rewarded video runs to its reward: a toast appears, and 50 + 100 = 150 coins show on
        // the menu and in preferences.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.buttonGetCoins).performClick();
        assertEquals("You receive 100 coins.", ShadowToast.getTextOfLatestToast());
        assertTrue(text(R.id.textViewTips).getText().toString().startsWith("Coins: 150"));
        assertEquals("150", activity.getSharedPreferences(MainActivity.PREFS_NAME, 0).getString("localCoins", null));
    }

    @Test
    public void backDuringPlayStopsTheRoundWithAnInterstitialOnlyAfterTenSeconds() {
        start();
        play();
        // Back at 5 s returns to the menu with no interstitial.
        idle(5000);
        activity.onBackPressed();
        assertNotNull(activity.findViewById(R.id.layoutPlay));
        assertFalse(logged("InterstitialAd", "show"));

        play();
        // Back after 11 s shows the interstitial; the next 60 s bring no finish dialog, so the
        // stopped round's countdown no longer runs.
        idle(11000);
        activity.onBackPressed();
        assertTrue(logged("InterstitialAd", "show"));
        idle(60000);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void backOnTheMenuAsksBeforeExiting() {
        start();
        // Back on the menu opens an exit dialog: No only closes it, and Yes finishes the activity.
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.textViewExitNo).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.textViewExitYes).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareOffersTheStoreLink() {
        start();
        text(R.id.buttonShareApp).performClick();
        // The share tap starts a chooser wrapping a plain-text send whose text carries the store
        // page for this package.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.ixdavel.logoquiz.football.representations"));
    }

    @Test
    public void progressComesBackAfterARestart() throws Exception {
        start();
        // 16 correct of 16 gives level 2 and a score of 80; a new activity then shows both from
        // preferences, with the coins unchanged.
        round(16, 0);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.buttonContinue).performClick();
        activity.finish();
        start();
        assertEquals("Coins: 50\nPlayer Level: 2 , High Score: 80", text(R.id.textViewTips).getText().toString());
        assertEquals(R.drawable.level2, levelImage());
    }

    @Test
    public void adRequestsAskForNonPersonalizedAdsOnlyWhenChosen() {
        start();
        play();
        // With no consent choice saved, the interstitial request carries no npa extra.
        assertTrue(logged("InterstitialAd", "loadAd"));
        assertFalse(logged("InterstitialAd", "npa"));

        // Saved before the new activity, so its onCreate sees NON_PERSONALIZED; the log is cleared
        // so that earlier lines don't count.
        ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        ShadowLog.clear();
        start();
        play();
        // Both ad requests now carry npa=1, and the consent form is not shown.
        assertTrue(logged("InterstitialAd", "npa=1"));
        assertTrue(logged("RewardedVideoAd", "npa=1"));
        assertFalse(logged("ConsentForm", "show"));
    }
}
