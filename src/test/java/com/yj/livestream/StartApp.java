/*
 * Starts the launcher activity that the package manager names for this package. It then prints the
 * visible text of the decor view as an indented tree, followed by the view of each dialog
 * fragment.
 */
package com.yj.livestream;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start under Robolectric (README): launches the manifest's launcher activity with
 * LiveStreamApplication and prints what the screen and its dialogs show.
 */
public class StartApp extends AppTest {

    @Test
    public void start() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(activityClass(launcher), launcher).setup().get();
        waitFor(() -> true);
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "");
        // The launcher must be a FragmentActivity for this cast to succeed.
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            // Only dialogs that have a view are printed, each headed by its fragment tag.
            if (f instanceof DialogFragment && f.getView() != null) {
                System.out.println("== dialog " + f.getTag());
                print(f.getView(), "");
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> activityClass(Intent intent) {
        try {
            // Loads the class named by the launch intent's component, so Robolectric can build it
            // by type.
            return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped along with all of its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView t = (TextView) view;
            // Prefers the text; an empty field shows its hint in parentheses instead.
            String text = t.getText().length() > 0 ? t.getText().toString()
                    : t.getHint() == null ? "" : "(" + t.getHint() + ")";
            // A view with neither text nor hint prints nothing, though its children are still
            // visited. EditText content is put in brackets, so an empty field with the hint Phone
            // prints [(Phone)].
            if (!text.isEmpty())
                System.out.println(indent + (view instanceof EditText ? "[" + text + "]" : text));
        }
        // Each level of children adds two spaces of indent.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
