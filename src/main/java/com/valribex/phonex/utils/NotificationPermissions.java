/*
 * Returns a new list holding two NotificationPermission entries, keyed by the canonical class
 * names of NotificationService and MusicControlService in that order; changing the returned list
 * does not affect later calls.
 */
package com.valribex.phonex.utils;

import android.content.Context;

import com.valribex.phonex.model.NotificationPermission;
import com.valribex.phonex.service.MusicControlService;
import com.valribex.phonex.service.NotificationService;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's notification listeners, which all need notification access.
 */
public class NotificationPermissions {

    public static List<NotificationPermission> getAll(Context context) {
        List<NotificationPermission> list = new ArrayList<>();
        list.add(new NotificationPermission(NotificationService.class.getCanonicalName()));
        list.add(new NotificationPermission(MusicControlService.class.getCanonicalName()));
        return list;
    }
}
