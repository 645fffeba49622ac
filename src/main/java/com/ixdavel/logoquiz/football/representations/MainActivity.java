/*
 * Runs a timed football logo quiz in one activity that swaps between a menu layout and a play
 * layout with setContentView, and tracks which one is shown in currentActivity. Questions are read
 * once from an .xls asset into listaPitanja, and each gets three wrong answers drawn from the pool
 * of all correct answers. getQuestion and ispisiPitanje then serve them one at a time while a
 * CountDownTimer runs the round. Answer clicks update the score and coins pay for three one-time
 * helpers; when the timer ends, onTimerFinished opens a result dialog that may raise the player
 * level and high score. Coins, level and high score persist in SharedPreferences, and
 * consent-aware AdMob interstitial and rewarded ads are requested at round start and shown from
 * the result dialog or the back button.
 */
package com.ixdavel.logoquiz.football.representations;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;

/**
 * Keeps all game state in fields shared by the menu and play screens. The view fields point at
 * whichever layout was set last, so after a layout swap they still refer to the old views until
 * the matching init method looks them up again. Implements the rewarded video listener so that
 * onRewarded can credit coins.
 */
public class MainActivity extends AppCompatActivity implements RewardedVideoAdListener {

    /**
     * Log tag for the info lines this class writes.
     */
    private static final String TAG = "APP_FR";
    /**
     * Private preferences file holding the keys localCoins (stored as a string), playerLevel and
     * playerHighScore.
     */
    public static final String PREFS_NAME = "MyPrefsFile";
    public static final String VERSION_NAME = "1.0";

    /**
     * Screens that onBackPressed tells apart. In this class onCreate and initMenuLayout set
     * currentActivity to MENU and loadMainActivity sets it to PLAY; onBackPressed sends each of
     * the other values back to the menu.
     */
    public enum AppActivity {
        MENU, //menu
        PLAY, //activity_main
        HOW,
        LEADERBOARDS,
        GAMERESULTS,
        ACHIVEMENTS
    }

    /**
     * Read by onBackPressed to choose between the exit dialog, leaving a round, and returning to
     * the menu.
     */
    private AppActivity currentActivity;
    private SharedPreferences sharedPreferences;

    /**
     * Every question read from the sheet. The list is shuffled after loading, at each round start,
     * and each time getQuestion wraps around.
     */
    private List<Pitanje> listaPitanja = new ArrayList<Pitanje>();
    /**
     * Question now on screen; answer clicks, the 50/50 helper and getTacanTextView compare the
     * view texts against its correct answer.
     */
    private Pitanje trenutnoPitanje;
    /**
     * Last element taken by getQuestion, held in a field across its recursive calls.
     */
    private Pitanje tempPitanje;

    private TextView pitanje; //textViewPitanje
    private ImageView imageViewPitanje;

    private TextView odgovor1; //textViewOdgovor1
    private TextView odgovor2; //textviewodgovor2
    private TextView odgovor3; //textViewOdgovor3
    private TextView odgovor4; //textViewOdgovor4

    private ImageView imageViewO1;
    private ImageView imageViewO2;
    private ImageView imageViewO3;
    private ImageView imageViewO4;

    private TextView button5050;
    private TextView buttonSkipQuestion;
    private TextView buttonAddTime;
    private LinearLayout buttonAddTimeLayout;

    /**
     * Points earned in the current round. startTimer clears it when it creates a fresh timer, and
     * only correct answers add to it.
     */
    private int score;
    private TextView scoreTextView;
    private TextView timerTextView;
    private TextView coinsTextView;
    /**
     * Coin balance. It stays 0 until readSharePref loads the saved value, which defaults to 50 on
     * first run.
     */
    private long localCoins = 0;
    /**
     * Per-round counts, reset in startPlayGame and used for the result text and the level check.
     */
    private int correctAnswers;
    private int wrongAnswers;

    /**
     * Cursor into listaPitanja for the next question; getQuestion wraps it to 0 and reshuffles
     * once it passes the end.
     */
    private int listIndex;
    private String highScore;
    private String nickname;

    private int screenHeight;
    private int screenWidth;
    /**
     * Score, correct and wrong lines built at round end for initGameFinishDialog.
     */
    private String dialogResultString;

    private SharedPreferences.Editor editor;

    /**
     * Active round timer, or null. dodajSekunde replaces it, and it is set to null when the round
     * ends or the player backs out.
     */
    private CountDownTimer timer;
    /**
     * Round length: 60 * 1000 = 60000 ms.
     */
    private final long fiksnoVreme = 60 * 1000l;
    /**
     * Duration the next timer is created with; podesiVremeIgranja resets it to fiksnoVreme before
     * every round.
     */
    private long vremeIgre = fiksnoVreme;

    long tempcoins;

    /**
     * Answer views in screen order, so index 0..3 maps to odgovor1..odgovor4; popuniDugmice writes
     * answers by this index.
     */
    private List<TextView> listaTextView = new ArrayList<>(4);

    /**
     * Most recently created dialog, either the result dialog or the exit dialog; the button
     * listeners dismiss it through this field.
     */
    private AlertDialog dialog;

    /**
     * Menu text for coins, level and high score; looked up again each time the menu layout is set.
     */
    private TextView tipsTextView;

    private TextView textViewLeaderboardInfo;
    private TextView textViewPlayerInfo;

    private LinearLayout layoutPlay;

    //MENU
    private TextView buttonPlay;
    private TextView buttonShareApp;
    private TextView buttonGameProgress;
    private ImageView imageViewLevels;

    /**
     * One-time helper flags for the current round. Once a flag is set, updateHelpButtonsVisibility
     * hides the matching button until startPlayGame clears the flags.
     */
    private boolean help5050;
    private boolean helpSkip;
    private boolean helpAddTime;


    //AdMob
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Created once in onCreate. Each load fills it with one ad, and showInterstitialAd shows it
     * only when loaded.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Persisted progress. The level (1 to 5) caps which questions getQuestion serves, and the high
     * score is raised at round end.
     */
    private int playerLevel;
    private int playerHighScore;

    //Finish game
    private String bonusString;
    /**
     * Result-screen views, looked up by initGameFinishDialog in whatever layout is current.
     */
    private TextView textViewResultTitle;
    private TextView textViewResultMessage;
    private TextView textViewResultTips;
    private TextView textViewPlayAgain;
    private TextView textViewMainMenu;


    //Analytics

    private FirebaseAnalytics mFBAnalytics;
    /**
     * One bundle is shared by both analytics events. Keys put at round start (version, app, level)
     * are also sent with G_Finished, and the Score put at the end is still present when the next
     * G_Started is logged.
     */
    Bundle params;

    /**
     * Starts on the menu layout and prepares everything once per activity: counters, the question
     * list, screen size in pixels, the ads SDK, saved progress, menu controls, the consent check,
     * both ad objects and analytics. readSharePref runs before initMenuLayout so the menu shows
     * the saved coins and the right level image. Any exception is logged to Crashlytics and the
     * steps after it are skipped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_activity);
        currentActivity = AppActivity.MENU;

        try {
            score = 0;
            correctAnswers = 0;
            wrongAnswers = 0;
            listIndex = 0;

            // Loaded before any screen needs it. The list lives for the whole activity and is only
            // reshuffled later, never read again from the asset.
            fillDataFromXML();

            // These pixel sizes drive every proportional size in fitPlayLayoutDimensions and
            // initMenuControls.
            DisplayMetrics metrics = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            screenHeight = metrics.heightPixels;
            screenWidth = metrics.widthPixels;

            MobileAds.initialize(this, getString(R.string.ADMOB_APP_ID));
            readSharePref();

            initMenuLayout();

            //Consent form za AdMob
            consent();

            rewardVideoAdInit();
            interstitialAdInit();

            mFBAnalytics = FirebaseAnalytics.getInstance(this);
            params = new Bundle();

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * Loads coins, level and high score. Coins are stored as a string and parsed with
     * Integer.parseInt, so a saved value that is not numeric or is outside int range throws, gets
     * logged, and leaves localCoins unchanged. Missing keys give 50 coins, level 1 and high score
     * 0.
     */
    public void readSharePref() {
        try {
            sharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

            localCoins = Integer.parseInt(Objects.requireNonNull(sharedPreferences.getString("localCoins", "50")));
            playerLevel = sharedPreferences.getInt("playerLevel", 1);
            playerHighScore = sharedPreferences.getInt("playerHighScore", 0);
            Log.println(Log.INFO, TAG, "shared pref localCoins =  " + localCoins);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    //Upisivanje iz XML u Listu
    public void fillDataFromXML() {
        // Builds one Pitanje per sheet row of the workbook's first sheet, starting with the first
        // row. Columns 0 and 1 are joined into the question text, each followed by a space, so
        // cells "A" and "B" give "A B ". Column 2 is the correct answer and also goes into the
        // shared answers pool, columns 3 to 6 are ignored, column 7 is the image name, column 8
        // the points and column 9 the level. A parse failure stops the rest of the load after
        // logging.
        try {
            Pitanje p = new Pitanje();

            AssetManager assetManager = getAssets();
            Workbook fWorkbook;
            // getWorkbook reads the whole stream into memory, so the stream is closed right after.
            try (InputStream istr = assetManager.open("pitanja.xls")) {
                fWorkbook = Workbook.getWorkbook(istr);
            }

            // Pool of every question's correct answer; it is the only source of wrong answers.
            answers = new ArrayList<>();

            Sheet sheet = fWorkbook.getSheet(0);
            int numberOfQuestions = sheet.getRows();
            int numberOfColumns = sheet.getColumns();
            for (int i = 0; i < numberOfQuestions; i++) {
                String tekstPitanja = "";
                for (int j = 0; j < numberOfColumns; j++) {
                    Cell CellContent = sheet.getCell(j, i);
                    if (j == 0) {
                        tekstPitanja = tekstPitanja + CellContent.getContents() + " ";
                    } else if (j == 1) {
                        tekstPitanja = tekstPitanja + CellContent.getContents() + " ";
                    } else if (j == 2) { //tacan odgovor
                        p.setTacanOdgovor(CellContent.getContents());
                        answers.add(CellContent.getContents());
                    } else if (j == 3) {
                        //netacniodgovori
                    } else if (j == 4) {
                        //netacniodgovori
                    } else if (j == 5) {
                        //netacniodgovori
                    } else if (j == 6) {
                        //netacniodgovori
                    } else if (j == 7) {
                        p.setFotografija(CellContent.getContents());
                    } else if (j == 8) {
                        // A blank points cell means the default of 5 points; any other text must
                        // parse as an int or the load stops.
                        if (CellContent.getContents().equalsIgnoreCase("")) {
                            p.setBodovi(5);
                        } else {
                            p.setBodovi(Integer.parseInt(CellContent.getContents()));
                        }
                    } else if (j == 9) {
                        // The level column has no default; an empty or non-numeric cell throws and
                        // ends the load.
                        p.setLevel(Integer.parseInt(CellContent.getContents()));
                    }
                }
                p.setTekstPitanja(tekstPitanja);
                listaPitanja.add(p);
                // Each row needs a fresh object, because the list now holds the previous one.
                p = new Pitanje();
            }
            fWorkbook.close();
            // Wrong answers are assigned before the question order is shuffled. The order does not
            // matter to popuniNetacneOdgovore, which treats each question on its own.
            Collections.shuffle(answers);
            popuniNetacneOdgovore();
            Collections.shuffle(listaPitanja);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * Picks three wrong answers for p. It reshuffles the shared pool, then walks it from the start
     * and skips any entry equal to p's correct answer, ignoring case. Because the pool is
     * reshuffled on every call, each question gets its own random trio. Example: pool [X, A, Y, Z]
     * with correct answer A yields [X, Y, Z]. The loop needs the pool to hold at least three
     * entries that differ from the correct answer.
     */
    private ArrayList<String> returnNetacniOdgovori(Pitanje p) {
        ArrayList<String> listaNetacnihOdgovora = new ArrayList<>();
        Collections.shuffle(answers);
        int i = 0;
        while (listaNetacnihOdgovora.size() < 3) {
            if (!answers.get(i).equalsIgnoreCase(p.getTacanOdgovor())) {
                listaNetacnihOdgovora.add(answers.get(i));
            }
            i++;
        }
        return listaNetacnihOdgovora;
    }

    /**
     * Filled in fillDataFromXML and reordered by every returnNetacniOdgovori call.
     */
    List<String> answers;

    /**
     * Gives every loaded question its wrong answers, and logs each correct answer (T) and wrong
     * answer (N) at info level.
     */
    private void popuniNetacneOdgovore() {
        for (int i = 0; i < listaPitanja.size(); i++) {
            listaPitanja.get(i).setNetacniOdgovori(returnNetacniOdgovori(listaPitanja.get(i)));
            Log.println(Log.INFO, TAG, "T: " + listaPitanja.get(i).getTacanOdgovor());
            for (int j = 0; j < listaPitanja.get(i).getNetacniOdgovori().size(); j++) {
                Log.println(Log.INFO, TAG, "N: " + listaPitanja.get(i).getNetacniOdgovori().get(j));
            }
            Log.println(Log.INFO, TAG, " - - - - - - - - - - - - - - -  - - - - - - - - -  - ");
        }
    }

    /**
     * Looks up the menu views in the layout just set and wires them. It runs through
     * initMenuLayout each time the menu is set, because setContentView creates new views that need
     * new listeners.
     */
    private void initMenuControls() {
        layoutPlay = findViewById(R.id.layoutPlay);
        buttonPlay = findViewById(R.id.buttonPlay);
        buttonShareApp = findViewById(R.id.buttonShareApp);
        imageViewLevels = findViewById(R.id.imageViewLevels);

        // The whole play area is the click target, not buttonPlay.
        layoutPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.println(Log.INFO, TAG, "Click_PLAY");
                loadMainActivity();
            }
        });
        buttonShareApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.println(Log.INFO, TAG, "Click_ShareApp");
                // Shares a fixed store-page text as plain text through the system chooser.
                android.content.Intent sendIntent = new android.content.Intent();
                sendIntent.setAction(android.content.Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.ixdavel.logoquiz.football.representations&hl=en");
                startActivity(android.content.Intent.createChooser(sendIntent, "Share App via"));
            }
        });

        // The levels image is 70% of the width in whole tenths and 10% of the height; on a 1080 x
        // 1920 px screen that is 108 * 7 = 756 by 192.
        fitImageViewDimension(imageViewLevels, (screenWidth / 10) * 7, (screenHeight / 10));
    }

    /**
     * Starts a round only when testNetwork reports a connection; otherwise it shows InternetDialog
     * and stays on the menu. The order matters: initVariables must look up the views before
     * listeners and sizes are applied. fitPlayLayoutDimensions must also run before startPlayGame,
     * because it looks up buttonAddTimeLayout, which updateHelpButtonsVisibility then uses.
     */
    private void loadMainActivity() {
        try {
            if (testNetwork()) {
                setContentView(R.layout.activity_main);
                currentActivity = AppActivity.PLAY;
                initVariables();
                initOnClickListeners();
                fitPlayLayoutDimensions();

                startPlayGame();
            } else {
                InternetDialog dialog = new InternetDialog(MainActivity.this);
                dialog.openDialog();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * Returns true only for an active network of type Wi-Fi or mobile. Other connection types, no
     * active network, or any exception all count as offline.
     */
    public boolean testNetwork() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI || networkInfo.getType() == ConnectivityManager.TYPE_MOBILE);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
            return false;
        }
    }

    /**
     * Binds the play-screen fields to the views of the activity_main layout just set; these
     * references replace any from an earlier round.
     */
    public void initVariables() {
        try {
            pitanje = findViewById(R.id.textViewPitanje);
            imageViewPitanje = findViewById(R.id.imageViewPitanje);
            button5050 = findViewById(R.id.button5050);
            buttonSkipQuestion = findViewById(R.id.buttonSkipQuestion);
            buttonAddTime = findViewById(R.id.buttonAddTime);
            odgovor1 = findViewById(R.id.textViewOdgovor1);
            odgovor2 = findViewById(R.id.textViewOdgovor2);
            odgovor3 = findViewById(R.id.textViewOdgovor3);
            odgovor4 = findViewById(R.id.textViewOdgovor4);

            scoreTextView = findViewById(R.id.textViewScore);
            timerTextView = findViewById(R.id.textViewTimer);
            coinsTextView = findViewById(R.id.textViewCoins);

            imageViewO1 = findViewById(R.id.imageViewO1);
            imageViewO2 = findViewById(R.id.imageViewO2);
            imageViewO3 = findViewById(R.id.imageViewO3);
            imageViewO4 = findViewById(R.id.imageViewO4);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * While true, answer clicks are ignored. zoomInOut sets it during the wrong-answer reveal and
     * onTimerFinished sets it at round end; ispisiPitanje clears it when it shows a new question.
     */
    boolean disableClicks = false;

    /**
     * Wires the three helpers and the four answer views. Each helper records its one-time flag,
     * acts, and charges coins: 5 for 50/50, 5 for skip and 20 for 30 extra seconds. updateCoins
     * then calls updateHelpButtonsVisibility, which hides the used button.
     */
    public void initOnClickListeners() {
        try {
            button5050.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    help5050 = true;
                    ukloni2netacnaOdgovora();
                    updateCoins(-5);
                }
            });

            // Skipping draws a new question without touching correctAnswers or wrongAnswers.
            buttonSkipQuestion.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    helpSkip = true;
                    ispisiPitanje();
                    updateCoins(-5);
                }
            });

            buttonAddTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    helpAddTime = true;
                    updateCoins(-20);
                    // The charge happens first; then the timer is rebuilt with 30000 ms added to
                    // the time left.
                    dodajSekunde(30000);
                }
            });

            // The four answer handlers differ only in the view they check. On a match with the
            // correct answer, ignoring case, the handler adds the question's points and moves on
            // at once. On a miss it only counts a wrong answer (the 2 passed to updateScore is not
            // added). It then marks the question and the chosen answer red and the correct one
            // blue, and zoomInOut blocks clicks and loads the next question after a delay.
            odgovor1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!disableClicks) {
                        if (odgovor1.getText().toString().equalsIgnoreCase(trenutnoPitanje.getTacanOdgovor())) {
                            updateScore(trenutnoPitanje.getBodovi(), true);
                            updateScoreString(score);
                            ispisiPitanje();
                        } else {
                            updateScore(2, false);
                            updateScoreString(score);

                            pitanje.setTextColor(Color.RED);
                            pitanje.setTypeface(null, Typeface.BOLD);

                            odgovor1.setTextColor(Color.RED);
                            getTacanTextView().setTextColor(Color.BLUE);
                            zoomInOut(getTacanTextView());
                        }
                    }
                }
            });
            odgovor2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!disableClicks) {
                        if (odgovor2.getText().toString().equalsIgnoreCase(trenutnoPitanje.getTacanOdgovor())) {
                            updateScore(trenutnoPitanje.getBodovi(), true);
                            updateScoreString(score);
                            ispisiPitanje();
                        } else {
                            updateScore(2, false);
                            updateScoreString(score);
                            pitanje.setTextColor(Color.RED);
                            odgovor2.setTextColor(Color.RED);
                            getTacanTextView().setTextColor(Color.BLUE);
                            zoomInOut(getTacanTextView());
                        }
                    }
                }
            });
            odgovor3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!disableClicks) {
                        if (odgovor3.getText().toString().equalsIgnoreCase(trenutnoPitanje.getTacanOdgovor())) {
                            updateScore(trenutnoPitanje.getBodovi(), true);
                            updateScoreString(score);
                            ispisiPitanje();
                        } else {
                            updateScore(2, false);
                            updateScoreString(score);
                            pitanje.setTextColor(Color.RED);
                            odgovor3.setTextColor(Color.RED);
                            getTacanTextView().setTextColor(Color.BLUE);
                            zoomInOut(getTacanTextView());
                        }
                    }
                }
            });
            odgovor4.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!disableClicks) {
                        if (odgovor4.getText().toString().equalsIgnoreCase(trenutnoPitanje.getTacanOdgovor())) {
                            updateScore(trenutnoPitanje.getBodovi(), true);
                            updateScoreString(score);
                            ispisiPitanje();
                        } else {
                            updateScore(2, false);
                            updateScoreString(score);
                            pitanje.setTextColor(Color.RED);
                            odgovor4.setTextColor(Color.RED);
                            getTacanTextView().setTextColor(Color.BLUE);
                            zoomInOut(getTacanTextView());
                        }
                    }
                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }

    }

    /**
     * Extends the running round: the new duration is the last ticked remainder plus the addition,
     * so 8000 ms left + 30000 gives a 38000 ms timer. The old timer is cancelled first so that
     * only one timer ticks and its onFinish cannot fire. timerTextView goes back to white because
     * the low-time warning no longer applies.
     */
    private void dodajSekunde(long dodati_milisekunde) {
        try {
            long vreme = preostaloVreme + dodati_milisekunde;
            timer.cancel();
            timerTextView.setTextColor(Color.WHITE);
            timer = new CountDownTimer(vreme, 1000) {
                public void onTick(long millisUntilFinished) {
                    onTimerTick(millisUntilFinished);
                }

                public void onFinish() {
                    onTimerFinished();
                }
            }.start();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * When tacanOdgovor is true, adds poeni and counts a correct answer; otherwise it only counts
     * a wrong answer and ignores poeni.
     */
    public void updateScore(Integer poeni, boolean tacanOdgovor) {
        try {
            if (tacanOdgovor) {
                score = score + poeni;
                correctAnswers++;
            } else {
                wrongAnswers++;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * The active timer calls this each second. It shows whole seconds left by integer division
     * (10999 ms shows 10) and stores the remainder in preostaloVreme, which dodajSekunde and
     * onBackPressed read. Below 11000 ms the timer text turns bold and the add-time button pulses
     * red. Above that the button colour is reset to white, which covers extra time lifting the
     * round back over the threshold.
     */
    private void onTimerTick(long millisUntilFinished) {
        try {
            final String vreme = getString(R.string.time) + " " + millisUntilFinished / 1000;
            timerTextView.setText(vreme);
            preostaloVreme = millisUntilFinished;

            if (millisUntilFinished < 11000) {
                timerTextView.setTypeface(timerTextView.getTypeface(), Typeface.BOLD);
                zoomInOutAddTime(buttonAddTime);
            } else {
                buttonAddTime.setTextColor(Color.WHITE);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * Hides two wrong answers by clearing their text and hiding their images. Indices come from
     * nextInt(4), so they range over 0..3. getOdgovorByNumber maps 1, 2 and 3 to those answers and
     * 0 to the fourth, so the four indices reach four distinct views. The != compares boxed
     * Integers, which compares values here because 0..3 come from the Integer cache.
     */
    public void ukloni2netacnaOdgovora() {
        try {
            Random myRandom = new Random();
            String tacanodgovor = trenutnoPitanje.getTacanOdgovor();
            Integer redniBrojOdgovora1 = myRandom.nextInt(4);
            Integer redniBrojOdgovora2 = myRandom.nextInt(4);

            // The loop redraws both indices until they differ and neither view holds the correct
            // answer; & evaluates all three tests every time.
            while (!((redniBrojOdgovora1 != redniBrojOdgovora2)
                    & (!getOdgovorByNumber(redniBrojOdgovora1).getText().toString().equalsIgnoreCase(tacanodgovor))
                    & (!getOdgovorByNumber(redniBrojOdgovora2).getText().toString().equalsIgnoreCase(tacanodgovor)))) {
                redniBrojOdgovora1 = myRandom.nextInt(4);
                redniBrojOdgovora2 = myRandom.nextInt(4);
            }
            getOdgovorByNumber(redniBrojOdgovora1).setText("");
            getOdgovorByNumber(redniBrojOdgovora2).setText("");
            getOdgovorImageByNumber(redniBrojOdgovora1).setVisibility(View.INVISIBLE);
            getOdgovorImageByNumber(redniBrojOdgovora2).setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * Adds credits, which are negative for helper costs and positive for rewards. It saves the
     * balance at once and refreshes the coin label if one has been looked up; a spend also pulses
     * the label. Helper visibility is then recomputed, so buttons the new balance cannot pay for
     * are hidden.
     */
    private void updateCoins(long credits) {
        try {
            localCoins = localCoins + credits;
            writeSharedPref();
            if (coinsTextView != null) {
                coinsTextView.setText("" + localCoins);
            }
            if (credits < 0) {
                if (coinsTextView != null) {
                    zoomInOutUpdateCoins(coinsTextView);
                }
            }
            updateHelpButtonsVisibility();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * Writes all three persisted values together. apply() updates the in-memory preferences at
     * once and saves to disk in the background. Coins are written as a string, matching how
     * readSharePref parses them.
     */
    public void writeSharedPref() {
        try {
            sharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            editor = sharedPreferences.edit();

            editor.putString("localCoins", "" + localCoins);
            editor.putInt("playerLevel", playerLevel);
            editor.putInt("playerHighScore", playerHighScore);
            editor.apply();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * Hides and disables helpers by balance and by use. Under 5 coins all three go; from 5 to 19
     * only add-time goes, since it costs 20; at 20 or more the balance hides nothing. For example,
     * 12 coins leaves 50/50 and skip visible. A used helper is hidden whatever the balance.
     * Nothing here shows a button again; each round has visible buttons because loadMainActivity
     * sets the layout anew, creating new views.
     */
    public void updateHelpButtonsVisibility() {
        try {
            if (localCoins < 5) {
                buttonAddTime.setEnabled(false);
                buttonAddTime.setAlpha(0f);
                buttonSkipQuestion.setEnabled(false);
                buttonSkipQuestion.setAlpha(0f);
                button5050.setEnabled(false);
                button5050.setAlpha(0f);
                buttonAddTimeLayout.setEnabled(false);
                buttonAddTimeLayout.setAlpha(0f);
            } else if (localCoins < 20) {
                buttonAddTime.setEnabled(false);
                buttonAddTime.setAlpha(0f);
                buttonAddTimeLayout.setEnabled(false);
                buttonAddTimeLayout.setAlpha(0f);
            }
            if (help5050) {
                button5050.setEnabled(false);
                button5050.setAlpha(0f);
            }
            if (helpSkip) {
                buttonSkipQuestion.setEnabled(false);
                buttonSkipQuestion.setAlpha(0f);
            }
            if (helpAddTime) {
                buttonAddTime.setEnabled(false);
                buttonAddTime.setAlpha(0f);
                buttonAddTimeLayout.setEnabled(false);
                buttonAddTimeLayout.setAlpha(0f);
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * Pulses the coin label: zoom_in starts now, and zoom_out is posted 1000 ms later on a Handler
     * for the calling thread's looper, so the label ends on the zoom-out animation.
     */
    public void zoomInOutUpdateCoins(final TextView textView) {
        try {
        Animation zoomIn;
        zoomIn = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
        zoomIn.reset();
        textView.clearAnimation();
        textView.startAnimation(zoomIn);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation zoomOut;
                zoomOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_out);
                zoomOut.reset();
                textView.clearAnimation();
                textView.startAnimation(zoomOut);
            }
        }, 1000);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * Sizes the play views as fixed shares of screen height: 8% for the top tiles, 12% per answer
     * row, 36% for the logo image and 30% for the question. On a 1920 px tall screen that gives a
     * tile of 153, an answer row of 230, an image of 691 and a question of 576. Timer and score
     * are 2.5 tiles wide (382) and the help buttons 2 tiles (306). Every division is integer, so
     * results round down.
     */
    private void fitPlayLayoutDimensions() {
        try {
            int mainHeightTile = (screenHeight * 8) / 100;
            int mainHeightODG = (screenHeight * 12) / 100;
            int mainHeightImage = (screenHeight * 36) / 100;
            int mainHeightPIT = (screenHeight * 30) / 100;

            timerTextView.getLayoutParams().width = ((5 * mainHeightTile) / 2);
            timerTextView.getLayoutParams().height = mainHeightTile;

            scoreTextView.getLayoutParams().width = ((5 * mainHeightTile) / 2);
            scoreTextView.getLayoutParams().height = mainHeightTile;

            coinsTextView.getLayoutParams().width = mainHeightTile;
            coinsTextView.getLayoutParams().height = mainHeightTile;

            pitanje.getLayoutParams().width = screenWidth;
            pitanje.getLayoutParams().height = mainHeightPIT;

            imageViewPitanje.getLayoutParams().width = screenWidth;
            imageViewPitanje.getLayoutParams().height = mainHeightImage;

            fitImageViewDimension(imageViewO1, screenWidth, mainHeightODG);
            fitImageViewDimension(imageViewO2, screenWidth, mainHeightODG);
            fitImageViewDimension(imageViewO3, screenWidth, mainHeightODG);
            fitImageViewDimension(imageViewO4, screenWidth, mainHeightODG);

            odgovor1.getLayoutParams().width = screenWidth;
            odgovor1.getLayoutParams().height = mainHeightODG;

            odgovor2.getLayoutParams().width = screenWidth;
            odgovor2.getLayoutParams().height = mainHeightODG;

            odgovor3.getLayoutParams().width = screenWidth;
            odgovor3.getLayoutParams().height = mainHeightODG;

            odgovor4.getLayoutParams().width = screenWidth;
            odgovor4.getLayoutParams().height = mainHeightODG;

            button5050.getLayoutParams().width = (2 * mainHeightTile);
            button5050.getLayoutParams().height = mainHeightTile;

            buttonAddTime.getLayoutParams().width = (2 * mainHeightTile);
            buttonAddTime.getLayoutParams().height = mainHeightTile;

            buttonSkipQuestion.getLayoutParams().width = (2 * mainHeightTile);
            buttonSkipQuestion.getLayoutParams().height = mainHeightTile;

            // Looked up here rather than in initVariables; updateHelpButtonsVisibility needs it,
            // so this method must run before startPlayGame.
            buttonAddTimeLayout = findViewById(R.id.buttonAddTimeLayout);

            // 30% of the width in whole tenths: 1080 px gives 108 * 3 = 324.
            buttonAddTimeLayout.getLayoutParams().width = ((screenWidth / 10) * 3);
            buttonAddTimeLayout.getLayoutParams().height = mainHeightTile;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * Changes the view's existing layout params in place instead of assigning new ones.
     */
    private void fitImageViewDimension(ImageView imageView, int width, int height) {
        try {
            imageView.getLayoutParams().width = width;
            imageView.getLayoutParams().height = height;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * Maps 1, 2 and 3 to the matching answer image, and every other number, including 0 from
     * nextInt(4), to the fourth.
     */
    public ImageView getOdgovorImageByNumber(int broj) {
        ImageView result = null;
        try{
            if (broj == 1) {
                result = imageViewO1;
            } else if (broj == 2) {
                result = imageViewO2;
            } else if (broj == 3) {
                result = imageViewO3;
            } else {
                result = imageViewO4;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
        return result;
    }

    /**
     * Same mapping as getOdgovorImageByNumber, for the answer text views.
     */
    public TextView getOdgovorByNumber(int broj) {
        TextView result = null;
        try{
            if (broj == 1) {
                result = odgovor1;
            } else if (broj == 2) {
                result = odgovor2;
            } else if (broj == 3) {
                result = odgovor3;
            } else {
                result = odgovor4;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
        return result;
    }

    /**
     * Runs the wrong-answer reveal. It blocks answer clicks, zooms the correct answer in, zooms it
     * out after 1000 ms, and shows the next question after 2200 ms; that ispisiPitanje call
     * re-enables clicks. If the round ends during the wait, vremeisteklo stops the delayed call
     * from drawing a question.
     */
    public void zoomInOut(final TextView textView) {
        try{
            disableClicks = true;
            Animation zoomIn;
            zoomIn = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
            zoomIn.reset();
            textView.clearAnimation();
            textView.startAnimation(zoomIn);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Animation zoomOut;
                    zoomOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_out);
                    zoomOut.reset();
                    textView.clearAnimation();
                    textView.startAnimation(zoomOut);
                }
            }, 1000);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ispisiPitanje();
                }
            }, 2200);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * Low-time cue for the add-time button, skipped while the button is disabled because it was
     * used or cannot be paid for. It turns the text red and plays a time_zoom in/out pulse 500 ms
     * apart. It runs on every tick under 11 s, so the pulse repeats each second.
     */
    public void zoomInOutAddTime(final TextView textView) {
        try {
            if (textView.isEnabled()) {
                textView.setTextColor(Color.RED);
                Animation zoomIn;
                zoomIn = AnimationUtils.loadAnimation(this, R.anim.time_zoom_in);
                zoomIn.reset();
                textView.clearAnimation();
                textView.startAnimation(zoomIn);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Animation zoomOut;
                        zoomOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.time_zoom_out);
                        zoomOut.reset();
                        textView.clearAnimation();
                        textView.startAnimation(zoomOut);
                    }
                }, 500);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * Set when the timer finishes; keeps ispisiPitanje from drawing questions until startPlayGame
     * clears it.
     */
    boolean vremeisteklo = false;

    /**
     * Shows the next question while the round is still running. When offline it opens
     * InternetDialog but carries on anyway. It restores the answer views hidden by 50/50, resets
     * colours and clicks, and takes a question from getQuestion. Only questions with an image are
     * shown: an image name of "none" makes it call itself again until a question with an image
     * comes up. Then it rebuilds the answer order and loads the image last.
     */
    public void ispisiPitanje() {
        try {
            if (!testNetwork()) {
                InternetDialog dialog = new InternetDialog(MainActivity.this);
                dialog.openDialog();
            }

            if (!vremeisteklo) {
                odgovor1.setVisibility(View.VISIBLE);
                odgovor2.setVisibility(View.VISIBLE);
                odgovor3.setVisibility(View.VISIBLE);
                odgovor4.setVisibility(View.VISIBLE);

                imageViewO1.setVisibility(View.VISIBLE);
                imageViewO2.setVisibility(View.VISIBLE);
                imageViewO3.setVisibility(View.VISIBLE);
                imageViewO4.setVisibility(View.VISIBLE);

                initTextViewColors();
                disableClicks = false;
                scoreTextView.setTextColor(Color.WHITE);
                pitanje.setTypeface(null, Typeface.NORMAL);
                trenutnoPitanje = getQuestion();

                if (!trenutnoPitanje.getFotografija().equalsIgnoreCase("none")) { //Samo pitanja sa slikoma
                    // The capacity is only a starting size; the list still holds all four answer
                    // views.
                    listaTextView = new ArrayList<>(3);
                    listaTextView.add(odgovor1);
                    listaTextView.add(odgovor2);
                    listaTextView.add(odgovor3);
                    listaTextView.add(odgovor4);

                    pitanje.setTextColor(Color.WHITE);
                    pitanje.setText(trenutnoPitanje.getTekstPitanja());
                    setShadow(pitanje, Color.GRAY);
                    popuniDugmice();
                    loadPitanjeImage(trenutnoPitanje.getFotografija());
                } else {
                    ispisiPitanje(); //REKURZIJA GLAVNA FUNKCIJA
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * Sets the question and all answer texts back to white, undoing the red and blue marks from a
     * wrong answer.
     */
    public void initTextViewColors() {
        try {
            pitanje.setTextColor(Color.WHITE);
            odgovor1.setTextColor(Color.WHITE);
            odgovor2.setTextColor(Color.WHITE);
            odgovor3.setTextColor(Color.WHITE);
            odgovor4.setTextColor(Color.WHITE);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * Shadow with a radius of 4 px, offset 2 px right and 2 px down.
     */
    private void setShadow(TextView textView, int color) {
        try {
            textView.setShadowLayer(4f, 2f, 2f, color);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * Returns the next question whose level does not exceed playerLevel. It advances listIndex
     * through the list and, once the index passes the end, restarts at 0 with a reshuffle. A
     * question above the level is skipped by calling itself again. Example: with playerLevel 2 and
     * levels [3, 1] from index 0, it skips the 3, returns the 1 and leaves listIndex at 2. Each
     * skip adds a stack frame, and on an exception it also logs and retries.
     */
    public Pitanje getQuestion() {
        try {
            if (listIndex > listaPitanja.size() - 1) {
                listIndex = 0;
                Collections.shuffle(listaPitanja);
            }

            tempPitanje = listaPitanja.get(listIndex);
            listIndex++;
            if (tempPitanje.getLevel() <= playerLevel) {
                return tempPitanje;
            } else {
                return getQuestion(); //Rekurzivno se poziva sve dok se ne nadje pitanje ciji je nivo jednak ili manji od playerLevel-a
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
            return getQuestion();
        }
    }

    /**
     * Puts the correct answer at a random position 0..3 in listaTextView and fills the other three
     * positions in order with the stored wrong answers. Position 2, for example, gives wrong[0],
     * wrong[1], correct, wrong[2]. An empty correct answer is only logged.
     */
    public void popuniDugmice() {
        try {
            Random myRandom = new Random();
            Integer pozicijaTacnogOdgovora = myRandom.nextInt(4);
            if (trenutnoPitanje.getTacanOdgovor().equalsIgnoreCase("")) {
                Log.println(Log.INFO, TAG, "Prazno pitanje" + trenutnoPitanje.getTekstPitanja());
            }

            int tempNetacniOdgovor = 0;
            for (int i = 0; i < 4; i++) {
                if (i == pozicijaTacnogOdgovora) {
                    listaTextView.get(i).setText(trenutnoPitanje.getTacanOdgovor());
                } else {
                    listaTextView.get(i).setText(trenutnoPitanje.getNetacniOdgovori().get(tempNetacniOdgovor));
                    tempNetacniOdgovor++;
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * For "none", hides and clears the logo image; otherwise shows the drawable named by the
     * question. If setting it throws, another question is drawn before the error is logged.
     */
    public void loadPitanjeImage(String URLimages) {
        try {
            if (URLimages.equalsIgnoreCase("none")) {
                imageViewPitanje.setAlpha(0f);
                imageViewPitanje.setImageResource(0);
            } else {
                try {
                    imageViewPitanje.setAlpha(1f);
                    imageViewPitanje.setImageResource(getImageIDFromName(URLimages));
                } catch (Exception e) {
                    ispisiPitanje();
                    FirebaseCrashlytics.getInstance().log(e.getMessage());
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * Turns a drawable name into its resource id by reading, through reflection, the public static
     * int field of that name in R.drawable. A null or empty name gives -555; a missing field, or
     * any other reflection failure, gives -777 after logging.
     */
    public static int getImageIDFromName(String imageName) {
        int resID = -777;
        try {
            if (imageName == null || imageName.equalsIgnoreCase("")) {
                resID = -555;
            } else {
                Class res = R.drawable.class;
                Field field = res.getField(imageName);
                resID = field.getInt(null);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
        return resID;
    }

    /**
     * Checks the four answer views in order and returns the first whose text equals the current
     * correct answer, ignoring case; returns null when none matches.
     */
    public TextView getTacanTextView() {
        TextView result = null;
        try{
            if (odgovor1.getText().toString().equalsIgnoreCase(trenutnoPitanje.getTacanOdgovor())) {
                result = odgovor1;
            } else if (odgovor2.getText().toString().equalsIgnoreCase(trenutnoPitanje.getTacanOdgovor())) {
                result = odgovor2;
            } else if (odgovor3.getText().toString().equalsIgnoreCase(trenutnoPitanje.getTacanOdgovor())) {
                result = odgovor3;
            } else if (odgovor4.getText().toString().equalsIgnoreCase(trenutnoPitanje.getTacanOdgovor())) {
                result = odgovor4;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
            return null;
        }
        return result;
    }

    /**
     * The label is the score string resource, a space, and the number.
     */
    public void updateScoreString(int score) {
        try{
            scoreTextView.setText(getString(R.string.score) + " " + score);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * Ends the round. It records the score for analytics, clears the low-time styling, and blocks
     * further questions and answer clicks. Setting timer to null lets the next startTimer create a
     * new timer. It then builds the result lines, hides the logo and helper buttons, logs
     * G_Finished with the shared bundle, and opens the result dialog.
     */
    public void onTimerFinished() {
        //Za logovanje
        try{
            params.putString("Score", "" + score);

            timerTextView.setTypeface(null, Typeface.NORMAL);
            timerTextView.setTextColor(Color.WHITE);
            vremeisteklo = true;
            disableClicks = true;
            timer = null;
            dialogResultString = getString(R.string.score) + " " + score + "\n" + getString(R.string.correctanswers) + " " + correctAnswers + "\n" + getString(R.string.wronganswers) + " " + wrongAnswers;

            imageViewPitanje.setAlpha(0f);
            imageViewPitanje.setImageResource(0); //Da izbrisemo sliku
            buttonSkipQuestion.setVisibility(View.INVISIBLE);
            button5050.setVisibility(View.INVISIBLE);
            buttonAddTime.setVisibility(View.INVISIBLE);

            mFBAnalytics.logEvent("G_Finished", params);

            showFinishDialog();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * Builds the result dialog, which cannot be cancelled, so the player must pick one of its two
     * buttons; both go to the menu. The success percentage uses integer division and is 0 when no
     * answer was given, so 7 correct of 10 gives 70. updateLevel adds the level message and the
     * high score is raised if beaten. Everything is saved before the HTML text is shown.
     */
    private void showFinishDialog() {
        try{
            timerTextView.setText("0");
            final AlertDialog.Builder myBuilder = new AlertDialog.Builder(this);
            View rewardDialogView = getLayoutInflater().inflate(R.layout.reward_dialog, null);

            Button buttonContinue = rewardDialogView.findViewById(R.id.buttonContinue);
            Button buttonGetCoins = rewardDialogView.findViewById(R.id.buttonGetCoins);
            TextView txtScoreBonus = rewardDialogView.findViewById(R.id.txtScoreBonus);

            myBuilder.setView(rewardDialogView);
            dialog = myBuilder.create();
            dialog.setCancelable(false);

            // Shows the interstitial only if one is loaded, then switches to the menu without
            // waiting for the ad.
            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        //Prikazuje se interstitial i istovremeno se krece u meni.
                        showInterstitialAd();
                        loadMenuActivity();
                        dialog.dismiss();
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().log(e.getMessage());
                    }
                }
            });

            // Shows the rewarded video if one is loaded; the 100 coins arrive later through
            // onRewarded, not here.
            buttonGetCoins.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        //Prikazuje se rewarded video i istovremeno se krece u meni.
                        showRewardVideoAd();
                        loadMenuActivity();
                        dialog.dismiss();
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().log(e.getMessage());
                    }
                }
            });

            int number_of_questions = correctAnswers+wrongAnswers;
            int procenatTacnihOdgovora = 0;
            if(number_of_questions > 0){
               if( correctAnswers > 0) {
                   procenatTacnihOdgovora = correctAnswers * 100 / number_of_questions;
               }
            }

            // Built as HTML: Html.fromHtml turns the br tags into line breaks.
            bonusString = "Score: " + score + "<br>";

            bonusString = bonusString + "<br>" + getString(R.string.correctanswers) + " " + correctAnswers + " (" + procenatTacnihOdgovora + " %)";
            updateLevel(correctAnswers, procenatTacnihOdgovora);

            if (score > playerHighScore) {
                playerHighScore = score;
            }
            writeSharedPref();
            txtScoreBonus.setText(Html.fromHtml(bonusString)); //score + bonus;
            dialog.show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * Raises playerLevel by one, up to 5, when the round had at least 15 correct answers and a
     * success rate of at least 80%, and adds a matching message. Example: 16 correct and 3 wrong
     * gives 1600 / 19 = 84, so level 2 becomes 3. At level 5 it only adds the all-unlocked
     * message; otherwise it adds the requirement text.
     */
    private void updateLevel(int correctAnswers, int procentTacnih) {
        if( (correctAnswers >= 15) && (procentTacnih >= 80) && (playerLevel<5)){
            playerLevel++;
            bonusString = bonusString+"<br><br>Congratulations. Next level unlocked.";
        } else if (playerLevel == 5){
            bonusString = bonusString+"<br><br>You unlocked all questions for this group.";
        } else {
            bonusString = bonusString+"<br><br>To unlock the next level you will be required to correctly answer at least 15 questions and have more than 80% of success";
        }
    }

    /**
     * Only writes an info log line; gameFinish is not read.
     */
    private void initFinishActivity(boolean gameFinish) {
        try{
            Log.println(Log.INFO, TAG, "Init finish activity");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * Looks up the result-screen views in the current layout, wires play-again and menu, and shows
     * dialogResultString. The layout set at call time must contain these ids.
     */
    private void initGameFinishDialog() {
        try{
            textViewResultTitle = findViewById(R.id.textViewResultTitle);
            textViewResultMessage = findViewById(R.id.textViewResultMessage);
            textViewResultTips = findViewById(R.id.textViewResultTips);

            textViewPlayAgain = findViewById(R.id.textViewPlayAgain);
            textViewMainMenu = findViewById(R.id.textViewMainMenu);

            textViewPlayAgain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadMainActivity();
                }
            });

            textViewMainMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadMenuActivity();
                }
            });

            textViewResultMessage.setText(dialogResultString);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * Switches to the menu layout and rebuilds its controls. It does not stop a running timer, so
     * callers such as onBackPressed cancel it themselves.
     */
    private void loadMenuActivity() {
        try{
            setContentView(R.layout.menu_activity);
            initMenuLayout();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * Marks the menu as current, then wires its controls, picks the level image and writes the
     * coins, level and high score text. setLevelImage uses imageViewLevels, so initMenuControls
     * must run first.
     */
    private void initMenuLayout() {
        try {
            currentActivity = AppActivity.MENU;
            tipsTextView = findViewById(R.id.textViewTips);

            initMenuControls();
            setLevelImage();
            ispisiPodatkeLoginPage();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * Levels 2 to 5 each have their own background; level 1 and any other value use the level 1
     * image.
     */
    private void setLevelImage() {
        if(playerLevel==2){
            imageViewLevels.setBackgroundResource(R.drawable.level2);
        } else if(playerLevel==3){
            imageViewLevels.setBackgroundResource(R.drawable.level3);
        } else if(playerLevel==4){
            imageViewLevels.setBackgroundResource(R.drawable.level4);
        } else if(playerLevel==5){
            imageViewLevels.setBackgroundResource(R.drawable.level5);
        } else {
            imageViewLevels.setBackgroundResource(R.drawable.level1);
        }
    }

    /**
     * Summary line rendered as HTML so that br breaks the line; skipped when no tips view was
     * found.
     */
    private void ispisiPodatkeLoginPage() {
        try{
            if (tipsTextView != null) {
                tipsTextView.setText(Html.fromHtml("Coins: " + localCoins +  "<br>Player Level: " + playerLevel +  " , High Score: " + playerHighScore));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * Resets per-round state and starts play. Ads are requested first so they can load during the
     * round. Counters and helper flags are cleared, the duration is set, the list reshuffled and
     * the first question shown before the timer starts. Helper visibility is computed from the
     * current balance, and G_Started is logged with version, app and level.
     */
    public void startPlayGame() {
        try{
            loadAdMobAds(); //ucitavaju se reklame
            correctAnswers = 0;
            wrongAnswers = 0;
            vremeisteklo = false;
            help5050 = false;
            helpAddTime = false;
            helpSkip = false;

            podesiVremeIgranja();
            listIndex = 0;
            Collections.shuffle(listaPitanja);
            ispisiPitanje();
            startTimer();
            coinsTextView.setText("" + localCoins);
            updateHelpButtonsVisibility();

            //Analytics
            params.putString("AppVersion", VERSION_NAME);

            params.putString("App", "FootballRepresentations");
            params.putString("Level", ""+playerLevel);
            mFBAnalytics.logEvent("G_Started", params);

            // Balance at the start of the round.
            tempcoins = localCoins;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * Resets the round duration to the fixed 60 s.
     */
    public void podesiVremeIgranja() {
        try{
            vremeIgre = fiksnoVreme;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * Starts a new timer only when none exists, and clears the score at the same time. If a timer
     * is still set, the call only cancels it and sets the field to null. onTimerFinished and
     * onBackPressed both leave the field null, so the next round starts cleanly.
     */
    public void startTimer() {
        try {
            if (timer != null) {
                timer.cancel();
                timer = null;
            } else {
                score = 0; //To clear score
                updateScoreString(0);

                timer = new CountDownTimer(vremeIgre, 1000) {
                    public void onTick(long millisUntilFinished) {
                        onTimerTick(millisUntilFinished);
                    }

                    public void onFinish() {
                        onTimerFinished();
                    }
                }.start();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * Time left at the last tick; it is not reset between rounds.
     */
    private long preostaloVreme = 0; //milisekunde

    /**
     * From the menu, back asks whether to exit. From play, it goes to the menu, stops the timer,
     * and shows a loaded interstitial when under 50000 ms remained, that is, after more than 10 s
     * of a 60 s round. From every other screen it returns to the menu.
     */
    @Override
    public void onBackPressed() {
        try{
            switch (currentActivity) {
                case MENU:
                    showExitDialog();
                    break;
                case PLAY:
                    loadMenuActivity();

                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    if (preostaloVreme < 50000) { //Ako je preostalo vreme za igranje manje od 50 sekundi
                        showInterstitialAd();
                    }
                    break;
                case HOW:
                    loadMenuActivity();
                    break;
                case LEADERBOARDS:
                    loadMenuActivity();
                    break;
                case GAMERESULTS:
                    loadMenuActivity();
                    break;
                case ACHIVEMENTS:
                    loadMenuActivity();
                    break;
                default:
                    super.onBackPressed();
                    break;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * Exit dialog that can be cancelled; Yes calls finishAffinity, which finishes this activity
     * and those below it in the task.
     */
    private void showExitDialog() {
        try {
            final AlertDialog.Builder myBuilder = new AlertDialog.Builder(this);
            View exitDialogView = getLayoutInflater().inflate(R.layout.exit_dialog, null);

            TextView buttonYes = exitDialogView.findViewById(R.id.textViewExitYes);
            TextView buttonNo = exitDialogView.findViewById(R.id.textViewExitNo);

            myBuilder.setView(exitDialogView);
            dialog = myBuilder.create();
            dialog.setCancelable(true);

            buttonYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishAffinity();
                }
            });

            buttonNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    private void showInterstitialAd() {
        try{
            // When the ad is not loaded yet, nothing is shown and nothing is queued.
            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * Creates the interstitial and sets its unit id. All listener methods are empty, so closing an
     * ad triggers no reload; the next load comes from loadInterstitialAd at round start.
     */
    private void interstitialAdInit() {
        try {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.adMobInterstitialID));

            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdClosed() {
                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * Requests one interstitial when none is loaded. When the stored consent status is
     * NON_PERSONALIZED, the extras bundle carries npa=1 so AdMob serves non-personalised ads;
     * otherwise an empty bundle is sent.
     */
    private void loadInterstitialAd() {
        try{
            if (mInterstitialAd != null) {
                if (!mInterstitialAd.isLoaded()) {
                    AdRequest adRequest;
                    Bundle networkExtras = new Bundle();
                    if (ConsentInformation.getInstance(this).getConsentStatus().equals(ConsentStatus.NON_PERSONALIZED)) {
                        networkExtras.putString("npa", "1");
                    }

                    adRequest = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, networkExtras)
                            .build();

                    mInterstitialAd.loadAd(adRequest);
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * Same consent handling as loadInterstitialAd, applied to the rewarded video unit.
     */
    private void loadRewardedVideoAd() {
        try{
            if (mRewardedVideoAd != null) {
                if (!mRewardedVideoAd.isLoaded()) {
                    Bundle extras = new Bundle();
                    if (ConsentInformation.getInstance(this).getConsentStatus().equals(ConsentStatus.NON_PERSONALIZED)) {
                        extras.putString("npa", "1");
                    }
                    mRewardedVideoAd.loadAd(getString(R.string.adMobRewardVideoID),
                            new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build());
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * Shows the video only when loaded; otherwise the tap does nothing beyond the caller's switch
     * to the menu.
     */
    private void showRewardVideoAd() {
        try{
            if (mRewardedVideoAd != null) {
                if (mRewardedVideoAd.isLoaded()) {
                    mRewardedVideoAd.show();
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * The activity is its own listener, so onRewarded and the other callbacks below run here.
     */
    private void rewardVideoAdInit() {
        try {
            mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
            mRewardedVideoAd.setRewardedVideoAdListener(this);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * Kept as a field because the load listener shows it once loading finishes.
     */
    private ConsentForm consentForm;

    /**
     * Asks the consent SDK for the current status for this publisher id. Only UNKNOWN opens the
     * form, so players who have already chosen are not asked again; a failed update is ignored.
     */
    private void consent() {
        try {
            ConsentInformation consentInformation = ConsentInformation.getInstance(this);
            String[] publisherIds = {getString(R.string.ADMOB_PUBLISHER_ID)};
            consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
                @Override
                public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                    if (consentStatus == ConsentStatus.UNKNOWN) {
                        displayConsentForm();
                    }
                }

                @Override
                public void onFailedToUpdateConsentInfo(String errorDescription) {
                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * Builds a form with the privacy policy URL and both personalised and non-personalised
     * choices, then loads it. The form is shown from onConsentFormLoaded, once loading completes.
     */
    private void displayConsentForm() {
        try {
            consentForm = new ConsentForm.Builder(this, getAppsPrivacyPolicy())
                    .withListener(new ConsentFormListener() {
                        @Override
                        public void onConsentFormLoaded() {
                            consentForm.show();
                        }

                        @Override
                        public void onConsentFormOpened() {
                        }

                        @Override
                        public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        }

                        @Override
                        public void onConsentFormError(String errorDescription) {
                        }
                    })
                    .withPersonalizedAdsOption()
                    .withNonPersonalizedAdsOption()
                    .build();
            consentForm.load();

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * Returns the fixed policy URL; it would stay null only if the URL were malformed.
     */
    private URL getAppsPrivacyPolicy() {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL("https://privacy-policy.example/");
        } catch (MalformedURLException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
        return privacyUrl;
    }

    /**
     * The rewarded video is requested before the interstitial; each request is skipped when that
     * ad is already loaded.
     */
    private void loadAdMobAds() {
        loadRewardedVideoAd();
        loadInterstitialAd();
    }

    //Reward Video IMPLEMENTATION

    @Override
    public void onRewarded(RewardItem reward) {
        // Credits 100 coins, which updateCoins saves at once, and rebuilds the menu so its text
        // shows the new balance.
        Toast.makeText(getApplicationContext(), "You receive 100 coins.", Toast.LENGTH_LONG).show();
        updateCoins(100);
        loadMenuActivity();
    }

    /**
     * These callbacks are empty, so no ad is reloaded on close or failure.
     */
    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
    }

    @Override
    public void onRewardedVideoAdLoaded() {
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoCompleted() {
    }
}
