// Stand-in for the Zendesk Support SDK's created request (zendesk.support.Request; the SDK is not served):
// the id the server gave it.
package zendesk.support;

public class Request {
    public final String id;

    Request(String id) {
        this.id = id;
    }
}
