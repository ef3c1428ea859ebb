/*
 * Drives the keypad: digit buttons append to input, delete drops the last digit, and showDots
 * lights one dot per typed digit. type checks the entry only once its length equals passCode's and
 * always clears before calling the listener. start must run before typing, since passCode stays
 * empty until it loads the stored code.
 */
package com.valribex.phonex.controlcenter3;

import android.view.View;
import android.widget.Button;

import com.lockscreen.ios13.iphonex.notification.lockscreenios13.R;
import com.valribex.phonex.dao.SettingsStore;
import com.valribex.phonex.panel.BasePanel;
import com.valribex.phonex.panel.PassCodeListener;

/**
 * The pass code keypad. Once as many digits as the stored code has are typed, a match unlocks
 * and anything else is refused and cleared. The emergency button opens the dialer.
 */
public class PassCodeView extends BasePanel {
    /**
     * Index i of this array is the button for digit i; the constructor relies on that order to
     * label each key and bind its digit.
     */
    private static final int[] KEYS = {
            R.id.ios12x_lock_pass_code_key0, R.id.ios12x_lock_pass_code_key1, R.id.ios12x_lock_pass_code_key2,
            R.id.ios12x_lock_pass_code_key3, R.id.ios12x_lock_pass_code_key4, R.id.ios12x_lock_pass_code_key5,
            R.id.ios12x_lock_pass_code_key6, R.id.ios12x_lock_pass_code_key7, R.id.ios12x_lock_pass_code_key8,
            R.id.ios12x_lock_pass_code_key9};
    /**
     * Only four dots exist, so an entry longer than four digits still lights at most four.
     */
    private static final int[] DOTS = {
            R.id.ios12x_lock_pass_code_dot1, R.id.ios12x_lock_pass_code_dot2,
            R.id.ios12x_lock_pass_code_dot3, R.id.ios12x_lock_pass_code_dot4};

    /**
     * Digits typed so far; emptied by show, start, stop and after every full-length attempt.
     */
    private final StringBuilder input = new StringBuilder();
    private String passCode = "";
    private PassCodeListener listener;

    public PassCodeView(View rootView) {
        super(rootView);
        for (int i = 0; i < KEYS.length; i++) {
            Button key = rootView.findViewById(KEYS[i]);
            String digit = String.valueOf(i);
            key.setText(digit);
            key.setOnClickListener(v -> type(digit));
        }
        rootView.findViewById(R.id.ios12x_lock_pass_code_delete).setOnClickListener(v -> {
            // Delete on an empty entry does nothing, so the length never goes below zero.
            if (input.length() > 0) {
                input.setLength(input.length() - 1);
                showDots();
            }
        });
        rootView.findViewById(R.id.ios12x_lock_pass_code_emergency).setOnClickListener(v -> listener.onDial());
    }

    public void setListener(PassCodeListener listener) {
        this.listener = listener;
    }

    private void type(String digit) {
        input.append(digit);
        showDots();
        if (input.length() == passCode.length()) {
            // Read before clear() empties input, which would otherwise make every attempt fail.
            // With code 1234, typing 1235 reaches length 4, does not match, and only clears the
            // dots.
            boolean match = passCode.contentEquals(input);
            clear();
            if (match) {
                listener.onUnlock();
            }
        }
    }

    private void clear() {
        input.setLength(0);
        showDots();
    }

    private void showDots() {
        for (int i = 0; i < DOTS.length; i++) {
            // Dot i is activated while more than i digits are typed: two digits light dots 0 and
            // 1.
            rootView.findViewById(DOTS[i]).setActivated(i < input.length());
        }
    }

    @Override
    public void show() {
        super.show();
        clear();
        rootView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        super.hide();
        rootView.setVisibility(View.GONE);
    }

    /**
     * Reads the stored code when the lock screen shows.
     */
    public void start() {
        passCode = SettingsStore.load(context).getPassCodeValues();
        clear();
    }

    public void stop() {
        clear();
    }
}
