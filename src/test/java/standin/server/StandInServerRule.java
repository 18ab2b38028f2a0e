package standin.server;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.privelio.itranslate.app.api.ApiClient;
import com.privelio.itranslate.app.api.NewsletterClient;
import com.privelio.itranslate.app.purchase.PurchaseManager;
import com.privelio.itranslate.app.utils.TransactionsHelper;
import com.privelio.itranslate.app.widgets.AsrLimiter;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * For tests: a {@link StandInServer} on a free loopback port with {@code translator.server} set to it, and
 * the app's singletons new for each test (ApiClient and NewsletterClient have no reset: their instance,
 * which keeps an earlier test's context and server, is cleared by reflection).
 */
public class StandInServerRule extends ExternalResource {

    public StandInServer server;

    @Override
    protected void before() throws Throwable {
        server = new StandInServer(0);
        System.setProperty(StandInServer.SETTING, server.url());
        resetSingletons();
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty(StandInServer.SETTING);
        resetSingletons();
    }

    /** Earlier tests' singletons may hold an earlier test's application (and its preferences). */
    private static void resetSingletons() {
        PurchaseManager.destroy();
        TransactionsHelper.killInstance();
        AsrLimiter.reset();
        try {
            for (Class<?> client : new Class<?>[]{ApiClient.class, NewsletterClient.class}) {
                Field instance = client.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper, where Retrofit delivers its callbacks, until {@code done} holds (at most 10 s). */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("no answer within 10 s", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
