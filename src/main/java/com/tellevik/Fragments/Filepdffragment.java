/*
 * Shows a PDF whose path arrives in the fragment arguments, and reads its text aloud. onCreateView
 * extracts the text with iText and saves up to 2000 characters to a fixed text file on external
 * storage. Tapping the button reads that file back and synthesizes it into a fixed WAV file
 * through TextToSpeech. When synthesis finishes, the MediaPlayer prepares that WAV and plays it.
 * The button works only when the status stored by onInit equals TextToSpeech.SUCCESS, and
 * mProcessed decides whether a later tap synthesizes again or just replays.
 */
package com.tellevik.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.tellevik.R;
import com.tom_roush.pdfbox.pdmodel.PDDocument;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.HashMap;

/**
 * Is also the TextToSpeech init listener, so the engine created in onCreateView reports back
 * through onInit.
 */
public class Filepdffragment extends Fragment implements TextToSpeech.OnInitListener {

    public View rootview;

    public PDFView pdfView;

    public FloatingActionButton btnSpeak, fab, stop;

    public RelativeLayout rel;

    public File file;

    public Bitmap bitmap;

    public int num;

    public Uri uri;

    public String path;

    String line = null;

    PDDocument pd;

    public Bitmap capturedScreen;
    public View screenview;

    TextView textView;

    public Context context;

    public MediaPlayer mMediaPlayer;

    private TextToSpeech mTts;

    BufferedWriter wr;

    /**
     * Starts with a slash because it is appended directly to the external storage path in three
     * places.
     */
    private final String FILENAME = "/pdf_tts.wav";
    /**
     * Collects the extracted text of every page and is only read within onCreateView.
     */
    private String parsedText = "";
    /**
     * Is false until the first synthesis reports onDone; after that, speakout replays the existing
     * WAV instead of synthesizing again.
     */
    private boolean mProcessed = false;
    /**
     * Holds the status passed to onInit, which the click handler compares with
     * TextToSpeech.SUCCESS.
     */
    private int mStatus = 0;
    private ProgressDialog mProgressDialog;
    private int speechLimit;

    public Filepdffragment(){

        num = 0;

        speechLimit = 0;

    }

    /**
     * Sets the progress listener whose onDone step links synthesis to playback; onInit calls this
     * with the engine created in onCreateView.
     */
    public void setTts(TextToSpeech tts) {
        mTts = tts;
        mTts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {

                // Set before playback starts so that later taps skip synthesizeToFile and only
                // replay.
                mProcessed = true;
                initializeMediaPlayer();
                playMediaPlayer(0);

            }

            @Override
            public void onError(String utteranceId) {
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootview = inflater.inflate(R.layout.fragment_pdf,container,false);

        context = getActivity();

        // Initialization is asynchronous; mStatus and the utterance listener are only set once
        // onInit fires.
        mTts = new TextToSpeech(getActivity(), this);

        pdfView = rootview.findViewById(R.id.pdfView);

        rel=rootview.findViewById(R.id.rel);

        textView = new TextView(getActivity());

        screenview=rel;

        btnSpeak=rootview.findViewById(R.id.fab);

        rootview.setDrawingCacheEnabled(true);

        mMediaPlayer = new MediaPlayer();

        // Removes any WAV left at the fixed path before this fragment makes its own.
        File fileAudio = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + FILENAME);
        if (fileAudio.exists()) {
            fileAudio.delete();
        }
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setCancelable(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage("Processing Please wait it will take 20 to 30 seconds...");
        mProgressDialog.setCanceledOnTouchOutside(false);

        // The fragment must be created with an arguments Bundle holding keyPath; without a Bundle,
        // getArguments returns null and this line throws.
        path = getArguments().getString("keyPath");

        pd = new PDDocument();

        file = new File(path);

        // The viewer loads only a readable file, while text extraction below is still attempted;
        // a failure empties the saved text and shows a message.
        if (file.canRead()) {
            pdfView.fromFile(file).defaultPage(1)
                    .onLoad(new OnLoadCompleteListener() {
                        @Override
                        public void loadComplete(int nbPages) {
                        }
                    }).load();

        }

        try {
            PdfReader pdfReader = new PdfReader(path);
            int numberOfPages = pdfReader.getNumberOfPages();
            // The counter is raised inside the call because iText pages are numbered from 1: with
            // 3 pages the calls read pages 1, 2 and 3, and the loop stops when i reaches 3.
            for (int i = 0 ; i < numberOfPages; ) {
                parsedText = parsedText
                        + PdfTextExtractor.getTextFromPage(pdfReader, ++i).trim()
                        + "\n";//Extracting the content from the different pages
            }
            pdfReader.close();

            // Caps the saved text: 5000 extracted characters save only the first 2000, while 1500
            // are saved whole.
            if (parsedText.length() >= 2000){

                writeToFile(parsedText.substring(0,2000));
            }
            else{

                writeToFile(parsedText);

            }

        } catch (Exception x) {
            System.out.println(x);
            // The text of a previously opened book must not be read for this one.
            writeToFile("");
            Toast.makeText(getActivity(), "Could not read text from this PDF", Toast.LENGTH_SHORT).show();
        }

        // Runs when playback reaches the end and puts the play icon back on the button.
        MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {

                FloatingActionButton speaker =  rootview.findViewById(R.id.fab);
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                    speaker.setImageDrawable(getResources().getDrawable(R.drawable.ic_play, getActivity().getTheme()));
                }else{
                    speaker.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
                }

            }
        };

        mMediaPlayer.setOnCompletionListener(onCompletionListener);

        btnSpeak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A tap does nothing unless the stored init status is a success.
                if (mStatus == TextToSpeech.SUCCESS){

                   readfile();

                }

            }
        });

        return rootview;

    }

    @Override
    public void onDestroy() {

        // Stops and shuts down the engine and releases the player; neither can be used after this.
        mTts.stop();
        mTts.shutdown();
        //releasing the Media Player
        mMediaPlayer.stop();
        mMediaPlayer.release();

        super.onDestroy();
    }

    /**
     * Points the shared player at the fixed WAV file and prepares it synchronously; any failure is
     * only printed.
     */
    private void initializeMediaPlayer() {
        String audioFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + FILENAME;
        uri = Uri.parse("file://" + audioFilePath);

        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mMediaPlayer.setDataSource(getActivity(), uri);
            mMediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 0 starts and 1 pauses; any other value only dismisses the progress dialog, which every call
     * dismisses first.
     */
    private void playMediaPlayer(int playPause) {
        mProgressDialog.dismiss();

        //If it is set to start playing.
        if(playPause == 0) {
            mMediaPlayer.start();
        }
        //Else if it is pause button.
        if(playPause == 1){
            mMediaPlayer.pause();
        }
    }


    @Override
    public void onInit(int status) {

        this.mStatus = status;
        setTts(mTts);

    }

    /**
     * Acts as a toggle. While audio is playing it pauses and shows the play icon. Otherwise it
     * shows the dialog, then either synthesizes the content to the WAV or, once mProcessed is set,
     * replays it. The pause icon is set first and is replaced only in the pausing case.
     */
    public void speakout(String content) {



        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            btnSpeak.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause, getActivity().getTheme()));
        }else{
            btnSpeak.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
        }

        //If the media player exists and is playing.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()){
            playMediaPlayer(1); //That means the user has tapped the pause button.

            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {

                btnSpeak.setImageDrawable(getResources().getDrawable(R.drawable.ic_play, getActivity().getTheme()));

                }else {
                btnSpeak.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
            }
        }
        else {
            mProgressDialog.show();
            HashMap<String, String> myHashRender = new HashMap();
            // The utterance id lets the progress listener's onDone report this synthesis, which is
            // what starts playback.
            myHashRender.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "pdf");
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + FILENAME;
            if (!mProcessed) {
                //If the audio is not ready. Generate the audio file.
                mTts.synthesizeToFile(content, myHashRender, path);

            } else {
                //If the file is already generated. Just play the audio.
                playMediaPlayer(0);

            }

        }

    }

    /**
     * Always overwrites file.txt in the Books text file folder, since FileOutputStream truncates
     * it. It also repoints the file field, which held the PDF, at this text file. mkdir creates
     * only the last directory level.
     */
    public void writeToFile(String data) {

        num++;
        // Directory for the extracted book text.
        String fpath =  Environment.getExternalStorageDirectory()+File.separator+"Books text file"+File.separator;

        // Create the storage directory if it does not exist
        if (! new File(fpath).exists()) {
            new File(fpath).mkdir();
        }

        file = new File(fpath, "file.txt");
        try {
            file.createNewFile();
            FileOutputStream fos;

            fos = new FileOutputStream(file);

            OutputStreamWriter oswriter = new OutputStreamWriter(fos);
            oswriter.append(data);
            oswriter.close();

            fos.flush();
            fos.close();

        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }

    }

    /**
     * Rebuilds the saved text line by line, adding a newline after each line, and passes it to
     * speakout. An IOException, such as a missing file, only shows a toast.
     */
    public void readfile(){

        // Directory for the extracted book text.
        String fpath =  Environment.getExternalStorageDirectory()+File.separator+"Books text file"+File.separator;

        StringBuilder text = new StringBuilder();

        try {
            File file = new File(fpath, "file.txt");
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;

            while ((line = br.readLine()) != null) {

                text.append(line);
                text.append('\n');

            }
            br.close();

            speakout(text.toString());
        }
        catch (IOException e) {
            Toast.makeText(getActivity(), "No Text found to Play", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Queues the text in 20-character pieces. For 45 characters it speaks 0–20 and 20–40, then
     * substring(40, 60) throws and the catch speaks 40–45. For exactly 40 characters the catch
     * speaks an empty string.
     */
    private void speech(String text){

        int chunkSize = 20;

        int start = 0;
        int end = chunkSize;
        for (;;) {

            Log.e("in loop",""+start);
            try {
                // Speak the text in chunks of 20 characters; the remainder is spoken once the chunk runs past the end.
                String chunk = text.substring(start, end);
                HashMap<String, String> myHashAlarm = new HashMap();
                myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, chunk);
                mTts.speak(chunk, TextToSpeech.QUEUE_ADD, myHashAlarm);
                start = start + chunkSize;
                end = end + chunkSize;
            } catch (Exception e) {

                // Runs once the chunk end passes the text length and speaks the rest; the break is
                // the loop's only exit.
                String new_Text = text.substring(start,text.length());

                mTts.speak(new_Text, TextToSpeech.QUEUE_ADD, null);

                break;
            }
        }


    }

    /**
     * Pauses rather than stops playback, so the prepared audio stays and can be started again.
     */
    @Override
    public void onPause() {

        if (mMediaPlayer.isPlaying()) mMediaPlayer.pause();
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            btnSpeak.setImageDrawable(getResources().getDrawable(R.drawable.play, getActivity().getTheme()));
        }else{
            btnSpeak.setImageDrawable(getResources().getDrawable(R.drawable.play));
        }
        super.onPause();

    }

    /**
     * Does the same as onPause, so the button shows play whenever the fragment leaves view.
     */
    @Override
    public void onStop() {

        if (mMediaPlayer.isPlaying()) mMediaPlayer.pause();
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            btnSpeak.setImageDrawable(getResources().getDrawable(R.drawable.play, getActivity().getTheme()));
        }else{
            btnSpeak.setImageDrawable(getResources().getDrawable(R.drawable.play));
        }
        super.onStop();

    }
}
