/*
 * Runs a single screen that validates a hotspot name and password and passes them to
 * HotspotController to turn the access point on or off. The result is mirrored in the button
 * label, the status text and whether the inputs can be edited. The button's own text, ENABLE or
 * DISABLE, is the toggle state that decides which branch runs. The name and password are stored in
 * activity preferences. They are saved on pause, stop, destroy and back, and reloaded on start and
 * resume. The screen also drives a floating-button menu with an info dialog and a share action,
 * and sets up analytics and a banner ad.
 */
package com.renberex.newsanctushotspot;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Acts as the click listener for the three floating buttons, the enable button, the logo and the
 * background layout. It is also the key listener for the password field.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, View.OnKeyListener {

    public EditText hotspotNameInput;
    public EditText passwordInput;

    public Button enableButton;
    public Boolean hotspotEnabled;
    public TextView statusText;

    private FloatingActionButton mainFab;
    private FloatingActionButton infoFab;
    private FloatingActionButton shareFab;

    private Animation fabOpenAnim;
    private Animation fabCloseAnim;
    private Animation rotateForwardAnim;
    private Animation rotateBackwardAnim;

    private LinearLayout backLayout;
    private ImageView logoImage;
    public TextInputLayout inputLayout;

    private FirebaseAnalytics firebaseAnalytics;
    private AdView adView;
    SharedPreferences prefs;

    /**
     * True while the info and share buttons are shown. Their clickability is kept in step with
     * this flag.
     */
    private Boolean menuOpen = false;

    /**
     * The shared text is a store URL built from this build's package id, sent as plain text
     * through a chooser.
     */
    private void shareApp() {
        final String appName = getPackageName();
        String text = "https://play.google.com/store/apps/details?id=" + appName;
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, "Share using..."));
    }

    /**
     * Below API 23 nothing happens. From 23 on, the system settings screen opens only when this
     * package cannot yet write system settings.
     */
    public void requestWriteSettings() {
        if (Build.VERSION.SDK_INT >= 23) {
            boolean canWrite = Settings.System.canWrite(getApplicationContext());
            if (!canWrite) {
                startActivityForResult(
                        new Intent(
                                android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS,
                                Uri.parse("package:" + getPackageName())
                        ),200
                );
            }
        }
    }

    /**
     * The branch is chosen from the button's current text rather than by asking the system. Any
     * label other than the two expected ones does nothing.
     */
    public void toggleHotspot()
    {
        enableButton = findViewById(R.id.enableHotspot);
        String label = enableButton.getText().toString();
        if (label.equals("DISABLE")) {
            try {
                // Reading the configuration first fills savedConfig, which the disable call passes
                // on.
                HotspotController.readApConfiguration(MainActivity.this);
                HotspotController.setHotspotEnabled(MainActivity.this, false);

            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Blocks the calling thread for one second. The UI is then reset to the off state
                // whether or not the disable call succeeded, because its result is ignored.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            enableButton.setText("ENABLE");
            statusText.setText(R.string.statusoff);
            hotspotNameInput.setEnabled(true);
            passwordInput.setEnabled(true);
            inputLayout.setEnabled(true);
        } else {
            if (label.equals("ENABLE")) {
                try {
                    // An empty name sets an error on the name field. An empty password and a
                    // length outside 8 to 15 both set the same password error. For example, 7
                    // characters is rejected, while 8 and 15 pass and 16 is rejected.
                    if (!hotspotNameInput.getText().toString().equals("")) {
                        String pass = passwordInput.getText().toString();
                        if (!pass.isEmpty()) {
                            if (pass.length() >= 8 && pass.length() <= 15)
                            {
                                // Copied into the static fields before setHotspotEnabled, which
                                // reads them to build the configuration.
                                HotspotController.ssid = hotspotNameInput.getText().toString();
                                HotspotController.passphrase = passwordInput.getText().toString();

                                HotspotController.readApConfiguration(MainActivity.this);
                                // The UI switches to the on state only if the hotspot was enabled.
                                if (HotspotController.setHotspotEnabled(MainActivity.this, true)) {
                                    enableButton.setText("DISABLE");
                                    statusText.setText(R.string.status);
                                    hotspotNameInput.setEnabled(false);
                                    passwordInput.setEnabled(false);
                                    inputLayout.setEnabled(false);
                                }
                            } else passwordInput.setError("between 8 and 15 characters");
                        } else passwordInput.setError("between 8 and 15 characters");
                    } else hotspotNameInput.setError("Please Specify Hotspot name!");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Flips menuOpen and plays the matching animations. Clickability is turned off on close so the
     * hidden buttons ignore taps.
     */
    public void toggleFabMenu()
    {
        if (menuOpen) {
            mainFab.startAnimation(rotateBackwardAnim);
            infoFab.startAnimation(fabCloseAnim);
            shareFab.startAnimation(fabCloseAnim);

            infoFab.setClickable(false);
            shareFab.setClickable(false);

            menuOpen = false;
        } else {
            mainFab.startAnimation(rotateForwardAnim);
            infoFab.startAnimation(fabOpenAnim);
            shareFab.startAnimation(fabOpenAnim);

            infoFab.setClickable(true);
            shareFab.setClickable(true);

            menuOpen = true;
        }
    }

    /**
     * The defaults apply only when nothing is stored yet. This runs from onCreate, onStart and
     * onResume, so the fields are reset to the saved values each time the activity returns.
     */
    public void loadPreferences()
    {
        String keyName = prefs.getString("keyname", "Exabyte Hotspot");
        String keyPass = prefs.getString("keypass", "Exabyte@1");
        passwordInput.setText(keyPass);
        hotspotNameInput.setText(keyName);
    }

    /**
     * Writes the current field text as it stands, empty strings included, and apply commits in the
     * background. Because loadPreferences falls back to defaults only for missing keys, a saved
     * empty name loads back empty.
     */
    public void savePreferences()
    {
        String keyName = hotspotNameInput.getText().toString();
        String keyPass = passwordInput.getText().toString();

        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("keyname", keyName);
        editor.putString("keypass", keyPass);
        editor.apply();
    }

    @Override
    public void onBackPressed() {
        // Saving runs after super, which may finish the activity, but the input fields can still
        // be read.
        super.onBackPressed();
        savePreferences();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.fab:
                toggleFabMenu();
                break;

            // The dialog cannot be cancelled by tapping outside or pressing back, so only its
            // positive button closes it.
            case R.id.fab1:
                // Show the info dialog
                new MaterialDialog.Builder(MainActivity.this)
                        .title(R.string.title_b)
                        .titleGravity(GravityEnum.CENTER)
                        .content(R.string.content)
                        .positiveText(R.string.close)
                        .cancelable(false).
                                contentColor(Color.parseColor("#000000")).
                                titleColor(Color.parseColor("#FF4081")).
                                show();
                break;

            case R.id.fab2:
               shareApp();
               break;

            case R.id.enableHotspot:
                toggleHotspot();
                break;

            // Tapping the logo or the background hides the keyboard. getCurrentFocus returns null
            // when no view has focus, and the resulting NullPointerException is caught and
            // printed.
            case R.id.imageView:
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                } catch (NullPointerException ex)
                {
                    System.out.println(ex.getMessage());
                }
                break;

            case R.id.backlinearlayout:
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                } catch (NullPointerException ex)
                {
                    System.out.println(ex.getMessage());
                }
                break;

            default:break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // getPreferences gives a file private to this activity, so these keys are not shared with
        // other activities.
        prefs = getPreferences(MODE_PRIVATE);

        // Analytics is set up and a banner ad request is loaded into the ad view.
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        this.adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        this.adView.loadAd(adRequest);

        this.mainFab = findViewById(R.id.fab);
        this.infoFab = findViewById(R.id.fab1);
        this.shareFab = findViewById(R.id.fab2);

        // Focus starts on the button rather than on an input field.
        this.enableButton = findViewById(R.id.enableHotspot);
        this.enableButton.setFocusable(true);
        this.enableButton.setFocusableInTouchMode(true);
        this.enableButton.requestFocus();
        this.enableButton.setOnClickListener(this);

        this.hotspotNameInput = findViewById(R.id.hotspotName);
        this.passwordInput = findViewById(R.id.passwordId);
        this.backLayout = findViewById(R.id.backlinearlayout);
        this.logoImage = findViewById(R.id.imageView);
        this.statusText = findViewById(R.id.status);
        this.passwordInput.setOnKeyListener(this);
        this.backLayout.setOnClickListener(this);
        this.logoImage.setOnClickListener(this);

         // The first label reflects the real access point state. If the reflective query fails, it
         // reads false and the screen shows ENABLE.
         hotspotEnabled = HotspotController.isHotspotEnabled(MainActivity.this);
        if (hotspotEnabled) {
            enableButton.setText("DISABLE");
            statusText.setText(R.string.status);
        } else {
            enableButton.setText("ENABLE");
            statusText.setText(R.string.statusoff);
        }

        inputLayout = findViewById(R.id.jugger);

        loadPreferences();
        // Asked once per creation, so a user who comes back without granting is not asked again.
        requestWriteSettings();

        // The animations must be loaded before toggleFabMenu can run, so the floating buttons get
        // their listeners only after this.
        this.fabOpenAnim = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.fab_open);
        this.fabCloseAnim = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.fab_close);
        this.rotateForwardAnim = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.rotate_forward);
        this.rotateBackwardAnim = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.rotate_backward);

        this.mainFab.setOnClickListener(this);
        this.infoFab.setOnClickListener(this);
        this.shareFab.setOnClickListener(this);
    }
    protected void onDestroy() {
        super.onDestroy();
        savePreferences();
    }

    /**
     * Only an Enter key press on the down action triggers the toggle, so one press toggles once.
     * Returning false lets the field handle the key as usual.
     */
    public boolean onKey(View v, int keyCode, KeyEvent keyEvent)
    {
        if(keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            toggleHotspot();
        }
        return false;
    }

    /**
     * Saving happens on pause and again on stop, so edits persist even if the activity is later
     * killed without onDestroy.
     */
    protected void onPause() {
        super.onPause();
        savePreferences();
    }

    protected void onResume() {
        super.onResume();
        loadPreferences();
    }

    protected void onStart() {
        super.onStart();
        // Each start sets the shared hotspotState to 1, the same value setHotspotEnabled assigns
        // when enabling.
        HotspotController.hotspotState = 1;
        loadPreferences();
    }

    protected void onStop() {
        super.onStop();
        savePreferences();
    }

}
