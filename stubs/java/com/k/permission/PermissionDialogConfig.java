// Stand-in for the in-house permission library (com.k.permission), which cannot be had.
package com.k.permission;

import java.util.ArrayList;
import java.util.List;

/** What to ask for, and the dialog shown when the user refuses. */
public class PermissionDialogConfig {
    String title;
    String message;
    boolean cancelable = true;
    List<PermissionItem> permissions = new ArrayList<>();

    public static class Builder {
        private final PermissionDialogConfig config = new PermissionDialogConfig();

        public Builder setTitle(String title) {
            config.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            config.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            config.cancelable = cancelable;
            return this;
        }

        public Builder setPermissions(List<PermissionItem> permissions) {
            config.permissions = permissions;
            return this;
        }

        public PermissionDialogConfig build() {
            return config;
        }
    }
}
