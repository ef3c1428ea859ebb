// Stand-in for the AndPermission runtime-permission library: the callback of a request.
package com.yanzhenjie.permission;

import java.util.List;

/**
 * Called with the permissions of a request once they are granted or denied.
 */
public interface Action {
    void onAction(List<String> permissions);
}
