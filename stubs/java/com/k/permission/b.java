// Stand-in for the in-house permission library's request step (com.k.permission), which cannot be
// had: a step asks for its permissions through a headless fragment, so the activity needs no
// onRequestPermissionsResult; when the answer comes (granted or not) the step completes and hands
// on to the next one. a(next) chains, a(listener) hears completion, a() asks.
package com.k.permission;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public abstract class b {
    public interface a {
        void a();
    }

    protected final Activity activity;
    private final String[] permissions;
    private b next;
    private a listener;

    protected b(Activity activity, String... permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    public void a(b next) {
        this.next = next;
    }

    public void a(a listener) {
        this.listener = listener;
    }

    public void a() {
        if (h.a(activity, permissions)) {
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
            listener.a();
        }
        if (next != null) {
            next.a();
        }
    }

    public static class RequestFragment extends Fragment {
        b step;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (step != null) {
                step.complete();
            }
        }
    }
}
