/*
 * Generic base for screens that use a presenter. onCreate inflates the layout, wraps it in a
 * binding, creates the presenter by reflection and attaches this activity to it. Subclasses supply
 * the layout and the init steps. A double-back exit helper is offered that ends in
 * onExitConfirmed.
 */
package com.zero.weather.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.ViewDataBinding;

import clean.MainBinding;

import com.zero.weather.R;

import java.lang.reflect.ParameterizedType;

/**
 * Screen base: inflates getLayoutRes() into its binding and creates the presenter named by the
 * first type argument. initData and initEvents run once the subclass's onCreate body is done.
 */
public abstract class BaseActivity<P extends BasePresenter, B extends ViewDataBinding> extends AppCompatActivity {
    protected P presenter;
    protected B binding;
    protected Context context;
    private long lastBackTime;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        View root = getLayoutInflater().inflate(getLayoutRes(), null);
        binding = (B) new MainBinding(null, root);
        setContentView(root);
        try {
            // This works only when the concrete class extends BaseActivity directly with real type
            // arguments; an intermediate class makes the ParameterizedType cast fail with
            // ClassCastException.
            Class<P> type = (Class<P>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            // The presenter needs an accessible no-argument constructor; otherwise the reflective
            // error is rethrown as IllegalStateException and the screen fails to open.
            presenter = type.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        presenter.attach(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initData();
        initEvents();
    }

    /** First back shows a hint; a second one within two seconds confirms the exit. */
    public void exitOnDoubleBack() {
        long now = System.currentTimeMillis();
        // lastBackTime starts at 0, so the first press always shows the hint. Presses at 1000 ms
        // and 2500 ms are 1500 ms apart, which is under 2000, so the second press exits.
        if (now - lastBackTime < 2000) {
            onExitConfirmed();
        } else {
            lastBackTime = now;
            Toast.makeText(this, R.string.press_again_to_exit, Toast.LENGTH_SHORT).show();
        }
    }

    public abstract int getLayoutRes();

    public abstract void initData();

    public abstract void initEvents();

    public abstract void onExitConfirmed();
}
