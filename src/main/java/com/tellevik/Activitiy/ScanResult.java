/*
 * Shows text recognised from a camera image, or passed in from another screen, and lets the user
 * translate, edit, save or hear it. For a camera intent, inspect decodes the image at half size
 * and inspectFromBitmap runs on-device text recognition, joining the blocks top to bottom and then
 * left to right into ocr_text. Picking a spinner item or pulling to refresh starts HttpAsyncTask,
 * which sets the speech language, sends the text to a translation server on a worker thread and
 * puts the parsed result into the edit field. Speaking synthesises the field's text to one WAV
 * file on external storage, and the utterance listener then loads that file into the shared
 * MediaPlayer and starts it. mProcessed tells whether that file still matches the text, and any
 * edit clears it. Saving writes a .txt file whose name joins the user's chosen name and the last
 * translated language code.
 */
package com.tellevik.Activitiy;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;
import com.tellevik.Ads.AdIntegration;
import com.tellevik.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

/**
 * Extends AdIntegration to get showAdd. It is its own click listener for the edit and save
 * buttons, and its own TTS init listener, so onInit is called once the engine created in onCreate
 * is ready.
 */
public class ScanResult extends AdIntegration implements View.OnClickListener, TextToSpeech.OnInitListener {
    /**
     * Intent action that marks an image URI in the extras; onCreate compares getAction with it to
     * choose between OCR on the image and reading the "detettext" extra.
     */
    public static final String CAMERA_RESULT_INTENT_URI_ACTION = "com.tellevik.EXTRA_IMAGE_URI";
    /**
     * Extra key holding the image URI string, read only when the action above matches.
     */
    public static final String URI_KEY = "IMAGE_URI";
    private static final String TAG = "ScanResult";
    // Base address of the translation server that callUrlAndParseResult calls.
    public static String translateBaseUrl = "https://translate.googleapis.com";
    public int num = 1;
    public ConnectivityManager connMgr;
    public NetworkInfo networkInfo;
    public Uri uri;
    public MediaPlayer mMediaPlayer;
    public ImageView edit, save;
    public ImageView btnSpeak;
    /**
     * Language code of the last translation that did not throw, starting at "en". writeToFile puts
     * it after an underscore in the file name, and onCreate reads it back from there for saved
     * files.
     */
    public String input_language_before = "en";
    public ImageView img_back;
    public File file;
    public SwipeRefreshLayout pullToRefresh;
    public ProgressBar progress_bar;
    public RelativeLayout iv;
    public EditText ocrtv;
    public TextView listen;
    /**
     * Source language code taken from the saved file's name in onCreate; it is the "sl" of every
     * translation while SavedFilesActivity.isactivity is set.
     */
    public String final_key;
    /**
     * Target code of the latest translation, set on the worker thread and passed to
     * ListenTextActivity.
     */
    public String input_language;
    public String inputword;
    /**
     * Spinner index that HttpAsyncTask maps to a target language; any value above 6 makes the task
     * return an empty result.
     */
    public int spinner_item_pos;
    /**
     * True once the WAV file at FILENAME holds speech for the current text. While it stays true,
     * speakout replays the file instead of synthesising again; afterTextChanged sets it back to
     * false.
     */
    public boolean mProcessed = false;
    EditText edittext;
    String filename;
    /**
     * Text to translate, from OCR or the "detettext" extra; outside saved-file mode the task
     * rewrites it with newlines turned into spaces.
     */
    String ocr_text;
    List<String> valueList;
    /**
     * Created in onCreate with this activity as listener, so it can be used only after onInit has
     * stored its status.
     */
    private TextToSpeech mTts;
    private Button btnlisten;
    /**
     * Status reported by onInit; the speak button compares it with TextToSpeech.SUCCESS before
     * speaking.
     */
    private int mStatus = 0;
    private ProgressDialog mProgressDialog;
    /**
     * Appended straight to the external storage root path, so it keeps its leading slash.
     */
    private final String FILENAME = "/wpta_tts.wav";
    private Spinner select_translation;
    private TextToSpeech t1;

    /**
     * Makes the end of synthesis start playback: the finished WAV is loaded into the player and
     * played. API 15 and above use UtteranceProgressListener; older releases use
     * OnUtteranceCompletedListener, and both run the same three steps.
     */
    public void setTts(TextToSpeech textToSpeech) {
        this.mTts = textToSpeech;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {

            this.mTts.setOnUtteranceProgressListener(new UtteranceProgressListener() {

                @Override
                public void onStart(String utteranceId) {

                }

                @Override
                public void onError(String utteranceId) {

                }

                @Override
                public void onDone(String utteranceId) {

                    // Marking the file as processed first lets later speak taps replay it until
                    // the text changes. initializeMediaPlayer must come before playMediaPlayer(0)
                    // because start needs a prepared source; playMediaPlayer also closes the
                    // dialog that speakout opened.
                    mProcessed = true;
                    initializeMediaPlayer();
                    playMediaPlayer(0);
                }
            });
        } else {

            this.mTts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {

                @Override
                public void onUtteranceCompleted(String utteranceId) {

                    // Same three steps as onDone, for older engines.
                    mProcessed = true;
                    initializeMediaPlayer();
                    playMediaPlayer(0);
                }

            });
        }
    }

    /**
     * Builds the screen in a fixed order. The MediaPlayer exists before initializeMediaPlayer and
     * the completion listener use it, and ocr_text is filled from the intent before the network
     * check puts it in the field.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_scan_result_modified);

        // Standalone field reused as the file-name input of every save dialog; onClick detaches it
        // from the last dialog before reusing it.
        edittext = new EditText(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        LinearLayout linear_layout_ad = findViewById(R.id.ad_parent_index);
        // Puts a banner ad into ad_parent_index through AdIntegration.
        showAdd(this, linear_layout_ad, false, AdSize.BANNER);

        // Instantiating MediaPlayer class
        mMediaPlayer = new MediaPlayer();

        img_back = findViewById(R.id.img_back);
        btnSpeak = findViewById(R.id.btn_speak);
        edit = findViewById(R.id.edit);
        save = findViewById(R.id.save);
        // With this activity as listener, onInit runs later with the engine status, and it then
        // installs the utterance listener through setTts.
        mTts = new TextToSpeech(this, this);
        ocrtv = findViewById(R.id.ocrtv);
        select_translation = findViewById(R.id.select_translation);
        progress_bar = findViewById(R.id.progress_bar);
        iv = findViewById(R.id.iv);
        listen = findViewById(R.id.listen);
        // Opens ListenTextActivity with the current field text, the spinner position and the
        // target code, under the extra keys shown.
        listen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ScanResult.this, ListenTextActivity.class);
                intent.putExtra("detettext", ocrtv.getText().toString());
                intent.putExtra("trans_lang", spinner_item_pos);
                intent.putExtra("input_language", input_language);
                startActivity(intent);
            }
        });

        // delete previous file if exists
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + FILENAME);
        // Removing any WAV left from an earlier run keeps old speech from being loaded for new
        // text.
        if (file.exists()) file.delete();
        initializeMediaPlayer();
        edit.setOnClickListener(this);
        save.setOnClickListener(this);
        // Shown by speakout while synthesis runs and closed in playMediaPlayer; back can cancel
        // it, a touch outside cannot.
        mProgressDialog = new ProgressDialog(ScanResult.this);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage("Processing Please wait it will take 20 to 30 seconds...");
        mProgressDialog.setCanceledOnTouchOutside(false);
        //========================== pull to refresh ==============================
        pullToRefresh = findViewById(R.id.swipe_refresh_layout);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Refresh waits 2.5 seconds on the main thread. It then shows or hides iv from the shared
        // NetworkChangeReceiver.networkcheck flag without checking connectivity again, reruns
        // translation for the current spinner position and stops the refresh animation.
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                pullToRefresh.setRefreshing(true);

                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!NetworkChangeReceiver.networkcheck) {

                            iv.setVisibility(View.VISIBLE);
                        } else {

                            iv.setVisibility(View.GONE);
                        }

                        new HttpAsyncTask().execute();

                        pullToRefresh.setRefreshing(false);
                    }
                }, 2500);

            }
        });

        //======================= Speak ====================================
        btnSpeak.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Speaks only after the engine reported success. An empty field gets a toast and
                // nothing is synthesised; the cursor is hidden first so the field looks read-only
                // while it plays.
                if (mStatus == TextToSpeech.SUCCESS) {
                    ocrtv.setCursorVisible(false);
                    final String data = ocrtv.getText().toString();
                    if (data == null || data.isEmpty()) {
                        Toast.makeText(getApplicationContext(), "No Text found to Play", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // onClick already runs on the UI thread, so runOnUiThread calls speakout at
                    // once.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            speakout();
                        }
                    });
                } else Toast.makeText(getBaseContext(), "TextToSpeech Engine is not initialized", Toast.LENGTH_SHORT).show();
            }

        });
        // Tapping the field sets adjust-resize again, so the keyboard shrinks the layout instead
        // of covering the text.
        ocrtv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }

        });
        edittext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        });
        ocrtv.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit makes the stored audio stale. Clearing mProcessed makes speakout
                // synthesise again, and reset returns the player to idle, where setDataSource can
                // be called again with the new file.
                mProcessed = false;
                mMediaPlayer.reset();
            }
        });
        // When playback ends, the speak button goes back to the play icon; Lollipop and later use
        // the themed getDrawable overload.
        MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                ImageView btnSpeak = findViewById(R.id.btn_speak);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    btnSpeak.setImageDrawable(getResources().getDrawable(R.drawable.play, getApplicationContext().getTheme()));
                else btnSpeak.setImageDrawable(getResources().getDrawable(R.drawable.play));
            }
        };
        mMediaPlayer.setOnCompletionListener(onCompletionListener);

        Bundle data;
        // The camera branch runs OCR synchronously here and fills ocr_text. Otherwise the text
        // comes from "detettext". Both branches read extras, so the starting intent has to carry
        // them.
        if (CAMERA_RESULT_INTENT_URI_ACTION.equals(getIntent().getAction())) {
            data = getIntent().getExtras();
            inspect(Uri.parse(data.getString(URI_KEY)));
        } else {
            data = getIntent().getExtras();
            ocr_text = data.getString("detettext");
        }

        // In saved-file mode, the language code in the file name picks the spinner item, so
        // translation starts from that language. The codes en, de, fr, zh, ko, it and ja match
        // positions 0 to 6, the same order HttpAsyncTask uses; any other code leaves the selection
        // unchanged.
        if (SavedFilesActivity.isactivity) {

            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // Takes the text between the first "_" and the next "." as the source language code,
            // e.g. "notes_de.txt" gives "de". A name with no "_" is read as "en".
            String[] name_parts = data.getString("filename").split("_");
            final_key = name_parts.length > 1 ? name_parts[1].split("\\.")[0] : "en";

            // For example "trip_fr.txt" gives "fr", which selects position 2.
            if (final_key.equals("en")) {

                select_translation.setSelection(0);
                spinner_item_pos = 0;
            } else if (final_key.equals("de")) {

                select_translation.setSelection(1);
                spinner_item_pos = 1;
            } else if (final_key.equals("fr")) {

                select_translation.setSelection(2);
                spinner_item_pos = 2;
            } else if (final_key.equals("zh")) {

                select_translation.setSelection(3);
                spinner_item_pos = 3;
            } else if (final_key.equals("ko")) {

                select_translation.setSelection(4);
                spinner_item_pos = 4;
            } else if (final_key.equals("it")) {

                select_translation.setSelection(5);
            } else if (final_key.equals("ja")) {

                select_translation.setSelection(6);
            }
        }

        // Connectivity is checked once here and stored in the shared static flag, which
        // pull-to-refresh reads later.
        connMgr = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            NetworkChangeReceiver.networkcheck = true;
        } else {
            NetworkChangeReceiver.networkcheck = false;
        }

        // The text goes into the field only when online; offline, iv is shown and the field stays
        // empty, so a later translation ends with the "No Text found" toast.
        if (NetworkChangeReceiver.networkcheck) {

            iv.setVisibility(View.GONE);
            ocrtv.setText(ocr_text);
        } else {

            iv.setVisibility(View.VISIBLE);
        }

        ocrtv.setMovementMethod(new ScrollingMovementMethod()); // for scrolling


        // Each selection starts a translation. Android spinners also report their first selection
        // after layout, so a translation runs when the screen opens.
        select_translation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Both branches store the chosen index; in saved-file mode it is read back from
                // the spinner, which gives the same position.
                if (!SavedFilesActivity.isactivity) {
                    spinner_item_pos = position;
                }
                if (SavedFilesActivity.isactivity) {

                    spinner_item_pos = select_translation.getSelectedItemPosition();
                }
                new HttpAsyncTask().execute();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                // Do nothing.
            }
        });

        // Tapping the dropdown area opens the spinner's list.
        View sp = findViewById(R.id.spinner_dropdown);
        sp.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                select_translation.performClick();

            }
        });
    }

    /**
     * Handles the edit and save buttons registered in onCreate; any other view falls to the empty
     * default.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Edit pauses any playback and shows bg_play, then focuses the field with a visible
            // cursor so the user can type into it.
            case R.id.edit:
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        btnSpeak.setImageDrawable(getResources().getDrawable(R.drawable.bg_play, getApplicationContext().getTheme()));
                    else btnSpeak.setImageDrawable(getResources().getDrawable(R.drawable.bg_play));

                }
                Toast.makeText(this, "Tap on Text to Edit", Toast.LENGTH_SHORT).show();
                ocrtv.setCursorVisible(true);
                ocrtv.requestFocus();
                ocrtv.setFocusableInTouchMode(true);
                break;
            // Save takes the field's text at tap time. Text that is not empty pauses playback and
            // asks for a file name; empty text only shows a toast.
            case R.id.save:

                ocrtv.setCursorVisible(false);

                final String data = ocrtv.getText().toString();
                if (data != null && !data.isEmpty()) {

                    // check if song is playing
                    if (mMediaPlayer.isPlaying()) {

                        // pause player
                        mMediaPlayer.pause();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            btnSpeak.setImageDrawable(getResources().getDrawable(R.drawable.play, getApplicationContext().getTheme()));
                        else btnSpeak.setImageDrawable(getResources().getDrawable(R.drawable.play));

                    }

                    // A view can have only one parent, so the reused name field is removed from
                    // the earlier dialog before setView attaches it again.
                    if (edittext.getParent() != null) {
                        ((ViewGroup) edittext.getParent()).removeView(edittext);
                    }

                    new AlertDialog.Builder(ScanResult.this)
                            .setIcon(R.mipmap.ic_launcher)
                            .setTitle("Type Name of The File")
                            .setMessage("Do you Want to Save the File ?")

                            .setView(edittext)

                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    // A blank or all-space name is refused with a toast; the
                                    // dialog closes either way and the file is not written.
                                    String name = edittext.getText().toString().trim();

                                    if (name.equals("")) {
                                        Toast.makeText(getApplicationContext(), "Please give name of the file", Toast.LENGTH_SHORT).show();
                                    } else {

                                        // Writes the text captured when save was tapped, not the
                                        // field's text at the time Yes is pressed.
                                        writeToFile(data, name);
                                    }

                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
                else

                {
                    Toast.makeText(getApplicationContext(), "No Text found to save", Toast.LENGTH_SHORT).show();
                }
                break;

            default:
        }
    }

    @Override
    public void onPause() {
        // Leaving the screen pauses speech and resets the button to play, so the icon matches the
        // player when the user returns.
        if (mMediaPlayer.isPlaying()) mMediaPlayer.pause();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            btnSpeak.setImageDrawable(getResources().getDrawable(R.drawable.play, getApplicationContext().getTheme()));
        else btnSpeak.setImageDrawable(getResources().getDrawable(R.drawable.play));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.onPause();
    }

    @Override
    public void onResume() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.onResume();
    }


    //=============================== Stop Speak =====================================
    @Override
    public void onStop() {
        // Same steps as onPause, for when the activity is no longer visible.
        if (mMediaPlayer.isPlaying()) mMediaPlayer.pause();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            btnSpeak.setImageDrawable(getResources().getDrawable(R.drawable.play, getApplicationContext().getTheme()));
        else btnSpeak.setImageDrawable(getResources().getDrawable(R.drawable.play));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.onStop();
    }

    //======================= Initialize ===================================
    @Override
    public void onInit(int status) {

        // The status is stored before the listener is installed, and setTts runs here rather than
        // in onCreate, so the listener is set once the engine exists.
        mStatus = status;
        setTts(mTts);

    }

    //========================== Translation ====================================
    private String callUrlAndParseResult(String langFrom, String langTo, String word) throws Exception {

        // Builds a GET query with client=gtx, sl as source, tl as target, dt=t, and the text
        // URL-encoded as UTF-8. For example ("en", "de", "Hello world") ends in
        // "sl=en&tl=de&dt=t&q=Hello+world", since URLEncoder turns spaces into "+".
        String url = translateBaseUrl + "/translate_a/single?" +
                "client=gtx&" +
                "sl=" + langFrom +
                "&tl=" + langTo +
                "&dt=t&q=" + URLEncoder.encode(word, "UTF-8");
        URL obj = new URL(url);
        HttpURLConnection con = (HttpURLConnection) obj.openConnection();

        // The header has to be set before getInputStream, which sends the request.
        con.setRequestProperty("User-Agent", "Mozilla/5.0");
        BufferedReader in = new BufferedReader(
                new InputStreamReader(con.getInputStream()));
        String inputLine;
        StringBuffer response = new StringBuffer();

        // The body's lines are joined with no separators and handed to parseResult. An error
        // status makes getInputStream throw, and the task's catch turns that into a null result.
        while ((inputLine = in.readLine()) != null) {
            response.append(inputLine);
        }
        in.close();
        Log.e("response", response.toString());
        return parseResult(response.toString());
    }

    /**
     * Expects a top-level array whose first element lists segments, each segment holding
     * translated text at index 0, and joins those texts in order. For example [[["Hallo
     * ",...],["Welt",...]],...] gives "Hallo Welt". Any other shape throws, and the task returns
     * null.
     */
    private String parseResult(String inputJson) throws Exception {

        String outputstring = "";
        valueList = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(inputJson);
        JSONArray segments = (JSONArray) jsonArray.get(0);
        for (int i = 0; i < segments.length(); i++) {
            JSONArray segment = (JSONArray) segments.get(i);
            outputstring = outputstring + segment.get(0).toString();
        }

        Log.e("output", outputstring);
        return outputstring;
    }

    //============================== MediaPlayer ================================
    private void initializeMediaPlayer() {
        // Points the shared player at the WAV file on the music stream and prepares it
        // synchronously. The stream type has to be set before prepare. Failures are only printed,
        // which leaves the player unprepared.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + FILENAME;
        uri = Uri.parse("file://" + path);
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mMediaPlayer.setDataSource(getApplicationContext(), uri);
            mMediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 0 starts and 1 pauses; any flag closes the progress dialog first, so pausing through
     * speakout also closes it.
     */
    private void playMediaPlayer(int flag) {
        mProgressDialog.dismiss();
        if (flag == 0) mMediaPlayer.start();
        if (flag == 1) mMediaPlayer.pause();
    }

    //============================== Write Into A File ========================
    public void writeToFile(String data, String name) {
        // Saves into a "Books Reader" folder at the storage root as name_lang.txt. For example
        // name "notes" after a German translation gives "notes_de.txt".
        num++;
        String root = Environment.getExternalStorageDirectory() + File.separator + "Books Reader" + File.separator;
        File folder = new File(root);
        if (!folder.exists()) {
            folder.mkdir();
        }
        // A name already used is resolved with numbered names, as the comment below describes; a
        // new file is never written over an old one.
        file = new File(folder, name + "_" + input_language_before + ".txt");

        // Create a File Name
        if (file.exists()) {
            int fileNumber = 1;
            // If that name is taken, numbered names keep the language code: "notes_de_1.txt", then
            // "notes_de_2.txt" and so on, until a free one is found.
            while (file.exists()) {
                file = new File(folder, name + "_" + input_language_before + "_" + fileNumber + ".txt");
                fileNumber++;
            }
        }
        try {
            // Closing the writer flushes its buffered characters into the stream, which happens
            // before the toast reports success.
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            OutputStreamWriter out = new OutputStreamWriter(fos);
            out.append(data);
            out.close();
            fos.flush();
            fos.close();
            Toast.makeText(getApplicationContext(), "File saved", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
            Toast.makeText(getApplicationContext(), "File not saved", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Toggles speech. When playing, it pauses and shows the play icon. Otherwise it shows the
     * pause icon and the progress dialog, then either synthesises the text or replays the file
     * that is already made.
     */
    public void speakout() {
        ImageView btnSpeak = findViewById(R.id.btn_speak);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            btnSpeak.setImageDrawable(getResources().getDrawable(R.drawable.pause, getApplicationContext().getTheme()));
        else btnSpeak.setImageDrawable(getResources().getDrawable(R.drawable.pause));
        // The pause icon set above is swapped back to play in this branch, so one tap during
        // playback only pauses.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            // pause player
            playMediaPlayer(1);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                btnSpeak.setImageDrawable(getResources().getDrawable(R.drawable.play, getApplicationContext().getTheme()));
            else btnSpeak.setImageDrawable(getResources().getDrawable(R.drawable.play));
            return;
        }

        mProgressDialog.show();

        HashMap<String, String> hash = new HashMap<String, String>();
        // The utterance ID is needed for the completion callbacks set in setTts to be called for
        // this request.
        hash.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "wpta");
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + FILENAME;

        // synthesizeToFile returns at once; playback starts only when the utterance listener fires
        // and loads the file.
        if (!mProcessed) {
            mTts.synthesizeToFile(ocrtv.getText().toString(), hash, path);
        } else {
            // Resumes after a pause; after playback has completed, start plays from the beginning
            // again.
            playMediaPlayer(0);
        }
    }

    @Override
    public void onDestroy() {
        // Don't forget to shutdown tts!
        mTts.stop();
        // The engine and the player both hold native resources, so both are stopped and released
        // before the activity goes away.
        mTts.shutdown();
        mMediaPlayer.stop();
        mMediaPlayer.release();
        super.onDestroy();

    }

    public void stopmediaplayer() {
        // Runs on the task's worker thread after each successful request, stopping any speech in
        // the old language once the text is about to change.
        if (mMediaPlayer.isPlaying()) // check if song is playing
        {
            mMediaPlayer.stop(); // stop player
            // Called from the translation's background thread; the icon is changed on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        btnSpeak.setImageDrawable(getResources().getDrawable(R.drawable.play, getApplicationContext().getTheme()));
                    else btnSpeak.setImageDrawable(getResources().getDrawable(R.drawable.play));
                }
            });
        }
    }

    /**
     * On Android M and later it asks for storage permission without waiting for the answer, so
     * decoding goes ahead either way. Only a missing file is caught; the stream is closed and the
     * bitmap recycled in every case.
     */
    private void inspect(Uri uri) {
        InputStream is = null;
        Bitmap bitmap = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            }


        }
        try {
            is = getContentResolver().openInputStream(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // A sample size of 2 halves width and height, so a 4000 x 3000 photo decodes to 2000 x
            // 1500, a quarter of the pixels.
            options.inSampleSize = 2;
            options.inScreenDensity = DisplayMetrics.DENSITY_LOW;
            bitmap = BitmapFactory.decodeStream(is, null, options);

            // Recognition finishes here, before the finally block recycles the bitmap.
            inspectFromBitmap(bitmap);
        } catch (FileNotFoundException e) {
            Log.w(TAG, "Failed to find the file: " + uri, e);
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.w(TAG, "Failed to close InputStream", e);
                }
            }
        }
    }

    private void inspectFromBitmap(Bitmap b) {
        // Builds a recogniser for one frame, detects the text blocks and releases the recogniser
        // right away. The blocks are copied from the SparseArray into a list so they can be
        // sorted.
        TextRecognizer textRecognizer = new TextRecognizer.Builder(this).build();

        Frame frame = new Frame.Builder().setBitmap(b).build();

        SparseArray<TextBlock> blocks = textRecognizer.detect(frame);
        textRecognizer.release();

        List<TextBlock> textBlockList = new ArrayList<TextBlock>();
        for (int index = 0; index < blocks.size(); index++) {
            TextBlock textBlock = blocks.valueAt(index);
            textBlockList.add(textBlock);
        }

        // order blocks top to bottom, then left to right
        Collections.sort(textBlockList, new Comparator<TextBlock>() {
            @Override
            public int compare(TextBlock o1, TextBlock o2) {
                // For example a block with top 10 and left 200 comes before one with top 40 and
                // left 0; blocks with the same top are ordered by left edge.
                int diffOfTops = o1.getBoundingBox().top - o2.getBoundingBox().top;
                int diffOfLefts = o1.getBoundingBox().left - o2.getBoundingBox().left;
                if (diffOfTops != 0) {
                    return diffOfTops;
                }
                return diffOfLefts;
            }
        });

        // Each block's text is followed by a newline, so the blocks "Title" and "Body" give
        // "Title\nBody\n".
        StringBuilder sb = new StringBuilder();
        for (TextBlock tb : textBlockList) {
            if (tb != null && tb.getValue() != null) {
                sb.append(tb.getValue());
                sb.append("\n");
            }

        }

        // onCreate puts this text in the field only when the device is online.
        ocr_text = sb.toString();
    }


    /**
     * onPreExecute and onPostExecute run on the UI thread around doInBackground, which calls the
     * server synchronously on a worker thread. On recent Android, AsyncTask runs tasks one after
     * another, so repeated selections queue up.
     */
    public class HttpAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            // Stays empty unless the spinner position is between 0 and 6.
            String result = "";
            try {
                // Spinner positions 0 to 6 map to en, de, fr, zh, ko, it, ja. Any other position
                // leaves result empty. The source language is final_key for a saved file and "en"
                // otherwise.
                if (spinner_item_pos == 0) {
                    // Sets the voice for the next synthesis from the worker thread. In saved-file
                    // mode the text sent is ocr_text with newlines turned into spaces, sent from
                    // final_key, while ocr_text itself keeps its newlines.
                    mTts.setLanguage(Locale.UK);
                    input_language = "en";
                    if (SavedFilesActivity.isactivity) {
                        inputword = ocrtv.getText().toString();
                        inputword = ocr_text.replace("\n", " ");
                        result = callUrlAndParseResult(final_key, input_language, inputword);
                    } else {
                        // Each newline becomes a space before sending, and ocr_text keeps that
                        // form. For example "Hello\nworld" becomes "Hello world".
                        ocr_text = ocr_text.replace("\n", " ");
                        result = callUrlAndParseResult("en", input_language, ocr_text);
                    }
                    // These steps run only when the request did not throw; after a failure
                    // input_language_before keeps its old value, and file names use it.
                    stopmediaplayer();
                    input_language_before = "en";
                } else if (spinner_item_pos == 1) {
                    mTts.setLanguage(Locale.GERMAN);
                    input_language = "de";
                    if (SavedFilesActivity.isactivity) {
                        inputword = ocrtv.getText().toString();
                        inputword = ocr_text.replace("\n", " ");
                        result = callUrlAndParseResult(final_key, input_language, inputword);
                    } else {
                        ocr_text = ocr_text.replace("\n", " ");
                        result = callUrlAndParseResult("en", input_language, ocr_text);
                    }
                    stopmediaplayer();
                    input_language_before = "de";
                } else if (spinner_item_pos == 2) {
                    mTts.setLanguage(Locale.FRENCH);
                    input_language = "fr";
                    if (SavedFilesActivity.isactivity) {
                        inputword = ocrtv.getText().toString();
                        inputword = ocr_text.replace("\n", " ");
                        result = callUrlAndParseResult(final_key, input_language, inputword);
                    } else {
                        ocr_text = ocr_text.replace("\n", " ");
                        result = callUrlAndParseResult("en", input_language, ocr_text);
                    }
                    stopmediaplayer();
                    input_language_before = "fr";
                } else if (spinner_item_pos == 3) {
                    mTts.setLanguage(Locale.CHINESE);
                    input_language = "zh";
                    if (SavedFilesActivity.isactivity) {
                        inputword = ocrtv.getText().toString();
                        inputword = ocr_text.replace("\n", " ");
                        result = callUrlAndParseResult(final_key, input_language, inputword);
                    } else {
                        ocr_text = ocr_text.replace("\n", " ");
                        result = callUrlAndParseResult("en", input_language, ocr_text);
                    }
                    stopmediaplayer();
                    input_language_before = "zh";
                } else if (spinner_item_pos == 4) {
                    mTts.setLanguage(Locale.KOREAN);
                    input_language = "ko";
                    if (SavedFilesActivity.isactivity) {
                        inputword = ocrtv.getText().toString();
                        inputword = ocr_text.replace("\n", " ");
                        result = callUrlAndParseResult(final_key, input_language, inputword);
                    } else {
                        ocr_text = ocr_text.replace("\n", " ");
                        result = callUrlAndParseResult("en", input_language, ocr_text);
                    }
                    stopmediaplayer();
                    input_language_before = "ko";
                } else if (spinner_item_pos == 5) {
                    mTts.setLanguage(Locale.ITALIAN);
                    input_language = "it";
                    if (SavedFilesActivity.isactivity) {
                        inputword = ocrtv.getText().toString();
                        inputword = ocr_text.replace("\n", " ");
                        result = callUrlAndParseResult(final_key, input_language, inputword);
                    } else {
                        ocr_text = ocr_text.replace("\n", " ");
                        result = callUrlAndParseResult("en", input_language, ocr_text);
                    }
                    stopmediaplayer();
                    input_language_before = "it";
                } else if (spinner_item_pos == 6) {
                    mTts.setLanguage(Locale.JAPANESE);
                    input_language = "ja";
                    if (SavedFilesActivity.isactivity) {

                        inputword = ocrtv.getText().toString();
                        inputword = ocr_text.replace("\n", " ");
                        result = callUrlAndParseResult(final_key, input_language, inputword);
                    } else {
                        ocr_text = ocr_text.replace("\n", " ");
                        result = callUrlAndParseResult("en", input_language, ocr_text);
                    }

                    stopmediaplayer();
                    input_language_before = "ja";
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any network or parsing exception gives null, which onPostExecute reports as a
                // failed translation.
                return null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String results) {
            // The progress bar is hidden in every outcome.
            progress_bar.setVisibility(View.GONE);
            // Results replace the field only when it already holds non-blank text and the
            // translation succeeded. When the field is blank, the translation result is not shown.
            if (ocrtv.getText().toString().trim().equals("")) {
                Toast.makeText(getApplicationContext(), "No Text found", Toast.LENGTH_SHORT).show();
            } else if (results == null) {
                Toast.makeText(getApplicationContext(), "Translation failed", Toast.LENGTH_SHORT).show();
            } else {
                // setText fires afterTextChanged, which clears mProcessed and resets the player,
                // so the next speak synthesises the translated text.
                ocrtv.setText(results);
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the progress bar on the UI thread before the request starts.
            progress_bar.setVisibility(View.VISIBLE);

        }


    }

}
