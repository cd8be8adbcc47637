package rxhttp.wrapper.param;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

// Stand-in for RxHttp's generated RxHttpFormParam (not served): a POST whose params go in an
// application/x-www-form-urlencoded body.
public class RxHttpFormParam extends RxHttp<RxHttpFormParam> {

    RxHttpFormParam(String url) {
        super(url);
    }

    @Override
    Request.Builder request(HttpUrl url) {
        FormBody.Builder form = new FormBody.Builder();
        params.forEach((key, value) -> form.add(key, text(value)));
        return new Request.Builder().url(url).post(form.build());
    }
}
