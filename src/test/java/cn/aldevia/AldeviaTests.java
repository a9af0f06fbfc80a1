package cn.aldevia;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.aldevia.restful.XLinkApiConfig;
import cn.aldevia.restful.XLinkCallback;
import cn.aldevia.restful.XLinkRestfulError;
import cn.aldevia.restful.XLinkRestful;
import cn.aldevia.router.BANavigationCallback;
import cn.aldevia.router.BARoute;
import cn.aldevia.xlholder.XLHolderApi;

import com.mellerex.cmpemployee.IOCControlInterceptor;

import java.io.File;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.RuntimeEnvironment;

import standin.ioc.IocGateway;

/** Starts the IOC gateway stand-in on the test data and points the REST layer at it as initIOCUrl does. */
public class AldeviaTests {
    public static IocGateway startGateway(Context context) throws Exception {
        IocGateway gateway = new IocGateway().start(new File(AldeviaTests.class.getResource("/aldevia/ioc-data.json").toURI()));
        String url = gateway.baseUrl();
        XLHolderApi.getInstance(context).registerHost(url, url, url, () -> { });
        XLinkRestful.init(context, url, url, url, () -> { }, builder -> builder.addInterceptor(new IOCControlInterceptor()), true);
        XLinkApiConfig.getInstance().setServerUrl(url);
        return gateway;
    }

    /** Opens {@code path} through the container host as the app does and returns the intent it started. */
    public static Intent route(String path, Map<String, Object> args) {
        String[] events = {""};
        XLHolderApi.getInstance(RuntimeEnvironment.getApplication()).router(path, args, new BANavigationCallback() {
            @Override
            public void onFound(BARoute route) {
            }

            @Override
            public void onLost(BARoute route) {
                events[0] = "lost";
            }

            @Override
            public void onArrival(BARoute route) {
                events[0] = "arrival";
            }

            @Override
            public void onInterrupt(BARoute route) {
                events[0] = "interrupt";
            }
        });
        if (!"arrival".equals(events[0])) throw new AssertionError(path + ": " + events[0]);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }


    /** Idles the main looper until {@code ref} is set (background HTTP in between). */
    public static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ref.get();
    }

    /** Keeps what a call reported: the data, the Throwable or the API error. */
    public static class Recorder<T> implements XLinkCallback<T> {
        public final AtomicReference<Object> result = new AtomicReference<>();

        @Override
        public void onHttpError(Throwable throwable) {
            result.set(throwable);
        }

        @Override
        public void onApiError(XLinkRestfulError.ErrorWrapper.Error error) {
            result.set(error);
        }

        @Override
        public void onSuccess(T data) {
            result.set(data);
        }
    }
}
