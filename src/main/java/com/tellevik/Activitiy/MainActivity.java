/*
 * Routes the launcher's four buttons. Two of them open the system content picker for an image or a
 * PDF. onActivityResult then hands the chosen item on: an image URI goes to ScanResult as a
 * camera-result action, and a PDF path goes to a Filepdffragment placed in the container. The
 * request codes tie each picker result back to the button that asked for it.
 */
package com.tellevik.Activitiy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.tellevik.Fragments.Filepdffragment;
import com.tellevik.R;

/**
 * The launcher: picks an image to scan or a PDF to read, and opens the saved files and About
 * screens. Started with the "exit" extra, it finishes at once.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult; they
     * only need to differ from each other.
     */
    private static final int PICK_IMAGE = 1;
    private static final int PICK_PDF = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is checked before setContentView, so an exit request never inflates the layout or
        // wires listeners. ListenTextActivity's back press sends this extra with
        // FLAG_ACTIVITY_CLEAR_TOP to close the app.
        if (getIntent().getBooleanExtra("exit", false)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        findViewById(R.id.scan).setOnClickListener(this);
        findViewById(R.id.read_pdf).setOnClickListener(this);
        findViewById(R.id.saved_files).setOnClickListener(this);
        findViewById(R.id.about).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scan:
                pick("image/*", PICK_IMAGE);
                break;
            case R.id.read_pdf:
                pick("application/pdf", PICK_PDF);
                break;
            case R.id.saved_files:
                startActivity(new Intent(this, SavedFilesActivity.class));
                break;
            case R.id.about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            default:
        }
    }

    private void pick(String type, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(type);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or one that returns no intent, ends here, so data.getData() below is
        // only reached with a real result.
        if (resultCode != RESULT_OK || data == null) return;
        if (requestCode == PICK_IMAGE) {
            Intent intent = new Intent(this, ScanResult.class);
            intent.setAction(ScanResult.CAMERA_RESULT_INTENT_URI_ACTION);
            intent.putExtra(ScanResult.URI_KEY, data.getData().toString());
            startActivity(intent);
        } else if (requestCode == PICK_PDF) {
            Bundle arguments = new Bundle();
            // Only the path part of the URI is passed, under keyPath; for a file URI that is the
            // file's location on disk.
            arguments.putString("keyPath", data.getData().getPath());
            Filepdffragment fragment = new Filepdffragment();
            fragment.setArguments(arguments);
            // addToBackStack lets Back pop the PDF view and return to the buttons.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment)
                    .addToBackStack(null)
                    .commit();
        }
    }
}
