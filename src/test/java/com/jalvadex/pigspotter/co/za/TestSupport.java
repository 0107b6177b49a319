package com.jalvadex.pigspotter.co.za;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;

/** Helpers the tests share: finding and clicking views, reading private state. */
final class TestSupport {

    private TestSupport() {
    }

    /** The first visible-or-not TextView (or Button) in the tree whose text is the given one. */
    static TextView viewWithText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = viewWithText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view with the given text, as a tap on it would. */
    static void click(Activity activity, String text) {
        TextView view = viewWithText(activity.getWindow().getDecorView(), text);
        assertNotNull("no view reads " + text, view);
        view.performClick();
    }

    /** A field's value, private or not, looked up on the object's class and its superclasses. */
    @SuppressWarnings("unchecked")
    static <T> T field(Object target, String name) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(target);
            } catch (NoSuchFieldException e) {
                // look further up
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }
}
