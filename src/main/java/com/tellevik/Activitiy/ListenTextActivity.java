/*
 * Takes recognized text and a language index from the launching intent, shows the text in an
 * editable field, and reads it aloud. TextToSpeech first synthesizes the text into one wav file on
 * external storage, and a MediaPlayer then plays that file. Speaking depends on onInit, which
 * stores the engine status, picks the voice and registers the completion listener. That listener
 * marks the text as processed, prepares the player on the wav and starts it. Editing the text
 * clears that flag and resets the player, so the next tap synthesizes again. A save dialog writes
 * the text to a uniquely named .txt file, and back deletes the wav before returning to
 * MainActivity.
 */
package com.tellevik.Activitiy;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.tellevik.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Description: This activity listens to the given text and can convert into speech
 */
public class ListenTextActivity extends AppCompatActivity implements View.OnClickListener, TextToSpeech.OnInitListener {

    public EditText listentext;
    public ImageView edit, save;
    /**
     * Index of the voice language read from the "trans_lang" extra; onInit maps 0 to 6 onto UK
     * English, German, French, Chinese, Korean, Italian and Japanese, and leaves the engine
     * default for any other value.
     */
    public int lan_trans;
    public String input_language;
    public ImageView play, pause;
    public int num = 1;
    public File file;
    public Uri uri;
    /**
     * One instance for the activity's whole life: reused across synthesis runs through reset() in
     * the text watcher and released only in onDestroy.
     */
    public MediaPlayer mMediaPlayer;
    public static final Set<String> TMP_FILES = new HashSet<String>();
    boolean isSuccess;
    String fileName;
    public String ocr_text;
    private ProgressDialog mProgressDialog;
    public ImageView btnSpeak;
    private TextToSpeech mTts;
    //It will hold the status of tts
    private int mStatus = 0;
    /**
     * Utterance parameters built by the Speak task and passed to synthesizeToFile in its
     * onPostExecute.
     */
    HashMap<String, String> myHashRender;
    //It will hold the status of the file processing
    private boolean mProcessed = false;
    /**
     * Appended to the external storage root, giving the single wav path that speakout synthesizes
     * into, initializeMediaPlayer reads from, and onCreate and onBackPressed delete.
     */
    private final String FILENAME = "/wpta_tts.wav";  //filename for text to speech wav file


    //TextToSpeech callback
    public void setTts(TextToSpeech tts) {
        // Called from onInit with the engine built in onCreate; both listener branches do the same
        // work once an utterance has been fully synthesized.
        this.mTts = tts;
        //If Android device is API 15+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            //Set utterance progress listener
            this.mTts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                }

                @Override
                public void onDone(String utteranceId) {
                    // Marks the wav as matching the current text, points the player at the file
                    // and starts it; playMediaPlayer(0) also dismisses the progress dialog that
                    // speakout showed.
                    mProcessed = true;
                    initializeMediaPlayer();
                    playMediaPlayer(0);
                }

                // Nothing happens on failure, so the spinner shown by speakout stays until the
                // user cancels it, which setCancelable(true) allows.
                @Override
                public void onError(String utteranceId) {
                }
            });
        }
        //Else, if API < 15
        else {
            //Set utterance completed listener
            this.mTts.setOnUtteranceCompletedListener(
                    new TextToSpeech.OnUtteranceCompletedListener() {
                        //OnUtteranceCompleted event handler
                        @Override
                        public void onUtteranceCompleted(String utteranceId) {
                            mProcessed = true;
                            initializeMediaPlayer();
                            playMediaPlayer(0);
                        }
                    });
        }
    }

    /*
    Init the media player if there is no file
     */
    private void initializeMediaPlayer() {
        // Needs the player in its idle state, as after construction or after reset() in the text
        // watcher, since setDataSource is only accepted there; any exception, including a missing
        // file, is printed and swallowed, leaving the player unprepared.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listen);
        btnSpeak = findViewById(R.id.btn_speak);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        //Instanciate TextToSpeech object
        mTts = new TextToSpeech(this, this);
        listentext = findViewById(R.id.ocrtv);
        edit = findViewById(R.id.edit);
        save = findViewById(R.id.save);

        //Instantiate MediaPlayer object
        mMediaPlayer = new MediaPlayer();


        // getExtras() must not be null here or the next line throws; the text comes from
        // "detettext" and the language index from "trans_lang".
        Bundle bundle = getIntent().getExtras();
        ocr_text = bundle.getString("detettext");
        lan_trans = bundle.getInt("trans_lang");
        input_language = bundle.getString("input_language");
        // The text is set before the TextWatcher is added below, so loading the initial text does
        // not trigger the reset that editing does.
        listentext.setText(ocr_text);


        //If file exists delete it
        File wpta = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + FILENAME);
        // Removes a wav left by an earlier run so stale audio is gone before any playback of the
        // new text.
        if (wpta.exists()) wpta.delete();

        //initialise mediaplayer with global device storage path and file name
        initializeMediaPlayer();


        // Edit and save are handled by this activity's onClick; the speak button gets its own
        // listener further down.
        edit.setOnClickListener(this);
        save.setOnClickListener(this);

        //Set up progress dialog
        mProgressDialog = new ProgressDialog(this);
        // Back can dismiss the spinner but touches outside cannot, so a synthesis that never
        // reports back can still be abandoned.
        mProgressDialog.setCancelable(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage("Processing Please wait it will take 20 to 30 seconds...");
        mProgressDialog.setCanceledOnTouchOutside(false);

        //Implement Text Changed Listener for textView
        listentext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //Do nothing
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //Do nothing
            }

            @Override
            public void afterTextChanged(Editable editable) {
                //Set mProcessed to false
                mProcessed = false;
                //Reset MediaPlayer
                mMediaPlayer.reset();
            }
        });

        //Create the MediaPlayer OnCompletionListener
        MediaPlayer.OnCompletionListener onCompletion = new MediaPlayer.OnCompletionListener() {
            // Fires when the wav plays to its end; only the icon changes, and the next start()
            // plays the same file again from the beginning.
            @Override
            public void onCompletion(MediaPlayer mp) {
                //Set the Speak button image to the play icon
                ImageView btnSpeak = findViewById(R.id.btn_speak);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    btnSpeak.setImageDrawable(getResources().getDrawable(R.drawable.play, getApplicationContext().getTheme()));
                } else {
                    btnSpeak.setImageDrawable(getResources().getDrawable(R.drawable.play));
                }
            }
        };
        //Set the MediaPlayer OnCompletionListener
        mMediaPlayer.setOnCompletionListener(onCompletion);

        //Implement Button/OnClick listener for the speak ImageView
        btnSpeak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //OnClick event handler

                //Only proceed is tts was initialized successfully
                if (mStatus == TextToSpeech.SUCCESS) {
                    // Empty text is refused with a toast, so synthesizeToFile is never asked for
                    // an empty utterance from this button.
                    listentext.setCursorVisible(false);
                    String text = listentext.getText().toString();//get text from textView
                    if (text != null && !text.isEmpty()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                speakout();
                            }
                        });
                    } else {
                        Toast.makeText(getApplicationContext(), "No Text found to Play", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getBaseContext(), "TextToSpeech Engine is not initialized", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both buttons pause running playback first and restore the play icon themselves, because
        // the completion listener does not run on a pause.
        switch (v.getId()) {
            case R.id.edit: //edit button clicked
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        btnSpeak.setImageDrawable(getResources().getDrawable(R.drawable.play, getApplicationContext().getTheme()));
                    } else {
                        btnSpeak.setImageDrawable(getResources().getDrawable(R.drawable.play));
                    }
                }
                Toast.makeText(ListenTextActivity.this, "Tap on Text to Edit", Toast.LENGTH_SHORT).show();
                // Cursor and focus are enabled here, and any change typed afterwards fires the
                // watcher that forces a fresh synthesis.
                listentext.setCursorVisible(true);
                listentext.requestFocus();
                listentext.setFocusableInTouchMode(true);
                break;
            case R.id.save:   //save button clicked
                listentext.setCursorVisible(false);
                final String data = listentext.getText().toString();//get text from textView
                if (data != null && !data.isEmpty()) {
                    if (mMediaPlayer.isPlaying()) {
                        mMediaPlayer.pause();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            btnSpeak.setImageDrawable(getResources().getDrawable(R.drawable.play, getApplicationContext().getTheme()));
                        } else {
                            btnSpeak.setImageDrawable(getResources().getDrawable(R.drawable.play));
                        }
                    }

                    // Holds the name typed in the dialog; the text to save was already captured in
                    // data, so later edits do not change what gets written.
                    final EditText edittext = new EditText(this);

                    new AlertDialog.Builder(this)
                            .setIcon(R.mipmap.ic_launcher)
                            .setTitle("Type Name of The File")
                            .setMessage("Do you Want to Save the File ?")
                            .setView(edittext)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    String name = edittext.getText().toString().trim();
                                    // A blank or whitespace-only name is refused and the dialog
                                    // closes without saving anything.
                                    if (name.equals("")) {
                                        Toast.makeText(getApplicationContext(), "Please give name of the file", Toast.LENGTH_SHORT).show();
                                    } else {
                                        writeToFile(data, name);

                                    }

                                }
                            })
                            .setNegativeButton("No", null)
                            .show();
                } else {
                    Toast.makeText(getApplicationContext(), "No Text found to save", Toast.LENGTH_SHORT).show();
                }

        }
    }

    //onInit event handler to store status of TextToSpeech object
    @Override
    public void onInit(int status) {
        //Store the status in global mStatus
        mStatus = status;
        //Set the TextToSpeech callback
        setTts(mTts);
        // The language is chosen only here, once the engine has initialized; the listener above is
        // registered even when status is not SUCCESS.
        if (lan_trans == 0) {
            mTts.setLanguage(Locale.UK);
        }
        if (lan_trans == 1) {
            mTts.setLanguage(Locale.GERMAN);
        }

        if (lan_trans == 2) {
            mTts.setLanguage(Locale.FRENCH);
        }
        // Only Chinese and Japanese have their setLanguage result checked; if the engine lacks
        // them the speak button is made unclickable, while the other languages are set without
        // checking.
        if (lan_trans == 3) {
            if (status == TextToSpeech.SUCCESS) {
                int result = mTts.setLanguage(Locale.CHINESE);
                if (result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Toast.makeText(getApplicationContext(), "Language not supported to play", Toast.LENGTH_SHORT).show();
                    Log.e("TTS", "Language is not supported to play");
                    btnSpeak.setClickable(false);
                } else {
                    mTts.setLanguage(Locale.CHINESE);
                }
            }
        }
        if (lan_trans == 4) {
            mTts.setLanguage(Locale.KOREAN);
        }

        if (lan_trans == 5) {
            mTts.setLanguage(Locale.ITALIAN);
        }
        if (lan_trans == 6) {

            if (status == TextToSpeech.SUCCESS) {
                int result = mTts.setLanguage(Locale.JAPANESE);
                if (result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Toast.makeText(getApplicationContext(), "Language not supported to play", Toast.LENGTH_SHORT).show();
                    Log.e("TTS", "Language is not supported to play");
                    btnSpeak.setClickable(false);

                } else {
                    mTts.setLanguage(Locale.JAPANESE);
                }
            }
        }

    }


    //Helper function to play the MediaPlayer (mode 0) or to pause the MediaPlayer (mode 1)
    private void playMediaPlayer(int mode) {
        //Dismiss the progress dialog
        mProgressDialog.dismiss();
        //If mode is 0, start playing
        if (mode == 0) mMediaPlayer.start();
        //Else, if mode is 1 pause playing
        if (mode == 1) mMediaPlayer.pause();
    }


    @Override
    protected void onDestroy() {
        //Shutdown TextToSpeech object
        mTts.stop();
        // After shutdown the engine cannot be used again; the player is then stopped and released,
        // freeing its native resources.
        mTts.shutdown();
        //Stop MediaPlayer
        mMediaPlayer.stop();
        //Release MediaPlayer resources
        mMediaPlayer.release();

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Deletes the synthesized wav, then reopens MainActivity with an "exit" extra; CLEAR_TOP
        // removes activities stacked above an existing MainActivity instead of adding another
        // copy.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + FILENAME;
        File wpta = new File(path);
        if (wpta.exists()) wpta.delete();
        // uri holds the same path as above, so this second delete normally finds the file already
        // gone.
        File fout = new File(uri.getPath());
        if (fout.exists()) fout.delete();
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("exit", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        super.onBackPressed();

    }

    public void writeToFile(String data, String fileName) {
        num++;

        // Files go into a "Books Reader" folder at the storage root; mkdir creates only that last
        // level.
        String extStorageDirectory = Environment.getExternalStorageDirectory() + File.separator + "Books Reader" + File.separator;
        File folder = new File(extStorageDirectory);
        if (!folder.exists()) {
            new File(extStorageDirectory).mkdir();

        }
        file = new File(extStorageDirectory, fileName + ".txt");
        // Picks the first free name: with notes.txt and notes_1.txt present, the name "notes" ends
        // as notes_2.txt, so an existing file is never overwritten.
        int i = 1;
        while (file.exists()) {
            file = new File(extStorageDirectory, fileName + "_" + i + ".txt");
            i++;
        }

        try {
            file.createNewFile();
            // Writes with the platform default charset; closing the writer flushes its buffer into
            // fOut before fOut itself is closed.
            final FileOutputStream fOut = new FileOutputStream(file);
            final OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fOut);
            outputStreamWriter.append(data);
            outputStreamWriter.close();
            fOut.flush();
            fOut.close();
            // On IOException the error is logged and a toast reports it; an empty file already
            // made by createNewFile may remain.
            Toast.makeText(getApplicationContext(), "File saved", Toast.LENGTH_SHORT).show();
        } catch (final IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
            Toast.makeText(getApplicationContext(), "File not saved", Toast.LENGTH_SHORT).show();
        }


    }

    // Pauses playback if playing, otherwise synthesizes the text to the wav file or plays it
    public void speakout() {
        // The icon is switched to pause first and switched back only if this tap turns out to be a
        // pause.
        ImageView btnSpeak = findViewById(R.id.btn_speak);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            btnSpeak.setImageDrawable(getResources().getDrawable(R.drawable.pause, getApplicationContext().getTheme()));
        } else {
            btnSpeak.setImageDrawable(getResources().getDrawable(R.drawable.pause));
        }

        // A tap while playing acts as pause: playMediaPlayer(1) pauses the player and dismisses
        // the dialog, and the method returns before any synthesis.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {

            playMediaPlayer(1);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                btnSpeak.setImageDrawable(getResources().getDrawable(R.drawable.play, getApplicationContext().getTheme()));
            } else {
                btnSpeak.setImageDrawable(getResources().getDrawable(R.drawable.play));
            }

            return;
        }
        //Create hash for onUtteranceCompleted
        mProgressDialog.show();
        // The utterance id lets the engine report completion to the listeners registered in
        // setTts, which is how the wav gets played once written.
        HashMap<String, String> myHash = new HashMap<String, String>();
        myHash.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "wpta");
        // If the text is unchanged since the last synthesis, the prepared file is replayed;
        // otherwise the engine rewrites the wav at this path and playback starts from its
        // completion callback.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + FILENAME;
        //if file has not been processed convert EditText content to audio file else,just play the audio file
        if (!mProcessed) {
            //Convert EditText content to audio file
            mTts.synthesizeToFile(listentext.getText().toString(), myHash, path);
        } else {
            //Else, just play the audio file
            playMediaPlayer(0);
        }

    }

    @Override
    public void onPause() {
        // Leaving the screen pauses playback and shows the play icon, so continuing needs a tap,
        // which calls start() on the still-prepared player.
        if (mMediaPlayer.isPlaying()) mMediaPlayer.pause();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            btnSpeak.setImageDrawable(getResources().getDrawable(R.drawable.play, getApplicationContext().getTheme()));
        } else {
            btnSpeak.setImageDrawable(getResources().getDrawable(R.drawable.play));
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onPause();
    }

    @Override
    public void onResume() {
        // Adjust-pan pans the window instead of resizing it when the keyboard opens; it is
        // reapplied on pause, resume and stop.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Same pause and icon reset as onPause.
        if (mMediaPlayer.isPlaying()) mMediaPlayer.pause();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            btnSpeak.setImageDrawable(getResources().getDrawable(R.drawable.play, getApplicationContext().getTheme()));
        } else {
            btnSpeak.setImageDrawable(getResources().getDrawable(R.drawable.play));
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onStop();
    }

    /**
     * Task form of the speak step: doInBackground does the pause check, icon swap, dialog and
     * parameter setup, and onPostExecute synthesizes into fileName or replays the prepared wav.
     */
    class Speak extends AsyncTask<Void, Integer, String> {
        String TAG;

        public Speak() {
            TAG = getClass().getSimpleName();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d(TAG + " PreExceute", "On pre Exceute......");
        }

        @Override
        protected String doInBackground(Void... params) {
            Log.d(TAG + " DoINBackGround", "On doInBackground...");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                btnSpeak.setImageDrawable(getResources().getDrawable(R.drawable.pause, getApplicationContext().getTheme()));
            } else {
                btnSpeak.setImageDrawable(getResources().getDrawable(R.drawable.pause));
            }
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                playMediaPlayer(1);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    btnSpeak.setImageDrawable(getResources().getDrawable(R.drawable.play, getApplicationContext().getTheme()));
                } else {
                    btnSpeak.setImageDrawable(getResources().getDrawable(R.drawable.play));
                }
            }
            //Create hash for onUtteranceCompleted
            mProgressDialog.show();
            // Kept in a field because onPostExecute, not this method, passes it to
            // synthesizeToFile.
            myHashRender = new HashMap<String, String>();
            myHashRender.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "wpta");
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + FILENAME;
            // The returned string only reaches onPostExecute, which logs it.
            return "You are at PostExecute";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            Log.d(TAG + " onProgressUpdate", "You are in progress update ... " + values[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            //if file has not been processed convert EditText content to audio file else,just play the audio file
            if (!mProcessed) {
                //Convert EditText content to audio file
                mTts.synthesizeToFile(listentext.getText().toString(), myHashRender, fileName);
            } else {
                //Else, just play the audio file
                playMediaPlayer(0);
            }
            super.onPostExecute(result);
            Log.d(TAG + " onPostExecute", "" + result);
        }

    }

}
