// Stand-in for the Zendesk SDK's anonymous identity (zendesk.core.AnonymousIdentity; the SDK is not served):
// the requester's e-mail and name.
package zendesk.core;

public class AnonymousIdentity {
    public final String email;
    public final String name;

    private AnonymousIdentity(String email, String name) {
        this.email = email;
        this.name = name;
    }

    public static class Builder {
        private String email;
        private String name;

        public Builder withEmailIdentifier(String email) {
            this.email = email;
            return this;
        }

        public Builder withNameIdentifier(String name) {
            this.name = name;
            return this;
        }

        public AnonymousIdentity build() {
            return new AnonymousIdentity(email, name);
        }
    }
}
