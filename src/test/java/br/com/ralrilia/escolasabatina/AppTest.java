/*
 * Base class for the app tests. Before each test it clears the app's singletons and starts a
 * PublisherServer serving files from stubs/publisher. It then points the app's server property at
 * that server and clears billing, sign-in and Firestore state. After the test it removes the
 * property and stops the server. The helpers drive the app as a person would and wait on the main
 * looper for the asynchronous answers: waitFor, nextStarted, signInOnLoginScreen and signedInUser.
 */
package br.com.ralrilia.escolasabatina;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Switch;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;

import br.com.ralrilia.escolasabatina.activity.LoginActivity;
import br.com.ralrilia.escolasabatina.activity.MainActivity;
import br.com.ralrilia.escolasabatina.helper.PreferenceHelper;
import br.com.ralrilia.escolasabatina.model.User;
import br.com.ralrilia.escolasabatina.presenter.DataPresenter;
import br.com.ralrilia.escolasabatina.service.DownloadIntentService;
import br.com.ralrilia.escolasabatina.service.HttpClient;
import br.com.ralrilia.escolasabatina.session.SessionManager;
import br.com.ralrilia.escolasabatina.util.Constants;
import publisher.PublisherServer;

/**
 * Runs each test against a fresh publisher stand-in on 127.0.0.1, reached through the app's
 * server setting, with the app's singletons and the billing, sign-in and Firestore stand-ins reset.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final String EMAIL = "ana@example.com";
    protected static final String PASSWORD = "segredo1";

    protected PublisherServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        // Each listed class keeps its single instance in a static field named mInstance. Setting
        // that field to null makes the next getInstance build a new one, so no object from an
        // earlier test is reused along with its context and cached state.
        for (String name : new String[]{"dao.DatabaseManager", "listener.CustomCenterListener", "presenter.MainPresenter",
                "presenter.DataPresenter", "presenter.StorePresenter", "presenter.ReaderPresenter", "session.SessionManager"}) {
            Field field = Class.forName("br.com.ralrilia.escolasabatina." + name).getDeclaredField("mInstance");
            field.setAccessible(true);
            field.set(null, null);
        }
        server = new PublisherServer(0, new File("stubs/publisher"));
        // HttpClient.resolve reads this property, so every request the app makes, whatever its
        // host, goes to this test's server.
        System.setProperty(HttpClient.SERVER_PROPERTY, server.url());
        BillingClient.resetForTest();
        FirebaseAuth.getInstance().signOut();
        // Firestore keeps its documents in a private map named collections. Clearing it through
        // reflection empties stored data without replacing the instance.
        Field store = FirebaseFirestore.class.getDeclaredField("collections");
        store.setAccessible(true);
        ((Map<?, ?>) store.get(FirebaseFirestore.getInstance())).clear();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        // The property is cleared before the server stops, so no later code is pointed at a server
        // that is gone.
        System.clearProperty(HttpClient.SERVER_PROPERTY);
        server.stop();
    }

    /** Runs the main looper until the condition holds, while the app's background work goes on. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 10 seconds, which is about 500 passes at 20 ms each. Idling the main
        // looper runs posted work such as toasts and activity starts. The sleep gives background
        // threads time to finish their requests.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** The next activity the app started, once it starts one. */
    protected Intent nextStarted() throws InterruptedException {
        Intent[] started = new Intent[1];
        // The one-slot array lets the lambda both store and test the intent, since a lambda cannot
        // assign a local variable.
        waitFor(() -> (started[0] = Shadows.shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Lets the app bind DownloadIntentService, as Android does when a screen binds it. */
    protected void downloadServiceAvailable() {
        // startCommand passes flags 0 and start id 1. The service's binder is then registered, so
        // a bindService call for this component is answered with it.
        DownloadIntentService service = Robolectric.buildService(DownloadIntentService.class).create().startCommand(0, 1).get();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DownloadIntentService.class), service.onBind(null));
    }

    /** Signs a member in on the login screen, as a person does, until it opens the main screen. */
    protected LoginActivity signInOnLoginScreen(String email, String password) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The first tap comes before any field is filled, so only the second tap carries the
        // email, the password and the accepted terms.
        login.findViewById(R.id.btnLogin).performClick();
        ((EditText) login.findViewById(R.id.edtEmail)).setText(email);
        ((EditText) login.findViewById(R.id.edtPassword)).setText(password);
        ((Switch) login.findViewById(R.id.swtUserTerms)).setChecked(true);
        login.findViewById(R.id.btnLogin).performClick();
        Intent started;
        // nextStarted waits again each time, so the loop ends at the first intent that names an
        // activity.
        do started = nextStarted(); while (started.getComponent() == null); // the main screen's permission requests
        if (!started.getComponent().getClassName().equals(MainActivity.class.getName())) throw new AssertionError("not signed in");
        return login;
    }

    /** A member known to the server, with the session and catalogue that signing in leaves. */
    protected User signedInUser() throws Exception {
        // The server assigns the member's id. The local user is given that id, so session,
        // preferences and catalogue all refer to the same member.
        long id = server.addUser(EMAIL, PASSWORD, "Ana", "Souza");
        User user = new User("Ana", "Souza", EMAIL, PASSWORD);
        user.setUserId(id);
        user.setIsActive(true);
        SessionManager.getInstance(app).createSession(user);
        // USER_UID is stored as a fixed prefix followed by the server id.
        PreferenceHelper.INSTANCE.saveCustomData(app, Constants.USER_UID, "cpb-" + id);
        // The catalogue is fetched with an empty list. The tests that call this rely on the
        // lessons and issues it stores.
        DataPresenter.getInstance(app).processLessonsFromServer(user, Constants.CPB_URL_SERVER_PRODUCTION, new ArrayList<>());
        return user;
    }
}
