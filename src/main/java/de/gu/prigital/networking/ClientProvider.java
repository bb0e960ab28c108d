/*
 * Builds Retrofit clients for RestApi against the application's base URL in three variants: plain
 * Gson, Gson with a signed Authorization header, and a String converter with body logging and
 * longer timeouts. The signed variant computes its timestamp and nonce once, when the service is
 * built. Its interceptor then signs each request with getSignature over the requestURI passed in,
 * not the URI of the request actually sent. Each call builds a new OkHttpClient and Retrofit
 * instance, so nothing is shared between returned services.
 */
package de.gu.prigital.networking;

import android.util.Base64;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.app.PrigitalApplication;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import timber.log.Timber;

@SuppressWarnings("WeakerAccess")
public class ClientProvider {

    /**
     * Default OkHttp settings with Gson conversion and no extra headers.
     */
    public static RestApi getServiceUsingGson() {
        OkHttpClient client = new OkHttpClient.Builder().build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(PrigitalApplication.getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
        return retrofit.create(RestApi.class);
    }

    public static RestApi getServiceUsingGson(final String requestURI) {
        // Timestamp in whole seconds. Together with the nonce it is fixed for the lifetime of the
        // returned service, so every request through it carries identical header values.
        final long timestamp = System.currentTimeMillis() / 1000;
        final String nonce = UUID.randomUUID().toString().trim();
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(chain -> {
            Request original = chain.request();
            // The header has the form "gu MindAndSoulPlus:<signature>:<nonce>:<timestamp>";
            // header() replaces any Authorization value already set on the request.
            Request.Builder requestBuilder = original.newBuilder()
                    .header("Authorization",
                            "gu " + "MindAndSoulPlus" + ":" + getSignature(requestURI, timestamp, nonce) + ":" + nonce + ":" + timestamp);
            Request request = requestBuilder.build();
            return chain.proceed(request);
        });
        OkHttpClient client = httpClient.build();
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(PrigitalApplication.getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create());
        Retrofit retrofit = builder.client(client).build();
        return retrofit.create(RestApi.class);
    }

    /**
     * Joins the app name, the URL-encoded request URI, the timestamp and the nonce into one
     * lowercased string. It signs that string with HMAC-SHA256, keyed by the api_key string
     * resource, and returns the Base64 digest.
     */
    private static String getSignature(String requestURI, long timestamp, String nonce) {
        try {
            String secretKey = PrigitalApplication.getContext().getString(R.string.api_key);
            String message = "MindAndSoulPlus" + URLEncoder.encode(requestURI, "UTF-8") + timestamp + nonce;
            // Lowercasing also applies to the percent escapes produced by the encoder, so "/"
            // appears as "%2f" in the signed message.
            message = message.toLowerCase();
            Timber.d("getSignature: message = %s", message);
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secretKey.getBytes(), "HmacSHA256"));
            byte[] hash = mac.doFinal(message.getBytes());
            // Base64.DEFAULT adds a trailing line break. trim() removes it so the header value
            // stays on one line.
            return Base64.encodeToString(hash, Base64.DEFAULT).trim();
        } catch (Exception e) {
            Timber.e("getSignature: Could not create signature: %s", e.getMessage());
            // Any failure yields an empty signature, so the request is still sent, with an empty
            // signature field in the header.
            return "";
        }
    }

    /**
     * Suits endpoints returning plain text such as getImprint; full request and response bodies
     * are logged.
     */
    public static RestApi getServiceUsingStringConverter() {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        httpClient.addInterceptor(logging);

        // set longer timeout for backend
        httpClient.readTimeout(30, TimeUnit.SECONDS);
        httpClient.connectTimeout(30, TimeUnit.SECONDS);

        OkHttpClient client = httpClient.build();
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(PrigitalApplication.getBaseUrl())
                .addConverterFactory(new ToStringConverterFactory());
        Retrofit retrofit = builder.client(client).build();
        return retrofit.create(RestApi.class);
    }

    private static class ToStringConverterFactory extends Converter.Factory {

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                                Annotation[] annotations, Retrofit retrofit) {
            // Returning null for other types tells Retrofit this factory cannot handle them, so
            // only String results and bodies are converted here.
            if (String.class.equals(type)) {
                return new Converter<ResponseBody, String>() {
                    @Override
                    public String convert(ResponseBody value) throws IOException {
                        // string() reads the whole body into memory and closes it.
                        return value.string();
                    }
                };
            }
            return null;
        }

        @Override
        public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                              Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
            if (String.class.equals(type)) {
                return new Converter<String, RequestBody>() {
                    @Override
                    public RequestBody convert(String value) throws IOException {
                        // String request bodies are sent as text/plain.
                        return RequestBody.create(MediaType.parse("text/plain"), value);
                    }
                };
            }
            return null;
        }
    }
}
