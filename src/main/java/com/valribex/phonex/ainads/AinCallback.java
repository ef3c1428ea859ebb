/*
 * Both methods carry the request's tag, so one listener can serve several requests.
 */
package com.valribex.phonex.ainads;

import java.util.List;

/**
 * Answer of an ad request: onStart when it begins, onComplete with the ads (maybe none).
 */
public interface AinCallback {
    void onStart(String tag);

    void onComplete(String tag, List<AinAd> response);
}
