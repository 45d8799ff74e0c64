/*
 * Builds StaticLayout instances through a non-public constructor found by reflection, which takes
 * a text-direction heuristic and a maximum line count. If that fails, it falls back to the public
 * constructor, which has no line limit. initReflection does the lookup once and caches the
 * constructor, a FIRSTSTRONG_LTR heuristic and one reusable argument array. isAvailable reports
 * whether the lookup succeeded. createStaticLayout fills the shared array and invokes the cached
 * constructor.
 */
package com.taldario.lock.weather.feedui.view;

import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.TextUtils;

import java.lang.reflect.Constructor;

/**尽量用StaticLayout 需要4.0以上 小于14的时候不要用
 */
public class StaticLayoutCompat {

    /**
     * Set in the finally block, so a failed lookup is not retried.
     */
    private static boolean initialized;
    private static Constructor<StaticLayout> staticLayoutConstructor;
    /**
     * One array shared by every call, which is why createStaticLayout is synchronized.
     */
    private static Object[] constructorArgs;
    private static Object textDirectionHeuristic;

    public static synchronized void initReflection() {
        if (initialized) {
            return;//初始化的时候判断是否已经有初始地 如果不判断 每次都要初始化
        }
        try {
            Class<?> clazz;//TextDirectionHeuristic 参数的类型
            // From API 18 the heuristic types can be referenced directly; older versions load them
            // by name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                clazz = TextDirectionHeuristic.class;
                textDirectionHeuristic = TextDirectionHeuristics.FIRSTSTRONG_LTR;
            } else {
                ClassLoader loader = StaticLayoutCompat.class.getClassLoader();
                clazz = loader.loadClass("android.text.TextDirectionHeuristic");
                Class<?> directionHeuristicsClass =
                        loader.loadClass("android.text.TextDirectionHeuristics");
                textDirectionHeuristic = directionHeuristicsClass.getField("FIRSTSTRONG_LTR").get(directionHeuristicsClass);
            }
            Class<?>[] paramsClass = new Class[]{CharSequence.class, int.class, int.class, TextPaint.class, int.class,
                    Layout.Alignment.class, clazz, float.class, float.class, boolean.class, TextUtils.TruncateAt.class, int.class, int.class};

            // The parameter list must match the hidden constructor exactly, with the heuristic
            // type in seventh place; if it doesn't, the lookup throws and the constructor stays
            // null.
            staticLayoutConstructor = StaticLayout.class.getDeclaredConstructor(paramsClass);
            staticLayoutConstructor.setAccessible(true);
            constructorArgs = new Object[paramsClass.length];
        } catch (NoSuchMethodException | ClassNotFoundException | NoSuchFieldException | IllegalAccessException ignore) {

        } finally {
            initialized = true;
        }
    }
    //需要4.0以上 小于14的时候不要用
    public static boolean isAvailable() {
        // Below API 14 it reports false without attempting reflection.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return false;
        }
        initReflection();
        return staticLayoutConstructor != null;
    }
    //通过反射创建StaticLayout，失败时使用公开的构造函数
    public static synchronized StaticLayout createStaticLayout(CharSequence charSequence, int start, int end, TextPaint textPaint, int width,
                                                               Layout.Alignment alignment, float spaceMulti, float spaceAdd, boolean includePad, TextUtils.TruncateAt truncateAt, int ellipsizedWidth, int maxLines) {
        initReflection();

        try {
            // If the lookup failed, constructorArgs is still null, this assignment throws, and the
            // catch builds the layout with the public constructor, so maxLines is dropped.
            constructorArgs[0] = charSequence;
            constructorArgs[1] = start;
            constructorArgs[2] = end;
            constructorArgs[3] = textPaint;
            constructorArgs[4] = width;
            constructorArgs[5] = alignment;
            constructorArgs[6] = textDirectionHeuristic;
            constructorArgs[7] = spaceMulti;
            constructorArgs[8] = spaceAdd;
            constructorArgs[9] = includePad;
            constructorArgs[10] = truncateAt;
            constructorArgs[11] = ellipsizedWidth;
            constructorArgs[12] = maxLines;
            return staticLayoutConstructor.newInstance(constructorArgs);
        } catch (Exception e) {
            return new StaticLayout(charSequence, start, end, textPaint, width, alignment, spaceMulti, spaceAdd, includePad, truncateAt, ellipsizedWidth);
        }
    }
}
