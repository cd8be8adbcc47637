package rxhttp.wrapper.param;

import okhttp3.HttpUrl;
import okhttp3.Request;

// Stand-in for RxHttp's generated RxHttpNoBodyParam (not served): a GET whose params go into the
// query string.
public class RxHttpNoBodyParam extends RxHttp<RxHttpNoBodyParam> {

    RxHttpNoBodyParam(String url) {
        super(url);
    }

    @Override
    Request.Builder request(HttpUrl url) {
        HttpUrl.Builder withQuery = url.newBuilder();
        params.forEach((key, value) -> withQuery.addQueryParameter(key, text(value)));
        return new Request.Builder().url(withQuery.build());
    }
}
