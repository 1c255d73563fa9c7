// Stand-in for the Zendesk Support SDK's ticket field value (zendesk.support.CustomField; the SDK is not served).
package zendesk.support;

public class CustomField {
    final Long id;
    final Object value;

    public CustomField(Long id, Object value) {
        this.id = id;
        this.value = value;
    }
}
