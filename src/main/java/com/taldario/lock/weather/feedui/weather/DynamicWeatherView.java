/*
 * Animates a WeatherScene on a SurfaceView from a dedicated HandlerThread. setFactors installs a
 * scene and posts a draw message. Each message locks the surface canvas, draws the scene dimmed
 * into the dynamicBg bitmap and undimmed onto the surface, then posts the next message after
 * frameDelay ms. pause and resume flip the handler's ready flag, which stops or restarts that
 * self-posting loop. The surface callbacks hand over or withdraw the SurfaceHolder under the
 * handler's lock, and the scene, view size, bitmap and delay are view fields read by the render
 * thread.
 */
package com.taldario.lock.weather.feedui.weather;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.animation.AnimationUtils;

import clean.WeatherCondition;
import clean.WeatherScene;
import clean.DrawArea;

public class DynamicWeatherView extends SurfaceView implements SurfaceHolder.Callback {

    private RenderThread renderer;

    private WeatherScene currentRenderer;
    private int viewWidth;
    private int viewHeight;
    /**
     * Milliseconds between frames, read when each draw message is posted. pause sets it to 16, so
     * after a pause and resume frames come 16 ms apart until setFactors sets 48 again.
     */
    int frameDelay = 60;
    /**
     * Passed to the scene on every draw; reset to zero when the view starts and whenever
     * setFactors installs a scene.
     */
    private float phase = 0;
    /**
     * Owns the drawing loop; release sets it to null.
     */
    private RenderHandlerThread renderHandler;

    /**
     * Off-screen copy of the frame, handed out by getDynamicBg. The render loop creates it on its
     * first frame, and release recycles it.
     */
    Bitmap dynamicBg;
    DrawArea drawArea;

    private WeatherCondition.ConditionType pendingCondition = null;
    /**
     * Holds the replaced scene just long enough for setFactors to release it.
     */
    private WeatherScene previousRenderer;

    public DynamicWeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    private void init(Context context) {
        phase = 0f;
        renderer = new RenderThread();
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        holder.setFormat(PixelFormat.RGBA_8888);
        // The holder starts out null and is filled in by surfaceCreated. start() prepares the
        // looper asynchronously, so scheduleDraw does nothing until onLooperPrepared has created
        // the Handler.
        renderHandler = new RenderHandlerThread(null, "renderThread");
        renderHandler.start();
    }

    public Bitmap getDynamicBg() {
        return dynamicBg;
    }

    /**
     * Swaps in a new scene, which must be non-null because initParticles is called on it. The new
     * scene is set up before a frame is posted, and the old one is released after the swap, so the
     * frames that follow draw with the new scene.
     */
    public void setFactors(WeatherScene renderer) {
        phase = 0f;
        frameDelay = 48;
        if (this.currentRenderer != null) {
            this.previousRenderer = this.currentRenderer;
        }
        this.currentRenderer = renderer;
        this.currentRenderer.initParticles();
        if (renderHandler != null) {
            // Posts at most one pending frame; a loop that is already running is left alone.
            renderHandler.scheduleDraw(101);
        }
        if (previousRenderer != null) {
            previousRenderer.release();
            previousRenderer = null;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // These sizes feed drawLayers, which skips frames while either one is zero.
        viewWidth = w;
        viewHeight = h;
    }

    /**
     * Returns true when the view has no size yet and nothing was drawn, and false after the
     * current scene has drawn one frame into the canvas.
     */
    private boolean drawLayers(Canvas canvas) {
        int w = this.viewWidth;
        int h = this.viewHeight;
        if (w == 0 || h == 0) {
            return true;
        }

        // drawArea is built once from the first non-zero size; later onSizeChanged calls do not
        // replace it.
        if (drawArea == null) {
            drawArea = new DrawArea(w, h);
        }
        // Called for both the bitmap and the surface canvas, so the scene draws each frame twice
        // with the same phase.
        this.currentRenderer.draw(canvas, drawArea, phase);
        return false;
    }

    /**
     * Tells the scene about a theme change before drawing resumes. Setting ready alone would not
     * restart anything, because a paused loop stops posting messages and needs a fresh draw
     * message.
     */
    public void resume() {
        if (currentRenderer != null) {
            currentRenderer.onThemeChanged();
        }
        renderHandler.ready = true;
        renderHandler.scheduleDraw(101);
    }

    public void resumeAnimation() {
        resume();
    }

    public void pauseAnimation() {
        pause();
    }

    /**
     * Stops the loop at its next message, which returns without posting another; the message
     * already queued is not removed.
     */
    public void pause() {
        frameDelay = 16;
        renderHandler.ready = false;
    }

    /**
     * Releases the scene, ends the handler thread (its quit clears pending messages) and recycles
     * the bitmap. After this, renderHandler is null.
     */
    public void release() {
        if (currentRenderer != null) {
            currentRenderer.release();
            currentRenderer = null;
        }
        renderHandler.quit();
        renderHandler = null;

        if (dynamicBg != null) {
            dynamicBg.recycle();
            dynamicBg = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Gives the loop a surface to draw on but posts no frame. A loop that kept running without
        // a holder picks the surface up at its next message.
        renderHandler.holder = holder;
        renderHandler.ready = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (renderHandler != null) {
            // Waits for a frame in progress, which holds the same lock, to unlock its canvas.
            synchronized (renderHandler) {
                // Clearing ready as well as holder makes the next draw message return without
                // drawing or posting again, so the loop stays stopped until resume.
                renderHandler.ready = false;
                renderHandler.holder = null;
            }
        }
    }

    /**
     * A wait/notify render loop. It blocks on its own monitor until holder is set and running is
     * true. On each pass it copies the view into a fresh bitmap, draws the scene onto that bitmap
     * and the surface, and sleeps out the rest of a 50 ms frame. quitRequested is checked only
     * while the loop is idle.
     */
    private class RenderThread extends Thread {
        volatile boolean running;
        volatile boolean drawing;
        volatile boolean waiting;
        volatile boolean quitRequested;

        SurfaceHolder holder;

        @Override
        public void run() {
            while (true) {
                synchronized (this) {
                    while (holder == null || !running) {
                        // When the loop goes idle after drawing, it clears the flag and wakes one
                        // thread waiting on this monitor.
                        if (drawing) {
                            drawing = false;
                            notify();
                        }

                        if (quitRequested) {
                            return;
                        }
                        try {
                            wait();
                            waiting = true;
                        } catch (InterruptedException ignored) {
                        }
                    }

                    waiting = false;
                    if (!drawing) {
                        drawing = true;
                    }

                    long t0 = AnimationUtils.currentAnimationTimeMillis();
                    Canvas canvas = holder.lockCanvas();
                    // A new bitmap of the full view size replaces dynamicBg on every pass.
                    dynamicBg = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas2 = new Canvas(dynamicBg);
                    DynamicWeatherView.this.draw(canvas2);
                    if (canvas != null) {
                        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                        drawLayers(canvas2);
                        drawLayers(canvas);
                        holder.unlockCanvasAndPost(canvas);
                    }
                    // Time left in a 50 ms frame budget: a frame that took 12 ms sleeps 38 ms, and
                    // one that took 50 ms or more does not sleep.
                    long t1 = 50 - (AnimationUtils.currentAnimationTimeMillis() - t0);
                    if (t1 > 0) {
                        try {
                            sleep(t1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Each 101 message draws one frame and posts the next one frameDelay ms later. The default is
     * 60 ms, and setFactors sets it to 48 ms. At most one 101 message waits at a time, so there is
     * one loop however often it is scheduled.
     */
    private class RenderHandlerThread extends HandlerThread implements Handler.Callback {
        /**
         * Set by surfaceCreated and cleared by surfaceDestroyed inside this object's lock.
         */
        SurfaceHolder holder;
        /**
         * Volatile because the UI thread writes it and the handler thread reads it.
         */
        volatile boolean ready;

        final String tag = RenderHandlerThread.class.getSimpleName();

        public RenderHandlerThread(SurfaceHolder holder, String name) {
            super(name);
            this.holder = holder;
        }

        @Override
        protected void onLooperPrepared() {
            super.onLooperPrepared();
            // Ready is set before any surface exists; frames without a holder draw nothing but
            // keep posting.
            this.ready = true;
            // The Handler is bound to this thread's looper, so every draw message runs on this
            // thread.
            this.handler = new Handler(getLooper(), this);

            if (currentRenderer != null) {
                // setFactors ran before this handler existed, so its first frame was dropped.
                scheduleDraw(101);
            }
        }

        @Override
        public boolean quit() {
            ready = false;
            if (handler != null) {
                // Drops queued draw messages so none run after the looper stops.
                handler.removeCallbacksAndMessages(null);
            }
            return super.quit();
        }

        private Handler handler;

        public boolean handleMessage(Message msg) {
            Canvas canvas = null;
            // A quick check without the lock. It is repeated under the lock because
            // surfaceDestroyed can clear ready in between, and returning without posting ends the
            // loop.
            if (!ready) {
                return true;
            }

            if (msg.what == 101) {
                synchronized (this) {
                    if (!ready) {
                        return true;
                    }
                    try {
                        if (holder != null) {
                            // lockCanvas can return null when the surface is not valid; then only
                            // the bitmap is drawn.
                            canvas = holder.lockCanvas();
                            if (dynamicBg == null) {
                                // Made once and reused by later frames. It is sized from the width
                                // alone at a 3:4 ratio, so a 1080 px wide view gives a 1080 × 1440
                                // bitmap.
                                dynamicBg = Bitmap.createBitmap(viewWidth, viewWidth * 4 / 3, Bitmap.Config.RGB_565);
                            }
                            // The background bitmap gets a dimmed copy, the surface the live frame
                            if (currentRenderer != null) {
                                currentRenderer.setDimmed(true);
                            }
                            Canvas c = new Canvas(dynamicBg);
                            drawLayers(c);
                            if (currentRenderer != null) {
                                currentRenderer.setDimmed(false);
                            }
                            if (canvas != null) {
                                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                                drawLayers(canvas);
                            }
                        }
                    } catch (Exception ignored) {
                    } finally {
                        if (holder != null && canvas != null) {
                            try {
                                holder.unlockCanvasAndPost(canvas);
                            } catch (Exception ignoredUnlock) {
                            }
                        }
                    }

                    // Posted even when there was no holder, so the loop keeps ticking until ready
                    // is cleared.
                    scheduleDraw(101);
                }
            }
            return true;
        }

        public void scheduleDraw(int drawMsgWhat) {
            // frameDelay is read here when the message is sent, so a new delay takes effect from
            // the next posting.
            if (handler != null && !handler.hasMessages(drawMsgWhat)) {
                handler.sendEmptyMessageDelayed(drawMsgWhat, frameDelay);
            }
        }
    }
}
