package rxhttp.wrapper.parse;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

// Stand-in for RxHttp's SimpleParser (not served): turns a successful response body into T, the body
// itself for String and Gson otherwise. T is the type argument of the anonymous subclass
// (object : SimpleParser<X>() {}), or the type given to the constructor.
public class SimpleParser<T> {
    private static final Gson GSON = new Gson();
    private final Type type;

    protected SimpleParser() {
        type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public SimpleParser(Type type) {
        this.type = type;
    }

    @SuppressWarnings("unchecked")
    public T onParse(Response response) throws IOException {
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code() + " from " + response.request().url());
        }
        String body = response.body().string();
        T result = type == String.class ? (T) body : GSON.fromJson(body, type);
        if (result == null) {
            throw new IOException("Empty body from " + response.request().url());
        }
        return result;
    }
}
