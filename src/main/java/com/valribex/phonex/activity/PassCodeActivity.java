/*
 * Reads a code from the input field, then calls save, which loads the stored settings, changes the
 * pass code value and its enabled flag, writes the settings back and closes the screen.
 */
package com.valribex.phonex.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import com.lockscreen.ios13.iphonex.notification.lockscreenios13.R;
import com.valribex.phonex.dao.SettingsStore;
import com.valribex.phonex.model.SettingPreferences;

/**
 * Sets the lock screen pass code (4 digits) or removes it. Saving turns the pass code on unless
 * the "pass_code_enabled" extra says false; removing turns it off.
 */
public class PassCodeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pass_code);
        EditText input = findViewById(R.id.pass_code_input);
        findViewById(R.id.pass_code_save).setOnClickListener(v -> {
            String code = input.getText().toString();
            // Only the length is checked here, so any four characters the field accepts will pass;
            // a shorter or longer entry shows an error and keeps the screen open.
            if (code.length() != 4) {
                input.setError(getString(R.string.pass_code_invalid));
                return;
            }
            save(code, getIntent().getBooleanExtra("pass_code_enabled", true));
        });
        // Clearing stores an empty code and turns the pass code off, whatever the extra says.
        findViewById(R.id.pass_code_clear).setOnClickListener(v -> save("", false));
    }

    private void save(String code, boolean enabled) {
        // Loading first keeps every other stored setting; only the two pass code fields change.
        SettingPreferences settings = SettingsStore.load(getApplicationContext());
        settings.setPassCodeValues(code);
        settings.setPassCodeEnabled(enabled);
        SettingsStore.save(getApplicationContext(), settings);
        finish();
    }
}
