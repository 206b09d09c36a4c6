package ads;

/**
 * Holds the text of one server response until it is parsed.
 */
public class JsonResponse {
    /**
     * Null until setBody runs, so getBody can answer null.
     */
    String body;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
