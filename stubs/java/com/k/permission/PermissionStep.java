// Stand-in for the in-house permission library (com.k.permission): one step asks for its
// permissions through a headless fragment, so the activity needs no onRequestPermissionsResult;
// when the answer comes (granted or not) the step completes and hands on to the next one.
package com.k.permission;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public abstract class PermissionStep {
    public interface OnCompleteListener {
        void onComplete();
    }

    protected final Activity activity;
    private final String[] permissions;
    private PermissionStep next;
    private OnCompleteListener listener;

    protected PermissionStep(Activity activity, String... permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.listener = listener;
    }

    public void setNext(PermissionStep next) {
        this.next = next;
    }

    public void request() {
        if (PermissionUtils.hasPermissions(activity, permissions)) {
            complete();
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.step = this;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(fragment, "permission_step").commitNowAllowingStateLoss();
        fragment.requestPermissions(permissions, 1);
    }

    void complete() {
        if (listener != null) {
            listener.onComplete();
        }
        if (next != null) {
            next.request();
        }
    }

    public static class RequestFragment extends Fragment {
        PermissionStep step;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (step != null) {
                step.complete();
            }
        }
    }
}
