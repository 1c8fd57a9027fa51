/*
 * Robolectric tests drive the account flow of AccountHomeActivity (sign-up, sign-in, profile
 * creation, password reset, Facebook login) and the profile and sign-out screens of MainActivity,
 * against an AuthStandInServer that setUp starts on port 8089 before each test and tearDown stops.
 * Every step clicks a real view and then idles the main looper. Answers from the server arrive
 * asynchronously, so the tests poll with waitFor before they assert. Each test checks its outcome
 * in several places: what the server received (userMetadata, passwordResetEmails), what SharedPref
 * holds, the latest toast, the fragment in containerAccount and the next activity started.
 */
package com.elvonor.inboard;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elvonor.inboard.fragment.AccountHomeFragment;
import com.elvonor.inboard.fragment.EditProfileFragment;
import com.elvonor.inboard.fragment.ProfileFragment;
import com.elvonor.inboard.fragment.SignUpFragment;
import com.elvonor.inboard.storage.ProfileProvider;
import com.elvonor.inboard.storage.SharedPref;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import authserver.AuthStandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account flow through AccountHomeActivity and the main screens, against the sign-in stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest {
    /**
     * One account is used throughout; each test registers it on the server itself, except the
     * form-check test, which must leave it unregistered.
     */
    private static final String EMAIL = "rider@example.com";
    private static final String PASSWORD = "secret1";
    private AuthStandInServer server;

    @Before
    public void setUp() throws Exception {
        // Clears the stored user first so that launch sees nobody signed in; the first test relies
        // on this to get AccountHomeFragment rather than an immediate finish.
        SharedPref.clearAllDataOfCurrentUser(RuntimeEnvironment.getApplication());
        server = AuthStandInServer.start(8089);
    }

    @After
    public void tearDown() {
        // Runs after every test, failed or not, because the next setUp starts another server on
        // the same port.
        server.stop();
    }

    @Test
    public void launcherShowsAccountHomeWithoutAUserAndMainActivityWithOne() throws Exception {
        AccountHomeActivity home = launch();
        assertTrue(screen(home) instanceof AccountHomeFragment);
        assertTrue(home.findViewById(R.id.btnSignUp).isShown());
        assertFalse(home.isFinishing());

        server.addUser(EMAIL, PASSWORD, metadata("firstName", "Bo"));
        // Once sign-in has stored a user, a fresh launch below finishes at once and hands over to
        // MainActivity.
        final AccountHomeActivity signedIn = logIn(EMAIL, PASSWORD);
        waitFor(signedIn::isFinishing);
        AccountHomeActivity again = launch();
        assertTrue(again.isFinishing());
        assertStarted(again, MainActivity.class);
    }

    @Test
    public void signUpCreatesTheAccountAndOpensProfileCreation() throws Exception {
        final AccountHomeActivity activity = launch();
        click(activity, R.id.btnSignUp);
        // The sign-up screen hides the forgot-password link, which the sign-in screen shows.
        assertFalse(activity.findViewById(R.id.txvForgotPassword).isShown());
        submit(activity, EMAIL, PASSWORD);
        waitFor(() -> screen(activity) instanceof EditProfileFragment);

        // Asserted again because waitFor only stops waiting; it never fails on a timeout.
        assertTrue(screen(activity) instanceof EditProfileFragment);
        assertNotNull(server.userMetadata(EMAIL));
        assertNotNull(SharedPref.getUserCredential(activity));
        assertEquals(activity.getString(R.string.str_account), text(activity, R.id.txvTitle));
        assertEquals(activity.getString(R.string.btn_create), text(activity, R.id.txvNext));
    }

    @Test
    public void createProfileSendsEveryFieldAndStartsMainActivity() throws Exception {
        // No metadata means the account has no profile yet, so sign-in leads to profile creation;
        // with a first name, the test further down goes straight to MainActivity.
        server.addUser(EMAIL, PASSWORD, null);
        final AccountHomeActivity activity = logIn(EMAIL, PASSWORD);
        waitFor(() -> screen(activity) instanceof EditProfileFragment);

        ((EditText) activity.findViewById(R.id.edtFirstName)).setText("Ann");
        ((EditText) activity.findViewById(R.id.edtLastName)).setText("Lee");
        click(activity, R.id.edtCountry);
        MaterialDialog countries = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = countries.getRecyclerView();
        // The list is laid out so that the user's tap on a country row can be played
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        // A RecyclerView with no layout has no view holders and this lookup would return null.
        // Adapter position 1 is the row the country assertion below expects to be Canada.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Board.idle();
        click(activity, R.id.edtDateOfBirth);
        // The date picker is added through the framework fragment manager, not the support one, so
        // its transaction is run now to make the tag lookup work.
        activity.getFragmentManager().executePendingTransactions();
        DatePickerDialog picker = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag("Datepickerdialog");
        picker.onDayOfMonthSelected(1990, Calendar.MAY, 17);
        picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        Board.idle();
        click(activity, R.id.txvFemale);
        // With metric units chosen, 180 and 72 are sent as entered, in centimetres and kilograms.
        click(activity, R.id.txvMetricUnit);
        ((EditText) activity.findViewById(R.id.edtHeight)).setText("180");
        ((EditText) activity.findViewById(R.id.edtWeight)).setText("72");
        click(activity, R.id.txvNext);
        waitFor(activity::isFinishing);

        // Numbers come back from the server as Double, whole values included, hence the casts.
        Map<String, Object> sent = server.userMetadata(EMAIL);
        assertEquals("Ann", sent.get("firstName"));
        assertEquals("Lee", sent.get("lastName"));
        assertEquals("Canada", sent.get("country"));
        assertEquals("female", sent.get("gender"));
        assertEquals("metric", sent.get("preferredUnits"));
        assertEquals(180.0, (Double) sent.get("height"), 0);
        assertEquals(72.0, (Double) sent.get("weight"), 0);
        Calendar birth = Calendar.getInstance();
        // birthDate is sent in seconds since the epoch as a Double; times 1000 gives milliseconds
        // for Calendar.
        birth.setTimeInMillis((long) ((Double) sent.get("birthDate") * 1000));
        assertEquals(Arrays.asList(1990, Calendar.MAY, 17), Arrays.asList(birth.get(Calendar.YEAR),
                birth.get(Calendar.MONTH), birth.get(Calendar.DAY_OF_MONTH)));
        assertStarted(activity, MainActivity.class);
    }

    @Test
    public void logInWithANamedProfileStartsMainActivity() throws Exception {
        server.addUser(EMAIL, PASSWORD, metadata("firstName", "Bo"));
        final AccountHomeActivity activity = logIn(EMAIL, PASSWORD);
        waitFor(activity::isFinishing);
        assertStarted(activity, MainActivity.class);
        assertEquals("Bo", new ProfileProvider(
                SharedPref.getUserProfile(activity)).firstName);
    }

    @Test
    public void wrongPasswordShowsAToastAndSignsNobodyIn() throws Exception {
        server.addUser(EMAIL, PASSWORD, metadata("firstName", "Bo"));
        // Signs in with the right email and a wrong password, so the failure comes from the server
        // and not from the form checks.
        final AccountHomeActivity activity = logIn(EMAIL, "wrong");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Sign in failed: Wrong email or password.", ShadowToast.getTextOfLatestToast());
        assertNull(SharedPref.getUserCredential(activity));
        assertFalse(activity.isFinishing());
        // The sign-in form is also a SignUpFragment (logIn reaches it through btnSignIn), and it
        // stays open after the failure.
        assertTrue(screen(activity) instanceof SignUpFragment);
    }

    @Test
    public void resetPasswordSendsTheEmailToTheService() throws Exception {
        AccountHomeActivity activity = launch();
        click(activity, R.id.btnSignIn);
        click(activity, R.id.txvForgotPassword);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(EMAIL);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        // A valid email closes the dialog; rejected input leaves it open, as the form-check test
        // shows.
        assertFalse(dialog.isShowing());
        // Exactly one reset request reached the server, carrying the typed email.
        assertEquals(Collections.singletonList(EMAIL), server.passwordResetEmails());
        assertEquals("We've sent you an email to reset your password.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void facebookLogInExchangesTheTokenAndOpensProfileCreation() throws Exception {
        final AccountHomeActivity activity = launch();
        click(activity, R.id.btnSignInFb);
        // The Facebook button opens Facebook's own activity for a result and does not finish the
        // activity.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", started.intent.getComponent().getClassName());

        Intent data = new Intent();
        data.putExtra("com.facebook.LoginFragment:Result", facebookResult("FB-TOKEN-1"));
        // Plays Facebook's answer: a token result under the extra key that Facebook's login screen
        // uses, handed back as RESULT_OK.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data);
        waitFor(() -> screen(activity) instanceof EditProfileFragment);

        assertTrue(screen(activity) instanceof EditProfileFragment);
        // An account made from a Facebook token gets an id prefixed with "facebook|".
        assertTrue(SharedPref.getUserProfile(activity).getId().startsWith("facebook|"));
        assertNotNull(SharedPref.getUserCredential(activity));
    }

    @Test
    public void profileIsShownAndEditedFromTheMainScreens() throws Exception {
        final Board board = profileScreen();
        // The name line joins the first and last names with a space.
        assertEquals("Bo Lin", board.text(R.id.txvName));
        assertEquals("Canada", board.text(R.id.txvCountry));

        board.click(R.id.btnEditProfile);
        assertTrue(board.screen() instanceof EditProfileFragment);
        // Editing an existing profile labels the button Save instead of Create.
        assertEquals(board.activity.getString(R.string.btn_save), board.text(R.id.txvNext));
        assertEquals("Bo", board.text(R.id.edtFirstName));
        ((EditText) board.view(R.id.edtFirstName)).setText("Bea");
        board.click(R.id.txvNext);
        waitFor(() -> board.screen() instanceof ProfileFragment);

        // Only the first name was changed; the last name checked next must keep its stored value
        // after the update.
        assertEquals("Bea", server.userMetadata(EMAIL).get("firstName"));
        assertEquals("Lin", server.userMetadata(EMAIL).get("lastName"));
        assertEquals("Bea Lin", board.text(R.id.txvName));
    }

    @Test
    public void signOutClearsTheUserAndOpensAccountHome() throws Exception {
        Board board = profileScreen();
        // A Facebook token is made current so the test can check that sign-out clears it as well.
        AccessToken.setCurrentAccessToken(facebookToken("FB-TOKEN-2"));
        board.click(R.id.btnLogout);

        assertNull(SharedPref.getUserCredential(board.activity));
        assertNull(SharedPref.getUserProfile(board.activity));
        assertNull(AccessToken.getCurrentAccessToken());
        assertTrue(board.activity.isFinishing());
        assertStarted(board.activity, AccountHomeActivity.class);
    }

    @Test
    public void formChecksShowTheirToastsAndSendNothing() {
        AccountHomeActivity activity = launch();
        click(activity, R.id.btnSignUp);
        // Each row holds an email, a password and the string id of the toast that the form must
        // show.
        Object[][] cases = {{"", "", R.string.msg_account_empty_email_password},
                {"", PASSWORD, R.string.msg_account_empty_email},
                {"rider", "", R.string.msg_account_invalid_email},
                {EMAIL, "", R.string.msg_account_empty_password}};
        // Each case overwrites both fields; the form stays on the same screen because no case gets
        // past the checks.
        for (Object[] form : cases) {
            submit(activity, (String) form[0], (String) form[1]);
            assertEquals(activity.getString((Integer) form[2]), ShadowToast.getTextOfLatestToast());
        }
        // Back to the home screen, then the sign-in screen's own copy of the rules
        click(activity, R.id.layoutBack);
        assertTrue(screen(activity) instanceof AccountHomeFragment);
        click(activity, R.id.btnSignIn);
        // The sign-in screen rejects "rider@" on its own, without calling the server.
        submit(activity, "rider@", PASSWORD);
        assertEquals(activity.getString(R.string.msg_account_invalid_email), ShadowToast.getTextOfLatestToast());

        click(activity, R.id.txvForgotPassword);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The reset dialog runs the same checks on its single email field.
        String[][] resets = {{"", activity.getString(R.string.msg_account_empty_email)},
                {"rider@example", activity.getString(R.string.msg_account_invalid_email)}};
        for (String[] reset : resets) {
            dialog.getInputEditText().setText(reset[0]);
            dialog.getActionButton(DialogAction.POSITIVE).performClick();
            assertEquals(reset[1], ShadowToast.getTextOfLatestToast());
        }
        assertTrue(dialog.isShowing());
        // Nothing at all reached the server: no account, no reset mail and no stored credential.
        assertNull(server.userMetadata(EMAIL));
        assertTrue(server.passwordResetEmails().isEmpty());
        assertNull(SharedPref.getUserCredential(activity));
    }

    @Test
    public void storedBirthDateSurvivesAnEditUnchanged() throws Exception {
        // No preferredUnits is stored, and the height below is shown in feet and inches.
        Map<String, Object> metadata = metadata("birthDate", 946728000.0);
        metadata.put("height", 182.0);
        server.addUser(EMAIL, PASSWORD, metadata);
        final AccountHomeActivity activity = logIn(EMAIL, PASSWORD);
        waitFor(() -> screen(activity) instanceof EditProfileFragment);
        assertEquals("January 01, 2000", text(activity, R.id.edtDateOfBirth));
        // 182 cm is 71.65 in, shown in feet and whole inches
        assertEquals("6' 0\"", text(activity, R.id.edtHeight));

        ((EditText) activity.findViewById(R.id.edtFirstName)).setText("Di");
        click(activity, R.id.txvNext);
        waitFor(activity::isFinishing);
        // The date was never touched, so it must return as exactly the stored seconds, with zero
        // tolerance; 946728000 is 43200 s, half a day, past a UTC midnight.
        assertEquals(946728000.0, (Double) server.userMetadata(EMAIL).get("birthDate"), 0);
    }

    /*---------------------------------------------------------- helpers */

    private static AccountHomeActivity launch() {
        // setup() takes the activity through create, start and resume; the idle then runs the work
        // it posted.
        AccountHomeActivity activity = Robolectric.buildActivity(AccountHomeActivity.class, new Intent()).setup().get();
        Board.idle();
        return activity;
    }

    private static Fragment screen(AccountHomeActivity activity) {
        // containerAccount holds whichever account screen is current.
        return activity.getSupportFragmentManager().findFragmentById(R.id.containerAccount);
    }

    private static void click(Activity activity, int id) {
        // The idle lets click handlers' posted work and fragment transactions finish before the
        // next step looks at the screen.
        activity.findViewById(id).performClick();
        Board.idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void submit(Activity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.edtEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.edtPassword)).setText(password);
        // txvNext submits the form; which action it triggers depends on the screen that is
        // showing.
        click(activity, R.id.txvNext);
    }

    /**
     * Opens the sign-in screen and sends the form; the answer comes later (see waitFor).
     */
    private static AccountHomeActivity logIn(String email, String password) {
        // Each call builds a new activity, so a test that logs in twice gets separate instances.
        AccountHomeActivity activity = launch();
        click(activity, R.id.btnSignIn);
        submit(activity, email, password);
        return activity;
    }

    /**
     * The stand-in answers on the SDK's threads: sleep and idle the main looper until the condition
     * holds, for at most 10 s.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked before any sleep, so a condition that already holds costs
        // nothing; when all 200 tries run out the method returns quietly.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            Board.idle();
        }
    }

    private static Map<String, Object> metadata(String key, Object value) {
        // A mutable map, so callers can add more keys with put.
        Map<String, Object> metadata = new HashMap<>();
        metadata.put(key, value);
        return metadata;
    }

    private static void assertStarted(Activity activity, Class<?> expected) {
        // Takes the intent off Robolectric's queue of started activities; if nothing was started
        // it is null and the next line throws NullPointerException instead of failing an
        // assertion.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
    }

    /**
     * A user with a name and country, signed in, on MainActivity's profile screen.
     */
    private Board profileScreen() throws Exception {
        Map<String, Object> metadata = metadata("firstName", "Bo");
        metadata.put("lastName", "Lin");
        metadata.put("country", "Canada");
        server.addUser(EMAIL, PASSWORD, metadata);
        final AccountHomeActivity account = logIn(EMAIL, PASSWORD);
        // Waiting for the finish means the signed-in user and the profile are stored before
        // MainActivity starts.
        waitFor(account::isFinishing);

        // Board.home gives a connected board with current firmware, so MainActivity shows its tabs
        // and not a connection screen.
        Board board = Board.home();
        board.click(R.id.txvTabPostRide);
        // The profile is opened from the name on the post-ride tab.
        board.click(R.id.txvProfileName);
        assertTrue(board.screen() instanceof ProfileFragment);
        return board;
    }

    private static AccessToken facebookToken(String token) {
        // Both the token and the result built from it carry the app's own Facebook application id.
        return new AccessToken(token, RuntimeEnvironment.getApplication().getString(R.string.facebook_app_id),
                "fbuser1", Arrays.asList("public_profile", "email"), null, AccessTokenSource.WEB_VIEW, null, null, null);
    }

    /**
     * Facebook's login screen answers with a LoginClient.Result (package-private), built here by
     * reflection as Facebook would.
     */
    private static Parcelable facebookResult(String token) throws Exception {
        // LoginClient.Request and LoginClient.Result cannot be reached from outside Facebook's
        // package, so they are looked up by name and their access checks are turned off.
        Class<?> requestClass = Class.forName("com.facebook.login.LoginClient$Request");
        Constructor<?> requestConstructor = requestClass.getDeclaredConstructor(LoginBehavior.class, java.util.Set.class,
                DefaultAudience.class, String.class, String.class, String.class);
        requestConstructor.setAccessible(true);
        List<String> permissions = Arrays.asList("public_profile", "email");
        // The request names the permissions, audience, auth type and application id that a login
        // through this button would use.
        Object request = requestConstructor.newInstance(LoginBehavior.NATIVE_WITH_FALLBACK, new HashSet<>(permissions),
                DefaultAudience.FRIENDS, "rerequest", facebookToken(token).getApplicationId(), "auth-id");
        Method create = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", requestClass, AccessToken.class);
        create.setAccessible(true);
        // createTokenResult is static, hence the null receiver; the Parcelable it returns is put
        // into the result intent by the caller.
        return (Parcelable) create.invoke(null, request, facebookToken(token));
    }
}
