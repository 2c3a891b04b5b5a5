/*
 * Builds Retrofit clients for the API service on OkHttp, with Gson converting bodies.
 * createApiService gives a fixed setup of 15-second timeouts, common headers and no caching.
 * Builder collects a hostname, timeouts, retry settings, credentials, extra headers and a tumbler
 * source. Its build() then wires these into interceptors in the order retry, tumbler, then auth or
 * plain headers. OkHttp runs application interceptors in the order they are added, so each retry
 * attempt passes again through the tumbler and header interceptors.
 */
package app.dns.tumbler;

import android.os.Build;

import app.security.LocaleUtils;

import com.rallerex.vyprvpn.repository.api.DNSTumbler;
import com.rallerex.vyprvpn.repository.api.VyprApiService;
import com.rallerex.vyprvpn.repository.exceptions.LoginArgumentException;
import com.rallerex.vyprvpn.repository.exceptions.PasswordArgumentException;
import com.rallerex.vyprvpn.repository.repositories.TumblerHostsRepository;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kotlin.NoWhenBranchMatchedException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import shared.util.base.core.ext.AppExtensionsKt;

public final class ApiServiceFactory {
    public static final VyprApiService createApiService(String api, boolean secure) {
        Retrofit.Builder builder = new Retrofit.Builder();
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
        // The 1 selects the constructor that leaves headers null, so these requests carry only the
        // common headers.
        okHttpBuilder.addInterceptor(new HeaderInterceptor(null, 1));
        okHttpBuilder.readTimeout(15000L, TimeUnit.MILLISECONDS);
        okHttpBuilder.connectTimeout(15000L, TimeUnit.MILLISECONDS);
        okHttpBuilder.writeTimeout(15000L, TimeUnit.MILLISECONDS);
        // Added after the header interceptor, so it sees a request that already has the common
        // headers; the client is also built below with no cache.
        okHttpBuilder.addInterceptor(new NoCacheInterceptor());
        OkHttpClient client = okHttpBuilder.cache(null).build();
        // The secure flag goes to buildBaseUrl unchanged, while Builder.build always passes true.
        return builder.client(client).baseUrl(AppExtensionsKt.buildBaseUrl(api, secure)).addConverterFactory(GsonConverterFactory.create()).build().create(VyprApiService.class);
    }

/**
 * Adds the common product, platform, OS release, locale and Connection: close headers to each
 * request, then any extra headers from the map, before passing the request down the chain.
 */
public static final class HeaderInterceptor implements Interceptor {
        public final Map<String, String> headers;

        public HeaderInterceptor(Map<String, String> map) {
            this.headers = map;
        }

        @Override // okhttp3.Interceptor
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request.Builder builder = chain.request().newBuilder().addHeader("X-GF-PRODUCT", "VyprVPN").addHeader("X-GF-PRODUCT-VERSION", "4.2.0.11319").addHeader("X-GF-PLATFORM", "Android");
            String release = Build.VERSION.RELEASE;
            Request.Builder requestBuilder = builder.addHeader("X-GF-PLATFORM-VERSION", release).addHeader("locale", LocaleUtils.getLocaleName()).addHeader("Connection", "close");
            Map<String, String> map = this.headers;
            // Null and empty maps are both skipped. Extra headers are appended with addHeader, so
            // a key already set above is sent twice rather than replaced.
            if (!(map == null || map.isEmpty())) {
                for (Map.Entry<String, String> entry : this.headers.entrySet()) {
                    requestBuilder.addHeader(entry.getKey(), entry.getValue());
                }
            }
            return chain.proceed(requestBuilder.build());
        }

        // Default-argument constructor: no extra headers
        public HeaderInterceptor(Map<String, String> map, int mask) {
            this.headers = null;
        }
    }
/**
 * Works like HeaderInterceptor, then adds the credentials as plain headers. OkHttp's
 * IllegalArgumentException for a bad header name or value becomes the login or password exception,
 * depending on which header failed.
 */
public static final class AuthInterceptor implements Interceptor {
        public final String password;
        public final String userName;
        public final Map<String, String> headers;

        public AuthInterceptor(String userName, String password, Map<String, String> map) {
            this.userName = userName;
            this.password = password;
            this.headers = map;
        }

        @Override // okhttp3.Interceptor
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request.Builder builder = chain.request().newBuilder().addHeader("X-GF-PRODUCT", "VyprVPN").addHeader("X-GF-PRODUCT-VERSION", "4.2.0.11319").addHeader("X-GF-PLATFORM", "Android");
            String release = Build.VERSION.RELEASE;
            Request.Builder requestBuilder = builder.addHeader("X-GF-PLATFORM-VERSION", release).addHeader("locale", LocaleUtils.getLocaleName()).addHeader("Connection", "close");
            Map<String, String> map = this.headers;
            if (!(map == null || map.isEmpty())) {
                for (Map.Entry<String, String> entry : this.headers.entrySet()) {
                    requestBuilder.addHeader(entry.getKey(), entry.getValue());
                }
            }
            try {
                Map<String, String> headerMap = this.headers;
                // A username given through the extra headers wins. The stored user name is added
                // only when the map is null or lacks that key, which avoids sending two username
                // headers.
                if (headerMap == null || !headerMap.containsKey("username")) {
                    requestBuilder.addHeader("username", this.userName);
                }
            } catch (IllegalArgumentException e) {
                throw new LoginArgumentException(e.getMessage());
            }
            String password = this.password;
            // A null or empty password sends no password header at all, so a request can carry
            // only a username.
            if (password != null && password.length() != 0) {
                try {
                    requestBuilder.addHeader("password", this.password);
                } catch (IllegalArgumentException e) {
                    throw new PasswordArgumentException(e.getMessage());
                }
            }

            return chain.proceed(requestBuilder.build());
        }
    }
/**
 * Marks each request so it is not answered from a cache, in addition to the client being built
 * without one.
 */
public static final class NoCacheInterceptor implements Interceptor {
    @Override // okhttp3.Interceptor
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        builder.addHeader("Cache-Control", "no-store");
        Request.Builder requestBuilder = builder.cacheControl(new CacheControl.Builder().noCache().build());
        return chain.proceed(requestBuilder.build());
    }
}
/**
 * Calls the rest of the chain up to maxRetries times and stops at the first 2xx response. An
 * exception from an attempt is logged and swallowed, so the loop goes on to the next attempt.
 */
public static final class RetryInterceptor implements Interceptor {
        public final int maxRetries;
        public final int retryDelayMs;

        public RetryInterceptor(int maxRetries, int retryDelayMs) {
            this.maxRetries = maxRetries;
            this.retryDelayMs = retryDelayMs;
        }

        @Override // okhttp3.Interceptor
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Response response = null;
            boolean successful = false;
            // Example with maxRetries 3 and a delay of 500: attempt 0 runs at once, and attempts 1
            // and 2 each wait 500 ms first. If attempt 1 returns 200, the loop stops after two
            // calls. With maxRetries 0 the loop never runs and the IOException below is thrown.
            for (int i = 0; !successful && i < this.maxRetries; i++) {
                try {
                    Request request = chain.request().newBuilder().build();
                    if (i > 0 && this.retryDelayMs > 0) {
                        timber.log.Timber.d("Delaying the API call retry for %dms: %s", this.retryDelayMs, request.url().toString());
                        AppExtensionsKt.delayMillis(this.retryDelayMs);
                    }
                    // The previous unsuccessful response is closed before the next try so that its
                    // body and connection are released; only the last response reaches the caller.
                    if (response != null) {
                        response.close();
                        response = null;
                    }
                    response = chain.proceed(request);
                    successful = response.isSuccessful();
                } catch (Exception e) {
                    timber.log.Timber.e("Request is not successful - %s", i);
                }
            }
            // An unsuccessful final response is returned as is. When the last attempt threw, the
            // caller sees an IOException.
            if (response != null) {
                return response;
            }
            throw new IOException("RetryInterceptor: Request is not successful ");
        }
    }
    /**
     * Holds the settings for one service, which build() reads when called, so configure it first.
     * Both timeouts start at 15000 ms. maxRetries and retryDelayMs start at 0, which means no
     * retry interceptor is added.
     */
    public static final class Builder {
        public final String baseHostname;
        public DnsTumblerInterceptor tumblerSource;
        public int retryDelayMs;
        public int maxRetries;
        public String userName;
        public String password;
        public Map<String, String> headers;
        public int connectTimeoutMs;
        public int writeTimeoutMs;
        public Builder(String baseHostname) {
            this.baseHostname = baseHostname;
            this.connectTimeoutMs = 15000;
            this.writeTimeoutMs = 15000;
        }

        // Default-argument variant: only the API server list type is selected
        public static Builder setTumbler(Builder builder, TumblerHostsRepository tumblerHostsRepository, DNSTumbler.ServerListType type, int mask) {
            // Bit 2 of mask selects the default API list; otherwise the given type is used.
            DNSTumbler.ServerListType serverListType;
            if ((mask & 2) != 0) {
                serverListType = DNSTumbler.ServerListType.TYPE_API;
            } else {
                serverListType = type;
            }
            DnsTumblerInterceptor dnsTumblerInterceptor;
            // Ordinal 0 picks the API source, 1 picks the download source, and any other value
            // throws. A null type reaches ordinal() only when bit 2 is clear, and there it throws
            // NullPointerException.
            switch (serverListType.ordinal()) {
                case 0:
                    dnsTumblerInterceptor = new ApiTumblerSource(tumblerHostsRepository);
                    break;
                case 1:
                    dnsTumblerInterceptor = new DlTumblerSource(tumblerHostsRepository);
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            builder.tumblerSource = dnsTumblerInterceptor;
            return builder;
        }
        // The Kotlin callers' forms: setTumbler(repository) with the default API list, and the
        // username and timeoutMillis properties.
        public final Builder setTumbler(TumblerHostsRepository tumblerHostsRepository) {
            return setTumbler(this, tumblerHostsRepository, null, 2);
        }

        public final String getUsername() {
            return userName;
        }

        public final void setUsername(String userName) {
            this.userName = userName;
        }

        public final int getTimeoutMillis() {
            return connectTimeoutMs;
        }

        /**
         * One value drives all three timeouts in build(): connect and read come from
         * connectTimeoutMs, and write comes from writeTimeoutMs.
         */
        public final void setTimeoutMillis(int timeoutMillis) {
            this.connectTimeoutMs = timeoutMillis;
            this.writeTimeoutMs = timeoutMillis;
        }

        /**
         * Merges into a LinkedHashMap created on first use, which keeps insertion order. A
         * repeated key overwrites its earlier value, and a null or empty map leaves headers
         * untouched, possibly still null.
         */
        public final Builder addHeaders(Map<String, String> map) {
            if (!(map == null || map.isEmpty())) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (this.headers == null) {
                        this.headers = new LinkedHashMap<>();
                    }
                    Map<String, String> headerMap = this.headers;
                    if (headerMap != null) {
                        headerMap.put(key, value);
                    }
                }
            }
            return this;
        }
        /**
         * Example: setTimeoutMillis(0) stores 0 in both fields, so every timeout falls back to
         * 15000 ms. setTimeoutMillis(30000) gives 30000 ms for read, connect and write.
         */
        public final VyprApiService build() {
            Map<String, String> map = this.headers;
            Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
            OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
            int connectTimeout = this.connectTimeoutMs;
            if (connectTimeout > 0) {
                okHttpBuilder.readTimeout(connectTimeout, TimeUnit.MILLISECONDS);
                okHttpBuilder.connectTimeout(this.connectTimeoutMs, TimeUnit.MILLISECONDS);
            } else {
                okHttpBuilder.readTimeout(15000L, TimeUnit.MILLISECONDS);
                okHttpBuilder.connectTimeout(15000L, TimeUnit.MILLISECONDS);
            }
            int writeTimeout = this.writeTimeoutMs;
            if (writeTimeout > 0) {
                okHttpBuilder.writeTimeout(writeTimeout, TimeUnit.MILLISECONDS);
            } else {
                okHttpBuilder.writeTimeout(15000, TimeUnit.MILLISECONDS);
            }
            // Added first so it is outermost, which means each retry re-runs the tumbler and
            // header interceptors beneath it.
            if (this.maxRetries > 0) {
                okHttpBuilder.addInterceptor(new RetryInterceptor(this.maxRetries, this.retryDelayMs));
            }
            DnsTumblerInterceptor tumblerSource = this.tumblerSource;
            if (tumblerSource != null) {
                okHttpBuilder.addInterceptor(tumblerSource);
            }
            String userName = this.userName;
            Interceptor interceptor;
            // Only a non-empty user name switches to AuthInterceptor. Otherwise the password is
            // ignored and only the common and extra headers are sent.
            if (userName != null && !userName.equals("")) {
                interceptor = new AuthInterceptor(userName, this.password, map);
            } else {
                interceptor = new HeaderInterceptor(map);
            }
            okHttpBuilder.addInterceptor(interceptor);
            OkHttpClient client = okHttpBuilder.build();
            // build() always asks buildBaseUrl for the secure form of the base hostname.
            Retrofit.Builder configuredBuilder = retrofitBuilder.client(client).baseUrl(AppExtensionsKt.buildBaseUrl(this.baseHostname, true)).addConverterFactory(GsonConverterFactory.create());
            Retrofit retrofit = configuredBuilder.build();
            return retrofit.create(VyprApiService.class);
        }

    }
}
