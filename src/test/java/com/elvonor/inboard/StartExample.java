package com.elvonor.inboard;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.auth0.android.result.Credentials;
import com.auth0.android.result.UserProfile;
import com.elvonor.inboard.storage.SharedPref;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, as Android does it, with Robolectric as the host: the launcher activity is built,
 * taken to resumed, and the screen that shows is printed. Not a test of a job.
 * Run: mvn -B test -Dtest=StartExample  (add -Dstart.signedIn=true to start with a stored user)
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        if (Boolean.getBoolean("start.signedIn")) {
            Gson gson = new Gson();
            SharedPref.saveUserCredential(RuntimeEnvironment.getApplication(), gson.fromJson(
                    "{\"idToken\":\"id\",\"accessToken\":\"access\",\"type\":\"Bearer\"}", Credentials.class));
            SharedPref.saveUserProfile(RuntimeEnvironment.getApplication(), gson.fromJson(
                    "{\"id\":\"auth0|1\",\"email\":\"rider@example.com\",\"userMetadata\":{\"firstName\":\"Ada\"}}",
                    UserProfile.class));
        }
        Activity activity = Robolectric.buildActivity(AccountHomeActivity.class, new Intent()).setup().get();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (activity.isFinishing() && next != null && next.getComponent() != null) {
            // The launcher handed on to the main activity
            activity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            ShadowLooper.idleMainLooper();
        }
        Fragment screen = null;
        for (Fragment fragment : ((AppCompatActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                screen = fragment;
            }
        }
        TextView title = screen == null || screen.getView() == null ? null
                : (TextView) screen.getView().findViewById(R.id.txvTitle);
        System.out.println("Started " + activity.getClass().getSimpleName() + ", screen: "
                + (screen == null ? "none" : screen.getClass().getSimpleName())
                + ", title: " + (title == null ? activity.getTitle() : title.getText()));
    }
}
